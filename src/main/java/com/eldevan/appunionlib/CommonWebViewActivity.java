/*
 * Shows a web page from intent extras inside a WebView and bridges it to the device. setUpView
 * reads the extras, sizes the loading overlay and configures the WebView, then loadPageUrl appends
 * the token, app key, timestamp and an MD5 sign to the URL. UnionChromeClient drives the progress
 * bar and overlay, the geolocation prompt and file inputs, while UnionWebViewClient shows the
 * error layer and sends non-http links to other apps. File inputs go through requestPermission, a
 * chooser started for a result and onActivityResult, which answers the page's callback held in
 * mFilePathCallbacks. The JavaScript object "android" lets an accepted page ask which apps are
 * installed and gets the answer through schemeInfo.
 */
package com.eldevan.appunionlib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.appunionlib.activity.UnionBaseActivity;
import com.eldevan.appunionlib.image.ImageLoader;
import com.eldevan.appunionlib.listener.EldeVanUnionShareListener;
import com.eldevan.appunionlib.listener.PermissionHandler;
import com.eldevan.appunionlib.utils.Logger;
import com.eldevan.appunionlib.utils.Md5Util;
import com.eldevan.appunionlib.utils.UnionUtils;
import com.eldevan.appunionlib.views.ProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联盟WebView，用于展示一些H5页面<br/>
 * 加载联盟传过来的url
 */
@Keep
public class CommonWebViewActivity extends UnionBaseActivity implements View.OnClickListener {

  /**
   * 以文件选择器的方式选择本地文件
   */
  public static final int REQUEST_FILE_PICKER = 101;
  /**
   * 以图片选择器（也可以打开相机）的方式选择本地图片，仅在Android L及以上版本生效
   */
  public static final int REQUEST_IMAGE_PICKER = 102;
  /**
   * 达到该进度后，隐藏loading等待画面
   */
  private static final int HIDE_PROGRESS_VALUE = 50;
  /**
   * 加载完成时的进度值
   */
  private static final int HUNDRED_PERCENT = 100;
  /**
   * http协议
   */
  private static final String HTTP = "http";
  /**
   * intent协议
   */
  private static final String INTENT_SCHEME = "intent:";
  /**
   * Prefix of android-app: links, parsed as intents only on Android 5.1 and later.
   */
  private static final String ANDROID_APP_SCHEME = "android-app:";
  /**
   * webView空白页
   */
  private static final String BLANK_PAGE_URL = "about:blank";
  /**
   * 联盟的UA标识
   */
  private static final String UNION_USER_AGENT = " GSLM";

  /**
   * Request code passed to ActivityCompat.requestPermissions; results for it arrive in
   * onRequestPermissionsResult, not in onActivityResult.
   */
  private static final int PERMISSION_REQUEST_CODE = 102;

  /**
   * Handler of the pending runtime permission request, read by onRequestPermissionsResult; a later
   * request replaces it.
   */
  private PermissionHandler mPermissionHandler;
  /**
   * Asked for before a file input that accepts images: granted opens the gallery and camera
   * chooser, denied opens the plain file chooser.
   */
  private String[] NEED_PERMISSION = {
      Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.CAMERA
  };

  /**
   * Asked for when a page requests geolocation.
   */
  private String[] LOCATION_PERMISSION = {
      Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
  };

  private RelativeLayout rlLoading;
  private ProgressView progressView;
  private WebView webView;
  private LinearLayout llError;
  /**
   * 用于处理文件选择或者拍照的回调
   */
  private ValueCallback<Uri[]> mFilePathCallbacks;
  /**
   * 拍照时需要接收照相机返回的图片uri
   */
  private Uri imageUri;
  /**
   * 当前页面地址，只有联盟自己的页面可调用js桥
   */
  private volatile String currentPageUrl;
  /**
   * 用户token，作为参数加到请求的url中
   */
  private String userToken;
  /**
   * Target app key, used in the URL sign and in the call log.
   */
  private String toAppKey;
  private String pageUrl; // 跳转url地址
  private String title; // 标题
  private String subTitle; // 副标题
  private String iconUrl; // 分享icon
  private String releaseScope; // loading画面用供应商
  /**
   * Log type passed to UnionUtils.postCallLog.
   */
  private String logType;
  /**
   * Makes the call log post only on the first load of this activity; reload does not post again.
   */
  private boolean needPostLog = true;

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // A back press is handled here and never reaches super; only other keys and other actions are
    // passed on.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
      String curUrl = webView.getUrl();
      // After onPageError the WebView shows about:blank, so back closes the screen instead of
      // returning to the failed page.
      if (TextUtils.isEmpty(curUrl) || BLANK_PAGE_URL.equals(curUrl)) {
        finish();
        return false;
      }
      if (webView.canGoBack()) {
        webView.goBack();
        return false;
      }
      finish();
      return false;
    }
    return super.dispatchKeyEvent(event);
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // parseResult turns the chooser's result code and intent into the URI array the page expects,
    // or null when cancelled.
    if (requestCode == REQUEST_FILE_PICKER) {
      try {
        Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        if (null != mFilePathCallbacks) {
          mFilePathCallbacks.onReceiveValue(results);
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // The callback is cleared even when answering it throws, so the next file input can store
        // its own.
        try {
          mFilePathCallbacks = null;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else if (requestCode == REQUEST_IMAGE_PICKER) {
      try {
        if (resultCode != Activity.RESULT_OK) {
          if (mFilePathCallbacks != null) {
            mFilePathCallbacks.onReceiveValue(null);
          }
          mFilePathCallbacks = null;
          return;
        }
        // A gallery pick returns its URI in the intent; a camera shot usually returns none, so the
        // output file in imageUri prepared by pickImageWithCamera is used.
        Uri result = data == null ? null : data.getData();
        Uri[] results = null;
        if (null != result) {
          results = new Uri[] {result};
        } else {
          results = new Uri[] {imageUri};
        }
        if (null != mFilePathCallbacks) {
          mFilePathCallbacks.onReceiveValue(results);
        }
        mFilePathCallbacks = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Toolbar share, back and close buttons, plus a tap on the error layer, which retries the
    // load.
    if (id == R.id.iv_right_menu) {
      shareContent();
    } else if (id == R.id.iv_left) {
      // The toolbar back button steps back through web history first and closes the screen only
      // when there is none.
      if (webView.canGoBack()) {
        webView.goBack();
        return;
      }
      finish();
    } else if (id == R.id.iv_close) {
      finish();
    } else if (id == R.id.ll_erro) {
      reload();
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 窗口设置
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    windowSetting(getWindow());
    setContentView(R.layout.unionlib_activity_eldevan_web);
    setUpView();
  }

  @Override
  protected void onDestroy() {
    try {
      if (null != webView) {
        // The WebView is detached from its parent and blanked before destroy so it holds no window
        // or page once destroyed.
        ViewParent parent = webView.getParent();
        if (parent != null) {
          ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.loadUrl("about:blank");
        webView.removeAllViews();
        webView.destroy();
        webView = null;
      }
    } catch (Exception e) {
      Logger.error("EldeVanUnion", "e=" + e.getMessage());
    }
    // super.onDestroy runs even if the teardown above threw.
    super.onDestroy();
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (mPermissionHandler == null) {
      return;
    }

    List<String> deniedPermission = new ArrayList<>();
    // grantResults and permissions are parallel arrays, so the index names the denied permission.
    for (int i = 0; i < grantResults.length; ++i) {
      if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
        deniedPermission.add(permissions[i]);
      }
    }

    // One denied permission is enough to report denial for the whole request.
    if (deniedPermission.size() == 0) {
      mPermissionHandler.onGranted();
    } else {
      mPermissionHandler.onDenied();
    }
  }

  public void requestPermission(@NonNull String[] permissions, @NonNull PermissionHandler handler) {
    List<String> notGrantedPermissions = new ArrayList<>();
    // Only the permissions not yet granted are requested; if all are granted, the handler runs at
    // once on this thread and no dialog shows.
    for (String perm : permissions) {
      if (!UnionUtils.hasPermission(this, perm)) {
        notGrantedPermissions.add(perm);
      }
    }

    // 权限已全部授予
    if (notGrantedPermissions.size() == 0) {
      handler.onGranted();
      return;
    }

    mPermissionHandler = handler;

    ActivityCompat.requestPermissions(
        this, notGrantedPermissions.toArray(new String[0]), PERMISSION_REQUEST_CODE);
  }

  protected void setUpView() {

    progressView = findViewById(R.id.progress_view);
    progressView.setColor(UnionUtils.getColor(this, R.color.unionlib_color_green_theme));
    // Starts the bar at 10 (50 / 5) so some progress shows before the page reports any.
    progressView.setProgress(HIDE_PROGRESS_VALUE / 5);

    webView = findViewById(R.id.webview);
    llError = findViewById(R.id.ll_erro);
    llError.setOnClickListener(this);

    // 获取加载页面和用户token
    Intent intent = getIntent();
    // Extras are read before initLoadingViews and initWebView because those use releaseScope and
    // pageUrl.
    pageUrl = intent.getStringExtra("pageUrl");
    userToken = intent.getStringExtra("userToken");
    toAppKey = intent.getStringExtra("toAppKey");
    releaseScope = intent.getStringExtra("releaseScope");
    title = intent.getStringExtra("title");
    subTitle = intent.getStringExtra("subTitle");
    iconUrl = intent.getStringExtra("iconUrl");
    logType = intent.getStringExtra("logType");

    findViewById(R.id.iv_left).setOnClickListener(this);
    findViewById(R.id.iv_right_menu).setOnClickListener(this);
    findViewById(R.id.iv_close).setOnClickListener(this);
    TextView tvTitle = findViewById(R.id.tv_toolbar_title);
    tvTitle.setText(title);

    // 加载loadingView
    initLoadingViews();

    // 初始化webView
    initWebView();
  }

  protected void windowSetting(Window window) {
    try {
      // 窗口设置
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // Dark status bar icons on Android 6 and later, set to match the white status bar color.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.setStatusBarColor(UnionUtils.getColor(this, R.color.unionlib_color_white));
      }
    } catch (Exception e) {
      // ignore
    }
  }

  /**
   * 获取参数化的url
   */
  private void loadPageUrl() {
    try {
      // Seconds, not milliseconds: 3500 ms gives 3; the same value goes into the URL and into the
      // sign.
      long currentTime = System.currentTimeMillis() / 1000;
      Uri.Builder builder = Uri.parse(pageUrl).buildUpon();
      if (!TextUtils.isEmpty(userToken)) {
        builder.appendQueryParameter("user_token", userToken);
      } else {
        // A null token becomes an empty string so the sign input below does not contain the text
        // "null".
        userToken = "";
      }
      builder.appendQueryParameter("from_app_key", UnionUtils.getAppKey());
      builder.appendQueryParameter("timestamp", currentTime + "");
      builder.appendQueryParameter("app_name", UnionUtils.getAppName(this) + "");
      builder.appendQueryParameter("app_type", "Android");
      // The sign is the MD5 of token, own app key, timestamp and target app key joined in this
      // order; with an empty token the string starts directly with the app key.
      builder.appendQueryParameter(
          "sign_code",
          Md5Util.md5(userToken
              + UnionUtils.getAppKey()
              + currentTime
              + toAppKey)
              + ""
      );
      String url = builder.build().toString();
      webView.loadUrl(url);
      // 上报日志
      if (needPostLog) {
        // The logged URL is the signed one with all query parameters.
        UnionUtils.postCallLog(logType, toAppKey, url);
        needPostLog = false;
      }
    } catch (Exception e) {
      // If building the URL throws, the bare pageUrl is loaded without the extra parameters.
      webView.loadUrl(pageUrl);
    }
  }

  private void hideLoadingView(int progress) {
    // The overlay stays until the page reaches 50 percent; later calls after it is hidden do
    // nothing.
    if (progress < HIDE_PROGRESS_VALUE) {
      return;
    }
    // 已经隐藏直接返回
    if (rlLoading.getVisibility() == View.GONE) {
      return;
    }
    // 隐藏掉loading画面
    rlLoading.setVisibility(View.GONE);
  }

  private void initLoadingViews() {
    rlLoading = findViewById(R.id.rl_loading);

    ImageView loadingView = findViewById(R.id.iv_loading);
    int screenWidth = UnionUtils.getScreenWidth(this);
    ViewGroup.LayoutParams lps = loadingView.getLayoutParams();
    // The GIF takes 30 percent of the screen width at a 253:279 aspect ratio: a 1080 px wide
    // screen gives 324 by 357 (324 * 279 / 253 = 357 in integer division).
    int width = (int) (screenWidth * 0.3);
    int height = width * 279 / 253;
    lps.width = width;
    lps.height = height;

    loadingView.setLayoutParams(lps);

    ImageLoader.loadImageWithDiskCache(
        this, "file:///android_asset/unionlib_webview_loading.gif", loadingView);

    TextView tvSupplier = findViewById(R.id.tv_supplier);
    // With no releaseScope, the label shows only the suffix text.
    String supplier = TextUtils.isEmpty(releaseScope)
        ? "提供的服务页面"
        : releaseScope + "提供的服务页面";
    tvSupplier.setText(supplier);
  }

  /**
   * 初始化WebView
   */
  private void initWebView() {
    // The clients are set before the first load so progress, errors and link handling already
    // apply to the first page.
    webView.setWebChromeClient(new UnionChromeClient());
    webView.setWebViewClient(new UnionWebViewClient());
    WebSettings settings = webView.getSettings();
    // 关闭web内容调试
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      WebView.setWebContentsDebuggingEnabled(false);
    }

    // 安全页面中不加载非安全(http)内容，兼容Android L
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }
    settings.setJavaScriptEnabled(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);

    settings.setDatabaseEnabled(true);
    settings.setAllowFileAccess(true);
    // File URLs may not reach other files or other origins, though file access as such stays on.
    settings.setAllowFileAccessFromFileURLs(false);
    settings.setAllowUniversalAccessFromFileURLs(false);
    // 开启本地DOM存储
    settings.setDomStorageEnabled(true);
    settings.setLoadWithOverviewMode(true);
    settings.setLoadsImagesAutomatically(true);
    settings.setAppCachePath(getApplication().getCacheDir().getAbsolutePath());
    // 开启宽视口
    settings.setUseWideViewPort(true);
    // 设置ua，追加联盟标识
    String oldUA = settings.getUserAgentString();
    // Appends " GSLM" to the WebView's own user agent so the server can tell these requests apart.
    settings.setUserAgentString(oldUA + UNION_USER_AGENT);
    // 加载url
    if (TextUtils.isEmpty(pageUrl)) {
      onPageError();
    } else {
      loadPageUrl();
    }
    // Downloads are not saved here; the URL is handed to an app that handles browsable links, and
    // failure, such as no such app, is ignored.
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(
          String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.addCategory(Intent.CATEGORY_BROWSABLE);
          intent.setData(Uri.parse(url));
          startActivity(intent);
        } catch (Exception ex) {
        }
      }
    });
    // The page reaches WebViewCommand as window.android.
    webView.addJavascriptInterface(new WebViewCommand(), "android");
  }

  private void onPageError() {
    // The blank page stops the failed page from showing under the error layer.
    webView.loadUrl(BLANK_PAGE_URL);
    llError.setVisibility(View.VISIBLE);
    if (rlLoading.getVisibility() == View.VISIBLE) {
      rlLoading.setVisibility(View.GONE);
    }
  }

  /**
   * 打开系统自带的文件选择器，仅支持android L以上
   *
   * @param fileChooserParams 传递过来的参数，处理了accept属性提供的MIME类型
   */
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  private void openFileChooseImpleForAndroid(final WebChromeClient.FileChooserParams fileChooserParams)
      throws Exception {
    // Both outcomes still open a chooser, so the page gets an answer either way; only the picker
    // type depends on the grant.
    requestPermission(
        NEED_PERMISSION,
        new PermissionHandler() {
          @Override
          public void onDenied() {
            try {
              Intent intent = fileChooserParams.createIntent();
              startActivityForResult(
                  intent,
                  REQUEST_FILE_PICKER);
            } catch (Exception e) {
              cancelFileChooser();
            }
          }

          @Override
          public void onGranted() {
            try {
              pickImageWithCamera(fileChooserParams);
            } catch (Exception e) {
              cancelFileChooser();
            }
          }
        });
  }

  /**
   * 在L以上的手机版系统中，打开图片选择器选择图片
   */
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  private void pickImageWithCamera(WebChromeClient.FileChooserParams fileChooserParams) {
    List<Intent> cameraList = new ArrayList<>();
    // 相机拍照的输出文件
    File cameraFile =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    if ((!cameraFile.exists()) || (!cameraFile.isDirectory())) {
      cameraFile.mkdirs();
    }
    cameraFile = new File(cameraFile, System.currentTimeMillis() + ".jpg");
    imageUri = Uri.fromFile(cameraFile);
    Intent captureIntent = new Intent();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      String authoritiesPrefix = UnionUtils.getApplicationId();
      imageUri = FileProvider.getUriForFile(
          this,
          (TextUtils.isEmpty(authoritiesPrefix) ? getPackageName() : authoritiesPrefix) + ".eldevan.unionlib",
          cameraFile);
      captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
    captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
    cameraList.add(captureIntent);

    Intent chooseIntent = new Intent(Intent.ACTION_PICK);
    // 只选择图片
    chooseIntent.setType("image/*");
    // 系统的选择器，同时提供相机拍照选项
    Intent chooser = Intent.createChooser(chooseIntent, null);
    // The camera intent goes in as an initial intent, so one chooser offers both the gallery pick
    // and the camera.
    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraList.toArray(new Parcelable[] {}));
    startActivityForResult(chooser, REQUEST_IMAGE_PICKER);
  }

  /**
   * 选择器未能打开时回应页面，文件输入不再卡住
   */
  private void cancelFileChooser() {
    if (mFilePathCallbacks != null) {
      mFilePathCallbacks.onReceiveValue(null);
      mFilePathCallbacks = null;
    }
  }

  /**
   * 根据传回来的应用列表检测已安装情况<br/>
   * 后增加flag告诉网页
   */
  private void queryScheme(String value) {
    try {
      // Each object's androidPackageName is checked and its "flag" set to the string "true" or
      // "false"; if anything throws, such as an element that is not an object, the page gets no
      // reply.
      JSONArray array = new JSONArray(value);
      for (int i = 0; i < array.length(); i++) {
        JSONObject json = array.optJSONObject(i);
        String packageName = json.optString("androidPackageName") + "";
        boolean isInstalled = UnionUtils.isPackageInstalled(CommonWebViewActivity.this, packageName);
        json.put("flag", isInstalled ? "true" : "false");
      }
      schemeInfo(array.toString());
    } catch (Exception e) {
      // ignore
    }
  }

  /**
   * 重新加载
   */
  private void reload() {
    if (TextUtils.isEmpty(pageUrl)) {
      return;
    }
    llError.setVisibility(View.GONE);
    loadPageUrl();
  }

  /**
   * 回调JS方法
   */
  private void schemeInfo(final String json) {
    // JavascriptInterface calls arrive off the UI thread, while WebView may only be used on it.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Backslashes are escaped before quotes, so the backslash added for a quote is not
        // doubled; a'b becomes a\'b inside the single-quoted JavaScript string.
        String runJS = "javascript:schemeInfo('" + json.replace("\\", "\\\\").replace("'", "\\'") + "')";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          webView.evaluateJavascript(runJS, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
              Logger.info("EldeVanUnion", "queryDetail call back value is " + value);
            }
          });
        } else {
          webView.loadUrl(runJS);
        }
      }
    });
  }

  /**
   * 分享内容到其他应用
   */
  private void shareContent() {
    try {
      int shareType = EldeVanUnionLib.getInstance().getShareType();
      EldeVanUnionShareListener shareListener = EldeVanUnionLib.getInstance().getUnionShareListener();
      // The custom listener is used only when both the type is custom and a listener is
      // registered; otherwise the system share sheet opens.
      if (shareType == EldeVanUnionLib.SHARE_TYPE_CUSTOM && shareListener != null) {
        // 回调给SDK，由SDK提供的分享方式处理
        shareListener.share(this, pageUrl, title, subTitle, iconUrl);
      } else {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Shares the pageUrl from the intent, not the signed URL with the token.
        sendIntent.putExtra(Intent.EXTRA_TEXT, pageUrl);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "分享"));
      }
    } catch (Exception e) {
      UnionUtils.reportError(e);
    }
  }

  /**
   * WebChromeClient，处理定位权限、进度、文件选择等
   */
  private class UnionChromeClient extends WebChromeClient {

    @Override
    public void onGeolocationPermissionsShowPrompt(
        final String origin, final GeolocationPermissions.Callback callback) {
      try {
        Logger.error(
            "EldeVanUnion",
            "webView request location permission origin is " + origin);
        requestPermission(
            LOCATION_PERMISSION,
            new PermissionHandler() {
              @Override
              public void onDenied() {
              }

              @Override
              public void onGranted() {
                // Allows the origin for this request only; false means WebView does not remember
                // the grant.
                callback.invoke(origin, true, false);
              }
            });
      } catch (Exception e) {
        Logger.error(
            "EldeVanUnion",
            "webView request location permission catch exception " + e.getMessage());
      }
      super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      // At 100 the bar is hidden; any lower value shows it again, so a new navigation brings it
      // back.
      if (newProgress == HUNDRED_PERCENT) {
        progressView.setVisibility(View.GONE);
      } else {
        progressView.setProgress(newProgress);
        progressView.setVisibility(View.VISIBLE);
      }
      hideLoadingView(newProgress);
      super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onShowFileChooser(
        WebView webView,
        ValueCallback<Uri[]> filePathCallback,
        FileChooserParams fileChooserParams) {
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          // The callback is kept until onActivityResult or cancelFileChooser answers it.
          mFilePathCallbacks = filePathCallback;
          // 是否是选择图片
          String[] acceptTypes = fileChooserParams.getAcceptTypes();
          boolean needShowChoosePhoto = false;
          for (String acceptType : acceptTypes) {
            if ("image/*".equals(acceptType)) {
              needShowChoosePhoto = true;
              break;
            }
          }

          if (needShowChoosePhoto) {
            openFileChooseImpleForAndroid(fileChooserParams);
          } else {

            Intent intent = fileChooserParams.createIntent();
            startActivityForResult(intent, REQUEST_FILE_PICKER);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        cancelFileChooser();
      }
      // Returning true tells WebView this activity will answer filePathCallback itself.
      return true;
    }
  }

  /**
   * WebViewClient，用于处理页面加载回调等
   */
  private class UnionWebViewClient extends WebViewClient {

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      // On Android 6 and later both overloads may be called, so this one steps aside and each
      // error is handled once.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // 由带WebResourceRequest参数的onReceivedError处理
        return;
      }
      // SDK 23之前的处理
      if (errorCode != WebViewClient.ERROR_HOST_LOOKUP && errorCode != WebViewClient.ERROR_CONNECT) {
        return;
      }
      onPageError();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);
      // >= SDK 23的处理
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        return;
      }
      int code = error.getErrorCode();
      Logger.error("EldeVanUnion", "webView onReceivedError code " + code);
      // Failures of subresources such as images or scripts are ignored; only the main document can
      // show the error layer.
      if (request.isForMainFrame()) {
        if (code != WebViewClient.ERROR_HOST_LOOKUP && code != WebViewClient.ERROR_CONNECT) {
          return;
        }
        onPageError();
      }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      // Read from the JavaScript bridge thread, so the field is volatile.
      currentPageUrl = url;
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Logger.info("EldeVanUnion", "shouldOverrideUrlLoading url=" + url);
      //如果是http或https协议，则由本activity处理，否则交给系统处理
      if (url.startsWith(HTTP)) {
        return false;
      }
      try {
        Intent intent;
        if (url.startsWith(INTENT_SCHEME)) {
          intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } else if (url.startsWith(ANDROID_APP_SCHEME) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
          intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
        } else {
          intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // The browsable category and cleared component and selector let only apps that accept
        // browsable links receive the intent, not a component named in the URL.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        if (UnionUtils.canHandleIntent(CommonWebViewActivity.this, intent)) {
          startActivity(intent);
          return true;
        }
        // When no app matches, an intent: URL may carry browser_fallback_url, loaded only if it is
        // an http or https URL.
        Bundle extras = intent.getExtras();
        if (extras != null) {
          String fallbackUrl = extras.getString("browser_fallback_url");
          // 备用地址只打开网页（http/https）
          if (URLUtil.isNetworkUrl(fallbackUrl)) {
            view.loadUrl(fallbackUrl);
            return true;
          }
        }
      } catch (Exception e) {
        Logger.error("EldeVanUnion", e.getMessage());
      }
      // Any other non-http URL that nothing can open is still swallowed, so the WebView never
      // tries to load it.
      return true;
    }
  }

  /**
   * 自定义JavaScript交互类
   */
  @Keep
  public class WebViewCommand {

    @JavascriptInterface
    public void haiyiJSCallNativeHandler(String methodName, String param) {
      Logger.info("WebViewCommand", "haiyiJSCallNativeHandler=" + methodName + ";param=" + param);
      // 外部网站的页面不可调用；页面开始加载前，即为打开的页面
      if (!UnionUtils.isOwnPage(currentPageUrl == null ? pageUrl : currentPageUrl, pageUrl)) {
        return;
      }
      // Concatenating with "" turns a null methodName into "null", so the switch never throws;
      // unknown names are ignored.
      switch ("" + methodName) {
        case "queryScheme":
          queryScheme(param);
          break;
        default:
          break;
      }
    }
  }

}
