/*
 * Builds the intent for each SDK web screen and routes every launch through start. Every method
 * puts the page address under "pageUrl", plus extras for its screen. start adds
 * FLAG_ACTIVITY_NEW_TASK whenever the context is not an Activity, as Android requires for launches
 * from other contexts. startSimpleWebFromApp uses the SDK's stored Application, so it always takes
 * that flag.
 */
package com.eldevan.appunionlib.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.eldevan.appunionlib.EldeVanUnionLib;
import com.eldevan.appunionlib.activity.UnionAIWebViewActivity;
import com.eldevan.appunionlib.activity.UnionAgreementWebActivity;
import com.eldevan.appunionlib.activity.UnionMsgWebViewActivity;
import com.eldevan.appunionlib.activity.UnionSimpleWebViewActivity;
import com.eldevan.appunionlib.bean.UnionUserInfo;

/**
 * 打开 SDK 的各个网页界面
 */
public class WebActivityLauncher {

    // 消息中心/活动中心
    public static void startMsgWeb(Context context, String menuTab, String url) {
        Intent intent = new Intent(context, UnionMsgWebViewActivity.class);
        intent.putExtra("pageUrl", url);
        intent.putExtra("menuTab", menuTab);
        start(context, intent);
    }

    // AI 页面，有用户信息时带上登录信息
    public static void startAiWeb(Context context, String title, String url, String subTitle,
                                  String shareUrl, String sharePicUrl, UnionUserInfo user) {
        Intent intent = new Intent(context, UnionAIWebViewActivity.class);
        intent.putExtra("pageUrl", url);
        intent.putExtra("title", title);
        intent.putExtra("subTitle", subTitle);
        intent.putExtra("shareUrl", shareUrl);
        intent.putExtra("imageUrl", sharePicUrl);
        // Without a user none of the login extras are set, so the page finds "login" absent rather
        // than false.
        if (user != null) {
            // Stored as the string "true", not a boolean, so the receiver has to read it as a
            // string extra.
            intent.putExtra("login", "true");
            intent.putExtra("gender", user.getGender());
            intent.putExtra("birthDate", user.getBirthDate());
            intent.putExtra("userToken", user.getUserToken());
        }
        start(context, intent);
    }

    // 隐私协议页面
    public static void startAgreementWeb(Context context, String url, String title) {
        Intent intent = new Intent(context, UnionAgreementWebActivity.class);
        intent.putExtra("pageUrl", url);
        intent.putExtra("title", title);
        start(context, intent);
    }

    /**
     * Opens the same screen as startSimpleWebFromApp, but from the caller's context and with no
     * token.
     */
    public static void startSimpleWeb(Context context, String url, String title, String appKey) {
        Intent intent = new Intent(context, UnionSimpleWebViewActivity.class);
        intent.putExtra("pageUrl", url);
        intent.putExtra("title", title);
        intent.putExtra("appKey", appKey);
        start(context, intent);
    }

    // 从 Application 打开，带上单点登录的 userToken
    public static void startSimpleWebFromApp(String url, String title, String userToken, String appKey) {
        Application application = EldeVanUnionLib.getInstance().getApplication();
        // Returns silently, starting nothing, while the SDK holds no Application.
        if (application == null) return;
        Intent intent = new Intent(application, UnionSimpleWebViewActivity.class);
        intent.putExtra("pageUrl", url);
        intent.putExtra("title", title);
        intent.putExtra("appKey", appKey);
        intent.putExtra("userToken", userToken);
        start(application, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
