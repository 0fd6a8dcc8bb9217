/*
 * Shows an H5 preview page in the shared web-view base class and serves the same bridge calls as
 * the message page: closing with an unread count, opening an activity or app, sharing, logging in
 * and querying a scheme. createRequestUrl builds the loaded address by adding the encrypted user
 * ids, device and app details and SDK version tags to pageUrl as query parameters. A login reaches
 * the page either from the SDK dialog's listener or from a UserLoginEvent subscription on
 * UnionRxBus that setUpView creates and onDestroy releases. Both paths call onLoginCallback in the
 * page with the encrypted user ids through notifyLoginCallback.
 */
package com.eldevan.appunionlib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.eldevan.appunionlib.EldeVanUnionLib;
import com.eldevan.appunionlib.bean.MsgEvent;
import com.eldevan.appunionlib.bean.UnionFaddishBean;
import com.eldevan.appunionlib.bean.UnionHtmlBean;
import com.eldevan.appunionlib.bean.UnionIntent;
import com.eldevan.appunionlib.bean.UnionMsgToken;
import com.eldevan.appunionlib.bean.UnionUserInfo;
import com.eldevan.appunionlib.bean.UserLoginEvent;
import com.eldevan.appunionlib.common.EldeVanUnion;
import com.eldevan.appunionlib.listener.EldeVanUnionShareListener;
import com.eldevan.appunionlib.listener.OnLoginListener;
import com.eldevan.appunionlib.listener.OnUserTokenListener;
import com.eldevan.appunionlib.utils.UnionRxBus;
import com.eldevan.appunionlib.utils.AesZeroPadCipher;
import com.eldevan.appunionlib.utils.WebActivityLauncher;
import com.eldevan.appunionlib.utils.LoadingDialog;
import com.eldevan.appunionlib.utils.Logger;
import com.eldevan.appunionlib.utils.UnionUtils;
import com.eldevan.appunionlib.views.dialogs.UnionLoginDialog;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

/**
 * 预览Activity
 */
public class UnionPreviewWebViewActivity extends UnionBaseWebViewActivity {

    /**
     * Holds the UserLoginEvent subscription from setUpView; onDestroy passes it to
     * UnionRxBus.unRegister when the page closes.
     */
    private Disposable loginSubscription;

    @Override
    protected void setUpView() {
        super.setUpView();

        // Only events whose action is exactly "login" are forwarded to the page; a null event
        // returns early and any exception while forwarding is printed and dropped.
        loginSubscription = UnionRxBus.getInstance().register(UserLoginEvent.class, new Consumer<UserLoginEvent>() {
            @Override
            public void accept(UserLoginEvent event) {
                if (event == null) {
                    return;
                }
                try {
                    final String action = event.getAction();
                    if ("login".equals(action)) {
                        //通知H5页面我们登陆成功了
                        UnionPreviewWebViewActivity.this.notifyLoginCallback(event.getUnionUserInfo());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //关闭当前页面
    protected void handleGoBack(String json) {
        // Adds the "Person" and "System" counts, each 0 when missing, and posts the total, e.g.
        // {"Person":1,"System":4} posts MsgEvent(5). Bad JSON skips the post, and finish runs in
        // every case.
        try {
            JSONObject paramJsonObj = new JSONObject(json);
            int personCount = paramJsonObj.optInt("Person");
            int systemCount = paramJsonObj.optInt("System");
            int num = personCount + systemCount;
            UnionRxBus.getInstance().post(new MsgEvent(num));
        } catch (Exception e) {

        }
        this.finish();
    }

    //分享内容
    private void shareContent(final String json) {
        try {
            // Sharing runs on the UI thread; the host listener is used only for SHARE_TYPE_CUSTOM
            // with a registered listener, otherwise shareWithSystem receives just the url.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        JSONObject paramJsonObj = new JSONObject(json);
                        String url = paramJsonObj.optString("url");
                        String title = paramJsonObj.optString("title");
                        String subtitle = paramJsonObj.optString("subtitle");
                        String activityIcon = paramJsonObj.optString("icon");
                        int shareType =  EldeVanUnionLib.getInstance().getShareType();
                        EldeVanUnionShareListener shareListener = EldeVanUnionLib.getInstance().getUnionShareListener();
                        if(shareType==EldeVanUnionLib.SHARE_TYPE_CUSTOM&&shareListener!=null){
                            shareListener.share(UnionPreviewWebViewActivity.this,url,title,subtitle,activityIcon);
                        }else{
                            shareWithSystem(url);
                        }
                    } catch (Exception e1) {
                    }
                }
            });
            // Posted as soon as the runnable is queued, before the share runs and whatever the
            // JSON holds.
            UnionUtils.postCallLog("16","","");
        } catch (Exception e) {
        }
    }

    /**
     * After a successful dialog login the page is notified first, then UnionUtils.onLoginSuccess
     * runs, then the token goes to OnUserTokenListener if one is set.
     */
    private void showLoginDialog() {
        UnionLoginDialog loginDialog = new UnionLoginDialog(UnionPreviewWebViewActivity.this.getThis());
        loginDialog.setLoginResultListener(new UnionLoginDialog.OnLoginResultListener() {
            @Override
            public void onLoginSuccess(UnionUserInfo loginInfo) {
                UnionPreviewWebViewActivity.this.notifyLoginCallback(loginInfo);
                UnionUtils.onLoginSuccess(loginInfo);
                OnUserTokenListener userTokenListener = EldeVanUnionLib.getInstance().getUserTokenListener();
                if (userTokenListener != null) {
                    userTokenListener.onUserToken(loginInfo.getUserToken());
                }
            }
        });
        loginDialog.show();
    }

    //通过URL Scheme打开应用，不可用时打开备用网页
    private void startApp(final String json) {
        // An empty argument returns at once without any log call.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                int ifSso = 0;
                String appKey = "";
                String urlScheme = "";
                String productId = "";
                String browserFallbackUrl = "";
                String pageTitle = "";
                Intent intent = null;
                boolean schemeAvailable = false;
                try {
                    JSONObject paramJsonObj = new JSONObject(json);
                    ifSso = paramJsonObj.optInt("ifSso");
                    appKey = paramJsonObj.optString("appKey");
                    urlScheme = paramJsonObj.optString("urlScheme");
                    String optProductId = paramJsonObj.optString("productId");
                    if (!TextUtils.isEmpty(optProductId)) {
                        productId = optProductId;
                    }
                    // Only a non-empty scheme that doesn't start with "http" is tried; it counts
                    // as available only if it parses into an Intent that can be handled on this
                    // device.
                    if (!TextUtils.isEmpty(urlScheme) && !urlScheme.startsWith("http")) {
                        intent = UnionUtils.parseIntentUri(urlScheme);
                        schemeAvailable = intent != null && UnionUtils.canHandleIntent(UnionPreviewWebViewActivity.this, intent);
                    }
                    // Fallback url and title are read only when the scheme can't be used; missing
                    // keys leave them "".
                    if (!schemeAvailable) {
                        browserFallbackUrl = paramJsonObj.optString("browserFallbackUrl");
                        pageTitle = paramJsonObj.optString("pageTitle");
                    }
                } catch (Exception e) {
                    // A JSON error logs whatever productId was read before it failed and opens
                    // nothing.
                    UnionUtils.postCallLog("18", productId, "");
                    return;
                }

                // When the scheme works, ifSso 0 with an appKey goes through openTarget with a
                // UnionIntent behind a non-cancelable dialog, otherwise the Intent starts
                // directly; the log call follows even if starting threw.
                if (schemeAvailable) {
                    try {
                        if (ifSso == 0 && !TextUtils.isEmpty(appKey)) {
                            LoadingDialog loadingDialog = new LoadingDialog(UnionPreviewWebViewActivity.this.getThis());
                            loadingDialog.setMessage("打开中...");
                            loadingDialog.setCancelable(false);
                            loadingDialog.show();
                            UnionIntent unionIntent = new UnionIntent();
                            unionIntent.setIntent(intent);
                            unionIntent.setAppKey(appKey);
                            UnionUtils.openTarget(unionIntent, loadingDialog);
                        } else {
                            UnionUtils.startActivityWithToken(intent, "", appKey);
                        }
                    } catch (Exception e) {
                    }
                    UnionUtils.postCallLog("18", productId,urlScheme);
                    return;
                }

                // The fallback uses the same ifSso and appKey test, choosing openTarget with a
                // UnionMsgToken or a plain web page, then logs the fallback url.
                try {
                    if (ifSso == 0 && !TextUtils.isEmpty(appKey)) {
                        UnionMsgToken token = new UnionMsgToken();
                        token.setAppKey(appKey);
                        token.setPageTitle(pageTitle);
                        token.setUrl(browserFallbackUrl);
                        LoadingDialog loadingDialog = new LoadingDialog(UnionPreviewWebViewActivity.this.getThis());
                        loadingDialog.setMessage("打开中...");
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                        UnionUtils.openTarget(token, loadingDialog);
                    } else {
                        WebActivityLauncher.startSimpleWeb(UnionPreviewWebViewActivity.this, browserFallbackUrl, pageTitle, appKey);
                    }
                } catch (Exception e) {
                }
                UnionUtils.postCallLog("18", productId,browserFallbackUrl);
            }
        });
    }

    private void openActivity(final String json) {
        // Malformed JSON or any exception in this runnable is dropped silently, so nothing opens
        // and the page isn't told.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject paramJsonObj = new JSONObject(json);
                    String appKey = paramJsonObj.optString("appKey");
                    String activityUrl = paramJsonObj.optString("activityUrl");
                    String activityTitle = paramJsonObj.optString("activityTitle");
                    String activitySubTitle = paramJsonObj.optString("activitySubTitle");
                    String releaseScopeName = paramJsonObj.optString("releaseScopeName");
                    int ifSso = paramJsonObj.optInt("ifSso");
                    String activityIcon = paramJsonObj.optString("activityIcon");
                    String type = paramJsonObj.optString("type");
                    Object target;
                    // Type "activity" builds a UnionHtmlBean; every other value, including a
                    // missing one, builds a UnionFaddishBean with the same seven values.
                    if ("activity".equals(type)) {
                        UnionHtmlBean unionHtmlBean = new UnionHtmlBean();
                        target = unionHtmlBean;
                        unionHtmlBean.setAppKey(appKey);
                        unionHtmlBean.setIfSso(ifSso);
                        unionHtmlBean.setWebSiteUrl(activityUrl);
                        unionHtmlBean.setAppName(activityTitle);
                        unionHtmlBean.setAppSubName(activitySubTitle);
                        unionHtmlBean.setReleaseScope(releaseScopeName);
                        unionHtmlBean.setAppIcon(activityIcon);
                    } else {
                        UnionFaddishBean unionFaddishBean = new UnionFaddishBean();
                        target = unionFaddishBean;
                        unionFaddishBean.setAppKey(appKey);
                        unionFaddishBean.setIfSso(ifSso);
                        unionFaddishBean.setActivityUrl(activityUrl);
                        unionFaddishBean.setActivityTitle(activityTitle);
                        unionFaddishBean.setActivitySubTitle(activitySubTitle);
                        unionFaddishBean.setReleaseScopeName(releaseScopeName);
                        unionFaddishBean.setActivityIcon(activityIcon);
                    }

                    // {"appKey":"k","ifSso":0} opens through openTarget behind a loading dialog;
                    // ifSso not 0 or an empty appKey calls openWebView, whose last argument is "6"
                    // for type "activity" and "14" otherwise.
                    if (ifSso == 0 && !TextUtils.isEmpty(appKey)) {
                        LoadingDialog loadingDialog = new LoadingDialog(UnionPreviewWebViewActivity.this);
                        loadingDialog.setMessage("打开中...");
                        loadingDialog.show();
                        UnionUtils.openTarget(target, loadingDialog);
                    } else {
                        UnionUtils.openWebView(activityTitle, activitySubTitle, activityUrl, "", appKey, releaseScopeName, activityIcon, "activity".equals(type) ? "6" : "14");
                    }

                } catch (Exception e) {

                }
            }
        });
    }

    //去登录
    private void startLogin() {
        // LOGIN_TYPE_ENABLE shows the SDK dialog, LOGIN_TYPE_CUSTOM calls the host's
        // OnLoginListener if set, and any other login type does nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int loginType = EldeVanUnionLib.getInstance().getLoginType();
                if (loginType == EldeVanUnion.LOGIN_TYPE_ENABLE) {//sdk登录
                    showLoginDialog();
                } else if (loginType == EldeVanUnion.LOGIN_TYPE_CUSTOM) {//App登录
                    OnLoginListener loginListener = EldeVanUnionLib.getInstance().getLoginListener();
                    if (loginListener != null) {
                        loginListener.startLogin(UnionPreviewWebViewActivity.this.getThis());
                    }
                }
            }
        });
    }

    //通知H5页面我们登陆成功了
    private void notifyLoginCallback(UnionUserInfo loginInfo) {
        // Each id is encrypted with the same fixed key and IV; any exception, from the cipher or a
        // missing loginInfo, is printed and the page hears nothing.
        try {
            JSONObject params = new JSONObject();
            //新的userId
            params.put("userId", AesZeroPadCipher.encrypt(loginInfo.getUserId(), "YOUR_AES_KEY", "YOUR_AES_IV"));
            //原userId
            params.put("oldUserId", AesZeroPadCipher.encrypt(loginInfo.getOldUserId(), "YOUR_AES_KEY", "YOUR_AES_IV"));
            // With encrypted ids E1 and E2 this becomes
            // javascript:onLoginCallback({"userId":"E1","oldUserId":"E2"}).
            String call = "javascript" + ":" + "onLoginCallback(" + params.toString() + ")";

            // API 19 and up use evaluateJavascript and only log the returned value; older devices
            // load the same text as a javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(call, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Logger.debug("EldeVanUnion", "queryDetail call back value is " + value);
                    }
                });
            } else {
                webView.loadUrl(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handlerJSCall(String method, String json) {
        // Every bridge call is logged with its method and raw JSON before dispatch.
        Logger.info("EldeVanUnion","handlerJSCall:" + method + ";paramObj=" + json);
        // Appending "" keeps a null method from throwing; unknown names fall through and nothing
        // happens.
        switch (method + "") {
            case "goBack":
            case "toHome":
                this.handleGoBack(json);
                break;

            case "toActivity":
                openActivity(json);
                break;
            case "toshare":
                this.shareContent(json);
                break;
            case "toLogin":
                this.startLogin();
                break;
            case "queryScheme":
                this.queryScheme(json);
                break;
            case "startApp":
                this.startApp(json);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the login subscription after the base teardown.
        UnionRxBus.getInstance().unRegister(loginSubscription);
    }

    @Override
    protected String createRequestUrl() {
        try {
            // Any exception while building, such as a bad pageUrl, returns pageUrl unchanged.
            Uri.Builder uri = Uri.parse(pageUrl).buildUpon();
            //加密的 userId
            String userId = UnionUtils.getEncryptedUserId();
            // The encrypted user ids are added only when non-empty, so a logged-out user's URL
            // carries neither parameter.
            if (!TextUtils.isEmpty(userId)) {
                uri.appendQueryParameter("userId", userId);
            }
            String oldUserId = UnionUtils.getEncryptedOldUserId();
            if (!TextUtils.isEmpty(oldUserId)) {
                uri.appendQueryParameter("oldUserId", oldUserId);
            }
            // Prefixing "" turns a null value into the text "null" instead of throwing;
            // appendQueryParameter encodes each value.
            uri.appendQueryParameter("appVersion", "" + UnionUtils.getAppVersion(this));
            uri.appendQueryParameter("osVersion", "" + UnionUtils.getOsVersion());
            uri.appendQueryParameter("mobileModel", "" + UnionUtils.getDeviceModel());
            // sdkVersion and ver are fixed values written into every request.
            uri.appendQueryParameter("sdkVersion", "2.1.0");
            uri.appendQueryParameter("deviceId", "" + UnionUtils.getImei(this));
            uri.appendQueryParameter("ip", "" + UnionUtils.getLocalIp());
            uri.appendQueryParameter("ver", "v2.0.0");
            uri.appendQueryParameter("appKey", "" + UnionUtils.getAppKey());
            uri.appendQueryParameter("android", "" + UnionUtils.getAndroidId(this));
            uri.appendQueryParameter("uniqueId", "" + UnionUtils.getUuid(this));
            uri.appendQueryParameter("loginType", "" + EldeVanUnionLib.getInstance().getLoginType());
            uri.appendQueryParameter("logEnable", "" + UnionUtils.getCallLogFlag());
            // Parameters are appended after any query pageUrl already has, in the order written
            // here.
            return uri.build().toString();
        } catch (Exception e) {
        }
        return pageUrl;
    }
}
