/*
 * A web view screen that reads launch extras and sends a JSON of device and user details into the
 * loaded page once. It then answers the page's JavaScript bridge calls by opening apps, web pages
 * or activities, toggling the close button, or sharing. getIntentExtra fills the fields, and
 * setUpView hides the share button when there is no share URL. onPageFinished builds the
 * queryDetail payload, and handlerJSCall routes each bridge name to a helper. The helpers post
 * their work to the UI thread.
 */
package com.eldevan.appunionlib.activity;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;

import com.eldevan.appunionlib.EldeVanUnionLib;
import com.eldevan.appunionlib.bean.UnionHtmlBean;
import com.eldevan.appunionlib.bean.UnionIntent;
import com.eldevan.appunionlib.bean.UnionMsgToken;
import com.eldevan.appunionlib.listener.EldeVanUnionShareListener;
import com.eldevan.appunionlib.utils.LoadingDialog;
import com.eldevan.appunionlib.utils.Logger;
import com.eldevan.appunionlib.utils.UnionUtils;
import com.eldevan.appunionlib.utils.WebActivityLauncher;

import org.json.JSONObject;

public class UnionAIWebViewActivity extends UnionBaseWebViewActivity {

    /**
     * Cleared only after the payload has been sent to the page, so later page loads in the same
     * web view do not resend it.
     */
    private boolean needsDetailQuery = true;
    private String loginFlag;
    private String shareUrl;
    private String gender;
    private String birthDate;

    private String userToken;

    @Override
    protected void getIntentExtra() {
        super.getIntentExtra();
        loginFlag = getIntent().getStringExtra("login");
        shareUrl = getIntent().getStringExtra("shareUrl");
        // The login fields are read only when the extra is exactly the string "true". In any other
        // case they stay null and are left out of the page payload.
        if ("true".equals(loginFlag)) {
            gender = getIntent().getStringExtra("gender");
            birthDate = getIntent().getStringExtra("birthDate");
            userToken = getIntent().getStringExtra("userToken");
        }
    }

    /**
     * Work is posted to the UI thread because it shows a dialog and opens screens. Malformed JSON
     * is swallowed and nothing opens.
     */
    private void openActivity(String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(json);
                    String appKey = obj.optString("appKey");
                    String webSiteUrl = obj.optString("activityUrl");
                    String appName = obj.optString("activityTitle");
                    String appSubName = obj.optString("activitySubTitle");
                    String releaseScope = obj.optString("releaseScopeName");
                    int ifSso = obj.optInt("ifSso");
                    String appIcon = obj.optString("activityIcon");

                    UnionHtmlBean bean = new UnionHtmlBean();
                    bean.setAppKey(appKey);
                    bean.setIfSso(ifSso);
                    bean.setWebSiteUrl(webSiteUrl);
                    bean.setAppName(appName);
                    bean.setAppSubName(appSubName);
                    bean.setReleaseScope(releaseScope);
                    bean.setAppIcon(appIcon);
                    // optInt returns 0 when "ifSso" is missing. So a payload with an appKey but no
                    // ifSso, such as {"appKey":"k"}, takes this SSO path with a loading dialog.
                    if (bean.getIfSso() == 0 && !TextUtils.isEmpty(appKey)) {
                        LoadingDialog loadingDialog = new LoadingDialog(getThis());
                        loadingDialog.setMessage("打开中...");
                        loadingDialog.show();
                        UnionUtils.openTarget(bean, loadingDialog);
                    } else {
                        UnionUtils.openWebView(bean.getAppName(), bean.getAppSubName(), bean.getWebSiteUrl(),
                                "", bean.getAppKey(), bean.getReleaseScope(), bean.getAppIcon(), "6");
                    }

                } catch (Exception ignored) {
                }
            }
        });
    }

    private void setCloseButtonVisible(String json) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject obj = new JSONObject(json);
                        String hideCloseFlag = obj.optString("hideCloseFlag");
                        // Only the exact value "Y" hides the close button. A missing or different
                        // value shows it.
                        ivClose.setVisibility("Y".equals(hideCloseFlag) ? View.GONE : View.VISIBLE);
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * An empty payload returns at once, and no call log is posted.
     */
    private void startApp(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String productId = "", url = "";
                try {
                    JSONObject object = new JSONObject(json);
                    int ifSso = object.optInt("ifSso");
                    String appKey = object.optString("appKey");
                    //调起第三方app
                    String urlScheme = object.optString("urlScheme");
                    productId = object.optString("productId");
                    if (TextUtils.isEmpty(productId)) {
                        productId = "";
                    }

                    Intent intent = null;
                    // Only non-http schemes are tried as app intents. An http or https scheme goes
                    // straight to the browser fallback below.
                    if (!TextUtils.isEmpty(urlScheme) && !urlScheme.startsWith("http")) {
                        intent = UnionUtils.parseIntentUri(urlScheme);
                        // The intent must both parse and have a handler on the device. Otherwise
                        // control falls through to the fallback URL.
                        if (intent != null && UnionUtils.canHandleIntent(getThis(), intent)) {
                            url = urlScheme;
                            if (ifSso == 0 && !TextUtils.isEmpty(appKey)) {
                                LoadingDialog loadingDialog = new LoadingDialog(getThis());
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

                            // Logs with the scheme as the URL and returns, so the log call at the
                            // end of this method is not reached a second time.
                            UnionUtils.postCallLog("27", productId, url);
                            return;
                        }
                    }

                    //调起第三方应用失败，跳转H5
                    url = object.optString("browserFallbackUrl");
                    // At this point url holds browserFallbackUrl, so the fallback log reports that
                    // address instead of the scheme.
                    String pageTitle = object.optString("pageTitle");
                    // Uses the same SSO rule as for app intents. ifSso 0 with a non-empty appKey
                    // goes through openTarget with a token that carries the key, title and URL.
                    if (ifSso == 0 && !TextUtils.isEmpty(appKey)) {
                        //sso跳转
                        UnionMsgToken token = new UnionMsgToken();
                        token.setAppKey(appKey);
                        token.setPageTitle(pageTitle);
                        token.setUrl(url);

                        LoadingDialog loadingDialog = new LoadingDialog(getThis());
                        loadingDialog.setMessage("打开中...");
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                        UnionUtils.openTarget(token, loadingDialog);
                    } else {
                        //非sso跳转
                        WebActivityLauncher.startSimpleWeb(UnionAIWebViewActivity.this, url, pageTitle, appKey);
                    }
                } catch (Exception e) {
                }

                // Also reached after a JSON failure. A parse error before any field is read logs
                // ("27", "", "").
                UnionUtils.postCallLog("27", productId, url);
            }
        });
    }

    @Override
    protected String createRequestUrl() {
        // The page is loaded from pageUrl unchanged, with no extra query parameters.
        return pageUrl;
    }

    @Override
    protected void dispatchKeyBack() {
        // Back first steps through the web view's history and closes the screen only when there is
        // nothing to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void setUpView() {
        // Set before super.setUpView() runs, so any use of it during base setup already sees 78.
        HIDE_PROGRESS_VALUE = 78;
        super.setUpView();
        // 不分享的H5页无分享按钮
        ivRightMenu.setVisibility(TextUtils.isEmpty(shareUrl) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void handlerJSCall(String name, String json) {
        // Prefixing with "" turns a null name into "null", which avoids the NullPointerException a
        // String switch would throw. Unknown names are ignored.
        switch ("" + name) {
            case "goBack":
                finish();
                break;
            case "startApp":
                startApp(json);
                break;
            case "queryScheme":
                queryScheme(json);
                break;
            case "toActivity":
                openActivity(json);
                break;

            case "hideClosePic":
                setCloseButtonVisible(json);
                break;
        }
    }

    @Override
    protected void shareContent() {
        try {
            // The host's listener is used only when the share type is custom and a listener is
            // registered. Otherwise the system share is used. Either way call log "17" is posted,
            // and exceptions are reported, not thrown.
            int shareType = EldeVanUnionLib.getInstance().getShareType();
            EldeVanUnionShareListener shareListener = EldeVanUnionLib.getInstance().getUnionShareListener();
            if (shareType == EldeVanUnionLib.SHARE_TYPE_CUSTOM && shareListener != null) {
                shareListener.share(this, shareUrl, title, subTitle, imageUrl);
            } else {
                shareWithSystem(shareUrl);
            }
            UnionUtils.postCallLog("17", "", "");
        } catch (Exception e) {
            UnionUtils.reportError(e);
        }
    }

    @Override
    protected void onPageFinished(String url) {
        // The payload needs a live web view to run script in.
        if (webView == null) {
            return;
        }

        if (!needsDetailQuery) {
            return;
        }

        String result;
        try {
            JSONObject obj = new JSONObject();
            // Fields built with "" + value become the text "null" when the value is null, while
            // title goes through nonNull.
            obj.put("title", UnionUtils.nonNull(title));
            obj.put("userId", "" + UnionUtils.getEncryptedUserId());
            obj.put("appVersion", "" + UnionUtils.getAppVersion(this));
            obj.put("osVersion", "" + UnionUtils.getOsVersion());
            obj.put("mobileModel", "" + UnionUtils.getDeviceModel());
            // Both the SDK version and the protocol version are fixed strings sent on every
            // payload.
            obj.put("sdkVersion", "2.1.0");
            obj.put("deviceId", "" + UnionUtils.getImei(this));
            obj.put("ip", "" + UnionUtils.getLocalIp());
            obj.put("ver", "v2.0.0");
            obj.put("appKey", "" + UnionUtils.getAppKey());
            obj.put("android", "" + UnionUtils.getAndroidId(this));
            obj.put("uniqueId", "" + UnionUtils.getUuid(this));
            obj.put("loginType", "" + EldeVanUnionLib.getInstance().getLoginType());
            obj.put("logEnable", "" + UnionUtils.getCallLogFlag());

            // These extra fields are sent only for a login launch, matching how getIntentExtra
            // read them.
            if ("true".equals(loginFlag)) {
                obj.put("gender", UnionUtils.nonNull(gender));
                obj.put("birthDate", UnionUtils.nonNull(birthDate));
                obj.put("userToken", UnionUtils.nonNull(userToken));
                // 老UserId
                obj.put("oldUserId", UnionUtils.getEncryptedOldUserId());
            }

            result = obj.toString();
            // the user token is kept out of the log
            JSONObject logged = new JSONObject(result);
            logged.remove("userToken");
            Logger.log("UnionAIWebViewActivity", "params=" + logged);
        } catch (Exception ignore) {
            // On failure the flag is not cleared, so the next finished page tries again.
            return;
        }

        // The JSON text is inserted directly as the object argument of the page's queryDetail
        // function.
        String js = "javascript:queryDetail(" + result + ")";
        // From KitKat on, evaluateJavascript runs the script and logs its return value. Older
        // versions load the javascript: URL, which gives no result back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Logger.log("UnionLib", "queryDetail call back value is " + value);
                }
            });
        } else {
            webView.loadUrl(js);
        }

        // Cleared only once the call has been dispatched, which makes the query a one-time step
        // per screen.
        needsDetailQuery = false;
    }

}
