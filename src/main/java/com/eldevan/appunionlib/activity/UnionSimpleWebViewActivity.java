/*
 * A web page screen that fills in its base class's hooks. getIntentExtra reads an app key and a
 * user token from the launching Intent. createRequestUrl then uses both to build a signed page
 * URL, so it depends on that read having happened first. Back presses walk the web history before
 * the screen closes. Two script method names are routed to actions. A loading image sized to the
 * screen stays visible until hideLoadingView runs.
 */
package com.eldevan.appunionlib.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.image.ImageLoader;
import com.eldevan.appunionlib.utils.Md5Util;
import com.eldevan.appunionlib.utils.UnionUtils;

/**
 * H5-title-loading-webview
 * webview类型的H5界面
 */
public class UnionSimpleWebViewActivity extends UnionBaseWebViewActivity {
  private String appKey;
  private String userToken;
  private RelativeLayout loadingLayout;

  @Override
  protected boolean addJavascriptInterfaceEnable() {
    // Answers false to the base class hook that asks whether a JavaScript interface should be
    // added.
    return false;
  }

  @Override
  protected String createRequestUrl() {
    // The time is in whole seconds. The same value goes into both the timestamp parameter and the
    // sign input, so the two always match.
    long timeStamp = System.currentTimeMillis() / 1000;
    try {
      Uri.Builder builder = Uri.parse(pageUrl).buildUpon();
      if (!TextUtils.isEmpty(userToken)) {
        builder.appendQueryParameter("user_token", userToken);
      } else {
        // A null or empty token becomes "" so the sign input below never contains the text "null".
        // In this case no user_token parameter is appended.
        userToken = "";
      }
      builder.appendQueryParameter("from_app_key", UnionUtils.getAppKey());
      builder.appendQueryParameter("timestamp", timeStamp + "");
      builder.appendQueryParameter("app_name", UnionUtils.getAppName(this) + "");
      builder.appendQueryParameter("app_type", "Android");
      // The sign input joins token, library app key, timestamp and Intent appKey with no
      // separators. For example, token "t", library key "k", timestamp 100 and appKey "a" hash the
      // text "tk100a".
      String signCode = Md5Util.md5(userToken + UnionUtils.getAppKey() + timeStamp + appKey);
      builder.appendQueryParameter("sign_code", signCode + "");
      return builder.build().toString();
    } catch (Exception e) {
      // If parsing or appending throws, the unsigned pageUrl is loaded instead.
      return pageUrl;
    }
  }

  @Override
  protected void dispatchKeyBack() {
    // The screen closes only when there is no web view or no earlier page in its history.
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
      return;
    }
    finish();
  }

  @Override
  protected void getIntentExtra() {
    super.getIntentExtra();
    appKey = getIntent().getStringExtra("appKey");
    userToken = getIntent().getStringExtra("userToken");
    // A missing appKey becomes "" for the same reason as the empty token in createRequestUrl.
    if (appKey == null) {
      appKey = "";
    }
  }

  @Override
  protected void handlerJSCall(String methodName, String param) {
    // Prefixing "" turns a null name into "null", so the string switch does not throw. Unknown
    // names fall through and are ignored.
    switch ("" + methodName) {
      case "queryScheme":
        queryScheme(param);
        break;
      case "goBack":
        finish();
        break;
    }
  }

  @Override
  protected void hideLoadingView() {
    // Relies on initLoadingViews having set loadingLayout; before that this line would throw.
    if (loadingLayout.getVisibility() != View.GONE) {
      loadingLayout.setVisibility(View.GONE);
    }
  }

  @Override
  protected void initLoadingViews() {
    loadingLayout = findViewById(R.id.rl_loading);
    loadingLayout.setVisibility(View.VISIBLE);
    ImageView loadingImg = findViewById(R.id.iv_loading);
    int screenWidth = UnionUtils.getScreenWidth(this);
    ViewGroup.LayoutParams layoutParams = loadingImg.getLayoutParams();
    // The width is 30% of the screen and the height keeps a 253:279 ratio. A 1080-pixel screen
    // gives a width of 324 and a height of 324*279/253 = 357 after integer division.
    int loadingImgW = (int) (screenWidth * 0.3);
    int loadingImgH = loadingImgW * 279 / 253;
    layoutParams.width = loadingImgW;
    layoutParams.height = loadingImgH;
    loadingImg.setLayoutParams(layoutParams);
    ImageLoader.loadImageWithDiskCache(this, "file:///android_asset/unionlib_webview_loading.gif", loadingImg);
  }
}
