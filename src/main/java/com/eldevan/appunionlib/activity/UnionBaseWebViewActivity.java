/*
 * Hosts a web page inside an activity. onCreate reads the intent extras, builds the views and
 * configures the WebView, then loads the page with device and user query parameters appended; with
 * no page address it shows the error panel instead. ChromeClient drives the progress bar and
 * loading overlay, sends file inputs to a camera-or-gallery chooser or the system picker, and asks
 * for location permission. CommonWebViewClient keeps http(s) loads in the WebView and hands other
 * schemes to apps. onActivityResult and onRequestPermissionsResult answer the callbacks stored in
 * mFilePathCallbacks and mHandler, and page script reaches subclasses through the "android" bridge
 * object, checked against the current page.
 */
package com.eldevan.appunionlib.activity;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.appunionlib.EldeVanUnionLib;
import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.image.ImageLoader;
import com.eldevan.appunionlib.listener.EldeVanUnionShareListener;
import com.eldevan.appunionlib.listener.PermissionHandler;
import com.eldevan.appunionlib.utils.Logger;
import com.eldevan.appunionlib.utils.UnionUtils;
import com.eldevan.appunionlib.views.ProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * webview基类
 *
 */
@Keep
public abstract class UnionBaseWebViewActivity extends UnionBaseActivity implements View.OnClickListener {

    /**
     * Request code for the platform picker built from FileChooserParams; onActivityResult turns
     * its result into URIs with parseResult.
     */
    public static final int REQUEST_FILE_PICKER = 101;
    /**
     * Request code for the camera-or-gallery chooser; its result may carry no data when the camera
     * wrote straight to imageUri.
     */
    public static final int REQUEST_IMAGE_PICKER = 102;

    /**
     * Prefix that shouldOverrideUrlLoading parses with URI_ANDROID_APP_SCHEME, from API 22 only,
     * before restricting the resulting intent to browsable targets.
     */
    private static final String ANDROID_APP_SCHEME = "android-app:";
    /**
     * Prefix that shouldOverrideUrlLoading parses with URI_INTENT_SCHEME, before restricting the
     * resulting intent to browsable targets.
     */
    private static final String INTENT_SCHEME = "intent:";
    /**loading隐藏临界值*/
    protected static int HIDE_PROGRESS_VALUE = 50;

    /**
     * Appended, leading space included, to the WebView's default user agent in webSetting.
     */
    private static final String UNION_USER_AGENT = " GSLM";
    /**
     * Loaded on errors and on destroy; dispatchKeyEvent treats this address like no page at all
     * and finishes the activity.
     */
    private static final String BLANK_PAGE_URL = "about:blank";
    /**
     * Matched as a prefix, so both http and https URLs stay inside the WebView.
     */
    private static final String HTTP = "http";
    /**
     * Progress value at which onProgressChanged hides the thin progress bar.
     */
    private static final int HUNDRED_PERCENT = 100;
    /**
     * Passed to requestPermissions; onRequestPermissionsResult answers the stored mHandler without
     * comparing this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 102;
    /**选择器回调*/
    private ValueCallback<Uri[]> mFilePathCallbacks;
    /**
     * Output file URI for the camera, set in pickImageWithCamera and sent to the page when the
     * chooser result has no data URI.
     */
    private Uri imageUri;
    /**当前页面地址，只有联盟自己的页面可调用js桥*/
    private volatile String currentPageUrl;
    /**
     * Raw page address from the intent, without the appended query parameters; it is also what
     * gets shared and the reference for the bridge's own-page check.
     */
    protected String pageUrl;
    protected String title;
    protected String subTitle;
    protected String imageUrl;
    /**菜单标签，拼接到请求url*/
    private String menuTab;
    /**
     * True unless the intent sets "showToolbar" to false.
     */
    protected boolean showToolbar;
    protected WebView webView;
    protected ImageView ivClose;
    protected ImageView ivRightMenu;
    private LinearLayout llError;
    private RelativeLayout rlLoading;
    private ProgressView progressView;
    /**状态栏占位view*/
    protected ImageView ivStatusBar;
    /**权限申请监听*/
    private PermissionHandler mHandler;
    /**
     * Storage and camera permissions asked for before offering the camera; if any is refused, the
     * plain picker is opened instead.
     */
    private String[] NEED_PERMISSION = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Asked for when a page requests geolocation; the page gets access only if all of them are
     * granted.
     */
    private String[] LOCATION_PERMISSION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    protected UnionBaseWebViewActivity() {}

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        windowSetting(getWindow());
        // The window feature request and windowSetting above run before this call, which installs
        // the layout that setUpView then searches by id.
        setContentView(getLayoutResId());
        //获取intent 数据
        getIntentExtra();
        //初始化view
        setUpView();
        //初始化webview
        initWebView();
        //加载页面
        if (!TextUtils.isEmpty(pageUrl)){
            // Query parameters are added on every load, here and in reload, so each request
            // carries the current device and user values.
            String url = createRequestUrl();
            Logger.info("EldeVanUnion","pageUrl=" + url);
            webView.loadUrl(url);
        }else{
            // With no address the error panel shows, but tapping it calls reload, which also
            // returns at once for an empty pageUrl, so the page stays blank.
            onPageError();
        }

    }

    /**
     * 状态栏颜色设置
     */
    protected void windowSetting(Window window) {
        try {
            // Dark status bar icons need API 23 and a custom status bar color needs API 21; any
            // failure is swallowed and the default look stays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //设置状态栏字体颜色为深色
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(UnionUtils.getColor(this,R.color.unionlib_color_white));
            }
        } catch (Exception e) {
        }
    }

    /**
     * A subclass may return its own layout, but it must hold every id setUpView looks up, or
     * findViewById returns null and setUpView throws.
     */
    protected int getLayoutResId() {
        return R.layout.unionlib_activity_base_web;
    }

    /**
     * 获取intent 数据
     */
    protected void getIntentExtra() {
        // Missing string extras stay null; "showToolbar" defaults to true.
        pageUrl = getIntent().getStringExtra("pageUrl");
        title = getIntent().getStringExtra("title");
        subTitle = getIntent().getStringExtra("subTitle");
        imageUrl = getIntent().getStringExtra("imageUrl");
        menuTab = getIntent().getStringExtra("menuTab");
        showToolbar = getIntent().getBooleanExtra("showToolbar",true);
    }

    /**
     * 设置需要展示的界面 及 初始化label等完成 弹出
     */
    protected void setUpView() {
        ivStatusBar = findViewById(R.id.iv_status_bar);
        RelativeLayout toolbar = findViewById(R.id.toolbar);
        progressView = findViewById(R.id.progress_view);
        progressView.setColor(UnionUtils.getColor(this,R.color.unionlib_color_green_theme));
        //主动设置传递值，使进度条颜色生效
        progressView.setProgress(10);
        FrameLayout webViewLayout = findViewById(R.id.webview_layout);
        // The WebView is built in code and added to webview_layout; webViewDestroy later detaches
        // it from this parent before destroying it.
        webView = new WebView(this);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webViewLayout.addView(webView);
        llError = findViewById(R.id.ll_erro);
        llError.setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
        ivRightMenu = findViewById(R.id.iv_right_menu);
        ivRightMenu.setOnClickListener(this);
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        ImageView ivFinish = findViewById(R.id.iv_finish);
        ivFinish.setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        if (!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
        }
        // Either the full toolbar with back, close and menu buttons shows, or it is hidden and a
        // single finish button takes its place.
        if (showToolbar){
            toolbar.setVisibility(View.VISIBLE);
            ivFinish.setVisibility(View.GONE);
        }else{
            toolbar.setVisibility(View.GONE);
            ivFinish.setVisibility(View.VISIBLE);
        }

        // The overlay stays visible until progress reaches HIDE_PROGRESS_VALUE or an error shows
        // the error panel.
        initLoadingViews();
    }

    /***
     * 页面loading
     */
    protected void initLoadingViews(){
        rlLoading = findViewById(R.id.rl_loading);
        rlLoading.setVisibility(View.VISIBLE);
        ImageView imageView = findViewById(R.id.iv_loading);
        int screenWidth = UnionUtils.getScreenWidth(this);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // The loading image is 20% of the screen width with a 150:145 aspect; on a 1080 px screen,
        // width 216 and height 216*145/150 = 208 after integer division.
        lp.width = (int) (screenWidth * 0.2);
        lp.height = lp.width * 145 / 150;
        imageView.setLayoutParams(lp);
        ImageLoader.loadImageWithDiskCache(this,"file:///android_asset/unionlib_union_loading.gif",imageView);
    }

    /**
     * 隐藏加载完成的loading
     */
    protected void hideLoadingView(){
        // Progress callbacks call this many times, so the check skips repeated setVisibility calls
        // once the overlay is gone.
        if (rlLoading.getVisibility() != View.GONE){
            rlLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        // Clients are set here, before onCreate calls loadUrl, so the first page already reports
        // progress, errors and navigation to them.
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new CommonWebViewClient());
        //设置webview
        webSetting(webView.getSettings());
        //用于webview需要下载 文件 等情况 使用浏览器打开
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads go to whichever browsable app handles ACTION_VIEW for the URL; if none
                // does, the exception is printed and nothing else happens.
                try {
                    //使用系统手机浏览器下载文件
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // If a subclass returns false, page script sees no "android" object and handlerJSCall is
        // never reached.
        if (addJavascriptInterfaceEnable()){
            webView.addJavascriptInterface(new WebViewCommand(), "android");
        }
    }

    /**
     * 设置页面webview
     */
    protected void webSetting(WebSettings webSettings) {
        // Remote debugging is switched off, and from API 21 an https page may not load any http
        // resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true);
        //支持javascript 界面弹层展示
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //默认 缓存配置
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        //禁用 访问文件数据
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setLoadsImagesAutomatically(true);
        //设置缓存路径
        webSettings.setAppCachePath(getApplication().getCacheDir().getAbsolutePath());
        //自适应屏幕大小
        webSettings.setUseWideViewPort(true);
        //自定义appAgent
        webSettings.setUserAgentString(webSettings.getUserAgentString() + UNION_USER_AGENT);
    }

    /**
     * 是否向页面插入js对象 相互调用配置 默认开启调用
     */
    protected boolean addJavascriptInterfaceEnable(){
        return true;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseResult yields null on cancel; the finally block always clears the callback so the
        // next file input can register a fresh one.
        if (requestCode == REQUEST_FILE_PICKER) {
            try {
                Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                if (mFilePathCallbacks != null) {
                    mFilePathCallbacks.onReceiveValue(results);
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }finally {
                try {
                    mFilePathCallbacks = null;
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_IMAGE_PICKER) {
            try {
                // Any non-OK result answers null, which ends the page's file input without a file.
                if (resultCode != Activity.RESULT_OK) {
                    if (mFilePathCallbacks != null) {
                        mFilePathCallbacks.onReceiveValue(null);
                    }
                    mFilePathCallbacks = null;
                    return;
                }
                // A gallery pick returns a data URI; with none, as for a camera capture written to
                // EXTRA_OUTPUT, the URI prepared in pickImageWithCamera is sent.
                Uri result = intent == null ? null : intent.getData();
                Uri[] results;
                if (result != null) {
                    results = new Uri[]{result};
                }else {
                    results = new Uri[]{imageUri};
                }
                if (mFilePathCallbacks != null) {
                    mFilePathCallbacks.onReceiveValue(results);
                }
                mFilePathCallbacks = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    protected String createRequestUrl(){
        try{
            Uri.Builder uriBuilder = Uri.parse(pageUrl).buildUpon();
            uriBuilder.appendQueryParameter("userId", ""+ UnionUtils.getEncryptedUserId());
            uriBuilder.appendQueryParameter("oldUserId", ""+ UnionUtils.getEncryptedOldUserId());
            uriBuilder.appendQueryParameter("appVersion", ""+ UnionUtils.getAppVersion(this));
            uriBuilder.appendQueryParameter("osVersion", ""+ UnionUtils.getOsVersion());
            uriBuilder.appendQueryParameter("mobileModel", ""+UnionUtils.getDeviceModel());
            uriBuilder.appendQueryParameter("sdkVersion", "2.1.0");
            uriBuilder.appendQueryParameter("deviceId", ""+ UnionUtils.getImei(this));
            uriBuilder.appendQueryParameter("ip", ""+UnionUtils.getLocalIp());
            uriBuilder.appendQueryParameter("ver", "v2.0.0");
            uriBuilder.appendQueryParameter("appKey", ""+ UnionUtils.getAppKey());
            uriBuilder.appendQueryParameter("android", ""+UnionUtils.getAndroidId(this));
            uriBuilder.appendQueryParameter("uniqueId", ""+UnionUtils.getUuid(this));
            uriBuilder.appendQueryParameter("loginType", ""+EldeVanUnionLib.getInstance().getLoginType());
            uriBuilder.appendQueryParameter("logEnable", "" + UnionUtils.getCallLogFlag());
            // menuTab is added only when the intent supplied a non-empty value.
            if (!TextUtils.isEmpty(menuTab)) {
                uriBuilder.appendQueryParameter("menuTab", menuTab);
            }
            return uriBuilder.build().toString();
        }catch (Exception e){
        }
        return pageUrl;
    }

    /**
     * Hook run from CommonWebViewClient.onPageFinished after every finished load, about:blank
     * included; empty unless a subclass overrides it.
     */
    protected void onPageFinished(String url){}

    @Override
    public void onClick(View v) {
        // The toolbar back button steps back through WebView history first; the close and finish
        // buttons leave at once, and the menu shares.
        int viewId = v.getId();
        if (viewId == R.id.iv_right_menu){
            shareContent();
        }else if (viewId == R.id.iv_left){
            //优先webView返回，否则finish
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            }else{
                finish();
            }
        }else if (viewId == R.id.iv_close || viewId == R.id.iv_finish){
            finish();
        }else if (viewId == R.id.ll_erro){
            reload();
        }
    }

    /**
     * 重新加载
     */
    private void reload(){
        if (TextUtils.isEmpty(pageUrl)){
            return;
        }
        // Only the error panel is hidden here; the loading overlay stays gone, since onPageError
        // already hid it.
        llError.setVisibility(View.GONE);
        webView.loadUrl(createRequestUrl());
    }

    /**
     * 页面错误显示
     */
    private void onPageError(){
        // Loading about:blank replaces the failed page; afterwards the back key finishes the
        // activity, because dispatchKeyEvent treats this address as no page.
        webView.loadUrl(BLANK_PAGE_URL);
        llError.setVisibility(View.VISIBLE);
        hideLoadingView();
    }

    /**
     * The host's listener is used only when the library share type is SHARE_TYPE_CUSTOM and a
     * listener is registered; otherwise the raw pageUrl goes to the system share sheet. Failures
     * are reported, not thrown.
     */
    protected void shareContent(){
        try{
            int shareType = EldeVanUnionLib.getInstance().getShareType();
            EldeVanUnionShareListener unionShareListener = EldeVanUnionLib.getInstance().getUnionShareListener();
            if (shareType == EldeVanUnionLib.SHARE_TYPE_CUSTOM && unionShareListener != null){
                unionShareListener.share(this,pageUrl,title,subTitle,imageUrl);
            } else{
                //默认使用系统分享
                shareWithSystem(pageUrl);
            }
        } catch (Exception e ){
            UnionUtils.reportError(e);
        }
    }

    /**
     * 系统分享
     * @throws Exception
     */
    protected void shareWithSystem(String url) throws Exception{
        //系统分享
        Intent sendIntent = new Intent();
        // Sends the URL as plain text through a chooser, so the user picks the receiving app.
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "分享"));
    }


    /**
     * Asks for storage and camera first: if every permission is granted, the camera-or-gallery
     * chooser opens; if any is refused, the platform picker from params opens instead. If either
     * cannot start, cancelFileChooser answers the page with null.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void openFileChooseImpleForAndroid(WebChromeClient.FileChooserParams params) {
        requestPermission(NEED_PERMISSION, new PermissionHandler() {
            @Override
            public void onGranted() {
                try{
                    pickImageWithCamera(params);
                }catch (Exception e){
                    cancelFileChooser();
                }
            }

            @Override
            public void onDenied() {
                try {
                    Intent i = params.createIntent();
                    startActivityForResult(i, REQUEST_FILE_PICKER);
                } catch (Exception e) {
                    cancelFileChooser();
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void pickImageWithCamera(WebChromeClient.FileChooserParams params){
        //建立 要下载的 文件夹
        List<Intent> cameraIntents = new ArrayList<>();
        File imageStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!imageStorageDir.exists() || !imageStorageDir.isDirectory()){
            imageStorageDir.mkdirs();
        }
        File file = new File(imageStorageDir, System.currentTimeMillis() + ".jpg");
        imageUri = Uri.fromFile(file);
        Intent cameraIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            //适配Android 7.0适配
            String appId = UnionUtils.getApplicationId();
            imageUri = FileProvider.getUriForFile(
                    UnionBaseWebViewActivity.this, (TextUtils.isEmpty(appId) ? getPackageName() : appId )  + ".eldevan.unionlib", file);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        cameraIntents.add(cameraIntent);
        // The gallery pick is the chooser's main intent and the camera capture is offered as an
        // extra entry through EXTRA_INITIAL_INTENTS.
        Intent contentSelectionIntent = new Intent(Intent.ACTION_PICK);
        contentSelectionIntent.setType("image/*");
        Intent intent = Intent.createChooser(contentSelectionIntent, null);
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(intent, REQUEST_IMAGE_PICKER);
    }

    /**
     * 选择器未能打开时回应页面，文件输入不再卡住
     */
    private void cancelFileChooser() {
        // Answering null releases the page's file input; the null check makes a second call a
        // no-op.
        if (mFilePathCallbacks != null) {
            mFilePathCallbacks.onReceiveValue(null);
            mFilePathCallbacks = null;
        }
    }

    /**
     * 监听返回键 ，优先在webview 对应页面执行
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back press on a real page is handed to the page through dispatchKeyBack; with no page
        // or about:blank the activity finishes. Returning false stops the key-down from reaching
        // the default handling.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Null before the first load starts, which counts as no page.
            String url = webView.getUrl();
            if(!TextUtils.isEmpty(url) && !BLANK_PAGE_URL.equals(url)) {
                dispatchKeyBack();
                return false;
            }else{
                finish();
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 执行webView back 回调
     */
    protected void dispatchKeyBack() {
            // From API 19 the page's backButtonListener result decides: an empty or "null" result,
            // including when the function does not exist, means the page did not handle it, so the
            // WebView goes back or the activity finishes. Below API 19 the function is called
            // through loadUrl with no result, so native code never goes back here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:backButtonListener()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        //处理web界面的 回退消息
                        Logger.info("EldeVanUnion","backButtonListener call back value is "+ value);
                        if (TextUtils.isEmpty(value) || "null".equals(value)) {
                            if (webView != null && webView.canGoBack()){
                                webView.goBack();
                            }else{
                                finish();
                            }
                        }
                    }
                });
            } else {
                webView.loadUrl("javascript:backButtonListener()");
        }
    }

    /**
     * js调用 java端
     */
    @Keep
    public class WebViewCommand{

        /**
         * Bridge methods run on a WebView thread rather than the UI thread, which is why
         * currentPageUrl is volatile and why handlerJSCall work touching views must post to the UI
         * thread.
         */
        @JavascriptInterface
        public void haiyiJSCallNativeHandler(String method, String parameter){
            Logger.info("WebViewCommand","haiyiJSCallNativeHandler="+method+";param="+parameter);
            //外部网站的页面不可调用；页面开始加载前，即为打开的页面
            if (!UnionUtils.isOwnPage(currentPageUrl == null ? pageUrl : currentPageUrl, pageUrl)) {
                return;
            }
            handlerJSCall(method, parameter);

        }
    }

    /**
     * js call java 处理端
     * @param method
     * @param parameter
     */
    protected abstract void handlerJSCall(String method, String parameter);


    /**
     * java端 回调 js 端
     */
    private void schemeInfo(final String json) {
        // Posted to the UI thread because WebView calls must run there, while queryScheme can be
        // reached from the bridge thread. Backslashes are escaped before quotes: a'b becomes a\'b;
        // the reverse order would turn it into a\\'b and end the string early.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = "javascript:schemeInfo('" + json.replace("\\", "\\\\").replace("'", "\\'") + "')";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(url, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Logger.info("EldeVanUnion","queryDetail call back value is "+ value);

                        }
                    });
                } else {
                    webView.loadUrl(url);
                }
            }
        });
    }

    /**
     * 检测 app 信息
     */
    protected void queryScheme(String info) {
        // Expects a JSON array of objects; each object gets "flag" set to the string "true" or
        // "false" according to whether its androidPackageName is installed, and the whole array
        // goes back through schemeInfo. A parse error or a non-object element throws and is
        // swallowed, so the page then gets no reply.
        JSONArray array = null;
        try {
            array = new JSONArray(info);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                // optString gives "" for a missing key, so an entry without a package name is
                // checked as "".
                String androidPackageName = "" + jsonObject.optString("androidPackageName");
                boolean isInstallApp = UnionUtils.isPackageInstalled(this, androidPackageName);
                jsonObject.put("flag", isInstallApp ? "true" : "false");
            }
            schemeInfo(array.toString());
        } catch (Exception e) {
        }
    }

    /**
     * 6.0手机动态权限处理申请
     * @param permissions
     * @param handler
     */
    public void requestPermission(@NonNull String[] permissions, @NonNull PermissionHandler handler){
        // Only missing permissions are requested. If none is missing, onGranted runs at once on
        // the caller's thread; otherwise the handler is stored and answered later in
        // onRequestPermissionsResult, and a second request before that answer replaces it.
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!UnionUtils.hasPermission(this, permission)) {
                deniedPermissions.add(permission);
            }
        }

        if (deniedPermissions.size() == 0) {
            handler.onGranted();

        } else {
            this.mHandler = handler;
            ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // No stored handler means no request from requestPermission is pending, so the result is
        // ignored.
        if (mHandler == null) {
            return;
        }

        // One refused permission is enough for onDenied. An empty grantResults, which the platform
        // sends when the request is interrupted, leaves the list empty and so calls onGranted.
        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }

        if (deniedPermissions.size() == 0) {
            mHandler.onGranted();

        } else {
            mHandler.onDenied();
        }
    }


    @Keep
    private class ChromeClient extends WebChromeClient {
        /**
         * With HIDE_PROGRESS_VALUE at 50: progress 30 shows the bar at 30 and keeps the overlay;
         * 60 hides the overlay and shows the bar at 60; 100 hides the bar.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == HUNDRED_PERCENT) {
                progressView.setVisibility(View.GONE);
            } else {
                progressView.setProgress(newProgress);
                progressView.setVisibility(View.VISIBLE);
            }
            //当页面进度超过 一定值时 加载完成
            if (newProgress >= HIDE_PROGRESS_VALUE){
                hideLoadingView();
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            try{

                Logger.info("EldeVanUnion","onShowFileChooser");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mFilePathCallbacks = filePathCallback;
                    String[] acceptTypes = fileChooserParams.getAcceptTypes();
                    boolean isImage = false;
                    for (String acceptType : acceptTypes) {
                        if ("image/*".equals(acceptType)) {
                            isImage = true;
                            break;
                        }
                    }
                    if (isImage) {
                        openFileChooseImpleForAndroid(fileChooserParams);
                    } else {
                        Intent i = fileChooserParams.createIntent();
                        startActivityForResult(i, REQUEST_FILE_PICKER);
                    }
                }
            } catch (Exception e) {
                cancelFileChooser();
            }
            return true;
        }

        /**
         * On grant, the origin gets location access without the choice being retained; on refusal
         * this handler answers nothing. The superclass prompt handling runs afterwards either way.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            try{

                Logger.error("EldeVanUnion","webView request location permission origin is "+origin);
                requestPermission(LOCATION_PERMISSION, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        callback.invoke(origin, true, false);
                    }

                    @Override
                    public void onDenied() {
                    }
                });
            }catch (Exception e){}
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    /**
     * webview 相关client
     */
    @Keep
    private class CommonWebViewClient extends WebViewClient {

        /**
         * Returning false lets the WebView load http(s) itself; every other URL returns true and
         * goes to an app. intent: and android-app: URIs are parsed and restricted, while tel:,
         * mailto: and similar are wrapped in ACTION_VIEW. If no app can handle it, only an http(s)
         * browser_fallback_url from the intent extras is loaded; plain ACTION_VIEW intents carry
         * no extras, so nothing loads.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.info("EldeVanUnion","shouldOverrideUrlLoading url="+url);
            //走我们的 网路请求
            if (url.startsWith(HTTP)){
                return false;
            }else{
                //处理 拨打电话 等其它scheme
                try{
                    Intent intent = null;
                    if (url.startsWith(INTENT_SCHEME)) {
                        intent = restrictToBrowsable(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
                    }else if (url.startsWith(ANDROID_APP_SCHEME) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        intent = restrictToBrowsable(Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME));
                    }else{
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    }

                    if (UnionUtils.canHandleIntent(UnionBaseWebViewActivity.this,intent)){
                        startActivity(intent);
                    }else{
                        Bundle bundle = intent.getExtras();
                        if(null != bundle) {
                            String fallbackUrl = bundle.getString("browser_fallback_url");
                            //备用地址只打开网页（http/https）
                            if (URLUtil.isNetworkUrl(fallbackUrl)) {
                                view.loadUrl(fallbackUrl);
                            }
                        }
                    }
                }catch (Exception e){
                    Logger.error("EldeVanUnion",e.getMessage());
                }
            }
            return true;
        }

        /**
         * Adding BROWSABLE and clearing component and selector means the parsed URL can only reach
         * activities that accept browsable links, not a component named in the URL.
         */
        private Intent restrictToBrowsable(Intent intent) {
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }
            return intent;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int errorCode = error.getErrorCode();
                String msg = error.getDescription()+"";
                Logger.error("EldeVanUnion", "errorCode=" + errorCode + ";msg=" + msg);
                // Only main-frame host-lookup or connection failures show the error panel;
                // sub-resource failures and other codes are just logged.
                boolean isNetError = request.isForMainFrame() && (errorCode == ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT);
                if (isNetError) {
                    onPageError();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // From API 23 the request-based overload above handles errors, so this one returns
            // early to avoid handling one failure twice.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            if (errorCode == ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT){
               onPageError();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Updated at the start of each page load so the bridge's own-page check uses the page
            // now loading, not the one first opened.
            currentPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            //加载完成
            UnionBaseWebViewActivity.this.onPageFinished(url);
            super.onPageFinished(view, url);
        }
    }

    @Override
    protected void onDestroy() {
        // A failing teardown is logged so super.onDestroy still runs.
        try{
            webViewDestroy();
        }catch (Exception e){
            Logger.error("EldeVanUnion","webView onDestroy catch exception : "+e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * 销毁 webView
     */
    private void webViewDestroy(){
        // The WebView is detached from its parent before it is stopped, blanked and destroyed, and
        // the field is nulled so a second call does nothing.
        if (webView != null) {
            ViewParent viewParent = webView.getParent();
            if (null != viewParent) {
                ((ViewGroup) viewParent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearAnimation();
            webView.loadUrl(BLANK_PAGE_URL);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
