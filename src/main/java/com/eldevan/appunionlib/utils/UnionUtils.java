/*
 * Static helpers for an app-union library that open partner apps, web pages and intents for a
 * selected item, and report call and error logs. openTarget stores the item and loading dialog in
 * static fields, then launches at once with an empty token or asks the host listener for a token
 * and starts a five-second fallback timer. launchByType opens and clears the stored item on the
 * main thread, so whichever of a token delivery or the timer runs first wins and the later one
 * finds nothing to open. Launch extras are signed with an MD5 over token, own app key, timestamp
 * and target app key. Call logs and error logs are "@-@"-joined strings of app, user and device
 * fields, posted on the io scheduler only when preference flags allow.
 */
package com.eldevan.appunionlib.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.eldevan.appunionlib.ApiUrls;
import com.eldevan.appunionlib.EldeVanUnionLib;
import com.eldevan.appunionlib.CommonWebViewActivity;
import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.bean.CodedLabel;
import com.eldevan.appunionlib.bean.UnionActivityBean;
import com.eldevan.appunionlib.bean.UnionAppBean;
import com.eldevan.appunionlib.bean.UnionFaddishBean;
import com.eldevan.appunionlib.bean.UnionHtmlBean;
import com.eldevan.appunionlib.bean.UnionIntent;
import com.eldevan.appunionlib.bean.UnionMsgToken;
import com.eldevan.appunionlib.bean.UnionUserInfo;
import com.eldevan.appunionlib.bean.UserLoginEvent;
import com.eldevan.appunionlib.common.EldeVanUnion;
import com.eldevan.appunionlib.request.UnionRequests;
import com.eldevan.appunionlib.http.ApiServiceProvider;
import com.eldevan.appunionlib.http.ResultCallback;
import com.eldevan.appunionlib.listener.EldeVanUnionListener;
import com.eldevan.appunionlib.views.UnionViewOutlineProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class UnionUtils {
    /**
     * Time in milliseconds of the last click isRapidClick accepted. It starts at 0, so the first
     * click is always accepted.
     */
    private static long lastClickTime;
    /**
     * Created lazily by addDisposable; clearSession clears it and sets it back to null.
     */
    private static CompositeDisposable disposables;
    /**
     * Plain user id. getEncryptedUserId returns "" while it is empty.
     */
    private static String userId = "";
    private static String oldUserId = "";
    /**
     * Package name used to build the FileProvider authority in installApk. When it is null or
     * empty, the context's package name is used instead.
     */
    private static String applicationId;
    /**
     * Set by onLoginSuccess and updateUser, and cleared by logout.
     */
    private static UnionUserInfo currentUser;
    /**
     * Cached "1" or "0" derived from the post_call_log preference, unless setCallLogFlag set
     * another value.
     */
    private static String callLogFlag;

    /**
     * Handle of the pending fallback timer from scheduleDelayedLaunch. disposeTimer disposes it
     * and nulls it.
     */
    private static Disposable timerDisposable;
    /**
     * Item waiting to be opened. openTarget sets it; launchByType and clearSession null it. A null
     * value makes launchByType return at once, which stops a second launch.
     */
    private static Object target;
    /**
     * Loading dialog shown while a token is awaited. It is dismissed after launchByType opens the
     * item.
     */
    private static LoadingDialog dialog;
    /**
     * In-memory copy of the app key persisted under "appKey".
     */
    private static String appKey;

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 10dp at density 2.75 gives
     * 27.5 + 0.5 = 28.
     */
    public static int dpToPx(Context context, float dpVal) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpVal * scale + 0.5f);
    }

    public static int getColor(Context context, @ColorRes int resId) {
        return ContextCompat.getColor(context, resId);
    }

    /**
     * Reads the body once (body.string() consumes it). The code is the JSON "status", -1 when that
     * key is absent, or -99 when reading or parsing throws, in which case the label holds the
     * exception message. msg maps to label, obj to title and resTime to note.
     */
    @NonNull
    public static CodedLabel parseResponse(ResponseBody body) {
        CodedLabel codedLabel = new CodedLabel();
        int status = -99;
        try {
            JSONObject jsonObject = new JSONObject(body.string());
            if (jsonObject.has("status")) {
                status = jsonObject.getInt("status");
            } else {
                status = -1;
            }
            codedLabel.setLabel(jsonObject.optString("msg"));
            codedLabel.setTitle(jsonObject.optString("obj"));
            codedLabel.setNote(jsonObject.optString("resTime"));
        } catch (Exception e) {
            codedLabel.setLabel(e.getMessage());
            status = -99;
        }
        codedLabel.setCode(status);
        return codedLabel;
    }

    /**
     * Returns the value cached under "android_id" if usable, else reads Settings.Secure.ANDROID_ID
     * and caches it. Values isEmptyId rejects (empty, "unknown", all zeros) are never cached, and
     * the method returns "" in that case or on any exception.
     */
    public static String getAndroidId(Context context) {
        try {
            String androidId = SharedPrefsUtil.getString(context, "android_id", "");
            if (!isEmptyId(androidId)) return androidId;
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!isEmptyId(androidId)) {
                SharedPrefsUtil.putString(context, "android_id", androidId);
                return androidId;
            }
        } catch (Exception e) {
        }
        return "";
    }

    // Fields of the call log are joined with "@-@"
    private static String buildCallLogParams(String callType, String serviceType, String miscMsg) {
        // An empty result means "do not send"; postCallLog filters it out, so returning it is how
        // the post_call_log preference switches logging off.
        String params = "";
        Application application = EldeVanUnionLib.getInstance().getApplication();
        boolean postCallLog = SharedPrefsUtil.getBoolean(application, "post_call_log");
        if (application == null || !postCallLog) return params;

        if (serviceType == null) serviceType = "";
        String appVersion = getAppVersion(application);
        String phoneModel = getDeviceModel();
        String userMobile = "";
        String systemVersion = getOsVersion();

        // The fixed 1, the always-empty userMobile and the "2.1.0" value sit at fixed positions.
        // Receivers split on "@-@", so the order of these 17 fields must not change.
        params = getAppKey()
                + "@-@"
                + serviceType
                + "@-@"
                + getEncryptedUserId()
                + "@-@"
                + appVersion
                + "@-@"
                + 1
                + "@-@"
                + systemVersion
                + "@-@"
                + phoneModel
                + "@-@"
                + userMobile
                + "@-@"
                + System.currentTimeMillis()
                + "@-@"
                + callType
                + "@-@"
                + "2.1.0"
                + "@-@"
                + getImei(application);

        // A separator is appended even when miscMsg is empty, so the ip, android id, uuid and
        // old-user-id fields keep their positions.
        if (TextUtils.isEmpty(miscMsg)) {
            params += ("@-@");
        } else {
            params += ("@-@" + miscMsg);
        }

        // Looked up at each call, so the logged IP reflects the network at send time, or "" when
        // none is found.
        String ip = getLocalIp();

        return params
                + "@-@"
                + ip
                + "@-@"
                + getAndroidId(application)
                + "@-@"
                + getUuid(application)
                + "@-@"
                + getEncryptedOldUserId();
    }

    /**
     * The signature is MD5 of userToken + own appKey + seconds + toAppKey; e.g. token "t", key
     * "a", time 100 and toAppKey "b" hash "ta100b". The same seconds value goes in the "timestamp"
     * extra so the receiver can recompute it. NEW_TASK is needed because the start uses the
     * Application context. Failures go to reportError.
     */
    public static void startActivityWithToken(Intent intent, String userToken, String toAppKey) {
        try {
            Application application = EldeVanUnionLib.getInstance().getApplication();
            // Turning null into "" keeps the literal "null" out of both the extra and the signed
            // string.
            if (userToken == null) userToken = "";
            long unixTimestamp = System.currentTimeMillis() / 1000;
            intent.putExtra("userToken", userToken);
            intent.putExtra("fromAppKey", getAppKey());
            intent.putExtra("timestamp", unixTimestamp + "");
            intent.putExtra("signCode", Md5Util.md5(userToken + getAppKey() + unixTimestamp + toAppKey));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        } catch (Exception e) {
            reportError(e);
        }
    }

    /**
     * Clips the view to UnionViewOutlineProvider's outline only on API 21 and above. On older
     * versions, or if anything throws, the view is left unchanged.
     */
    public static void setRoundOutline(View view) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.setOutlineProvider(new UnionViewOutlineProvider());
                view.setClipToOutline(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces any pending item and dialog, so only the latest call is launched. With login
     * disabled or no listener, the item opens at once without a token. Otherwise the listener's
     * getToken is called and the five-second fallback starts. A launchByType call made before the
     * timer fires opens the item with its token and cancels the timer.
     */
    public static void openTarget(Object target, LoadingDialog dialog) {
        UnionUtils.target = target;
        UnionUtils.dialog = dialog;

        int loginType = EldeVanUnionLib.getInstance().getLoginType();
        if (loginType == EldeVanUnion.LOGIN_TYPE_DISABLE) {
            launchByType("");
            return;
        }
        EldeVanUnionListener unionListener = EldeVanUnionLib.getInstance().getUnionListener();
        if (unionListener == null) {
            launchByType("");
        } else {
            unionListener.getToken();
            scheduleDelayedLaunch();
        }
    }

    /**
     * Tries the explicit package/class component first. If no activity resolves it, falls back to
     * the package's launch intent, and returns silently when that is null too. The extras and
     * signature match startActivityWithToken. After a successful start, a call log of type "4" is
     * posted with toAppKey as service type.
     */
    public static void startInstalledApp(String pkgName, String clsName, String userToken, String toAppKey) {
        try {
            Application application = EldeVanUnionLib.getInstance().getApplication();
            Intent intent = new Intent();
            intent.setClassName(pkgName, clsName);
            PackageManager pm = application.getPackageManager();
            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
            if (resolveInfoList == null || resolveInfoList.size() == 0) {
                Logger.debug("EldeVanUnion", "startApp 未通过类名匹配");
                intent = pm.getLaunchIntentForPackage(pkgName);
            }
            if (intent == null) {
                return;
            }
            if (userToken == null) userToken = "";
            long unixTimestamp = System.currentTimeMillis() / 1000;
            intent.putExtra("userToken", userToken);
            intent.putExtra("fromAppKey", getAppKey());
            intent.putExtra("timestamp", unixTimestamp + "");
            String signCode = Md5Util.md5(userToken + getAppKey() + unixTimestamp + toAppKey);
            intent.putExtra("signCode", signCode);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);

            // Query-string copy of the extras that were sent, used as the call log's misc field.
            String params = "userToken" + "=" + userToken + "&" +
                    "fromAppKey" + "=" + getAppKey() + "&" +
                    "timestamp" + "=" + unixTimestamp + "&" +
                    "signCode" + "=" + signCode;
            postCallLog("4", toAppKey, params);
        } catch (Exception e) {
            reportError(e);
        }
    }

    /**
     * Hands all values as extras to CommonWebViewActivity; nothing happens when the Application is
     * not available. The logType values passed from launchByType ("3", "6", "14") tell the page
     * which kind of item opened it.
     */
    public static void openWebView(String title, String subTitle, String pageUrl, String userToken,
                                   String toAppKey, String releaseScope, String iconUrl, String logType) {
        try {
            Application application = EldeVanUnionLib.getInstance().getApplication();
            if (application == null) return;
            Intent intent = new Intent(application, CommonWebViewActivity.class);
            intent.putExtra("pageUrl", pageUrl);
            intent.putExtra("title", title);
            intent.putExtra("subTitle", subTitle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("userToken", userToken);
            intent.putExtra("toAppKey", toAppKey);
            intent.putExtra("releaseScope", releaseScope);
            intent.putExtra("iconUrl", iconUrl);
            intent.putExtra("logType", logType);
            application.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否联盟自己的页面：与打开的页面或联盟服务器同源
     */
    public static boolean isOwnPage(String url, String pageUrl) {
        Uri uri = Uri.parse("" + url);
        for (String own : new String[]{pageUrl, ApiUrls.baseUrl}) {
            Uri ownUri = Uri.parse("" + own);
            if (ownUri.getHost() != null && ownUri.getHost().equalsIgnoreCase(uri.getHost())
                    && String.valueOf(ownUri.getScheme()).equalsIgnoreCase(uri.getScheme()) && ownUri.getPort() == uri.getPort()) {
                return true;
            }
        }
        return false;
    }

    public static void reportError(Throwable throwable) {
        // Observable.just evaluates buildErrorLog on the caller's thread before subscribing; only
        // the post runs on io. An empty message (logging off) is filtered out, and the response
        // and any network error are ignored.
        Observable.just(buildErrorLog(throwable))
                .subscribeOn(Schedulers.io())
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .flatMap(new Function<String, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(String errorMsg) throws Exception {
                        String url = ApiUrls.getUrl("postSdkErrorLog");
                        return ApiServiceProvider.getApiService()
                                .postSdkErrorLog(url, errorMsg);
                    }
                })
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns false only for a null intent or an empty result list. A failing query counts as
     * handleable, so callers will still try to start the intent.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        if (intent == null) return false;

        boolean canHandle;
        try {
            PackageManager manager = context.getPackageManager();
            List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
            canHandle = !infos.isEmpty();
        } catch (Exception e) {
            canHandle = true;
        }

        return canHandle;
    }

    /**
     * Treats the file as a valid APK only if the package manager can parse its archive info; any
     * exception counts as invalid.
     */
    private static boolean isValidApk(Context context, File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES);
            return info != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Both lookups must succeed; a missing package throws and yields false, as does an empty name.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;

        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_GIDS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * An id counts as empty when it is empty, the text "unknown", or made only of '0' characters,
     * e.g. "000000000000000".
     */
    private static boolean isEmptyId(String str) {
        if (TextUtils.isEmpty(str) || "unknown".equals(str)) {
            return true;
        }

        String regx = "[0]+";
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * Returns null for a null context or resource id 0 instead of calling ContextCompat.
     */
    public static Drawable getDrawableById(Context context, @DrawableRes int id) {
        if (context == null || id == 0) return null;

        return ContextCompat.getDrawable(context, id);
    }

    /**
     * Resolves the application's label resource. An app whose label is not a resource has labelRes
     * 0, getString throws, and "" is returned.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" for an empty package name or an unknown package, and otherwise the installed
     * versionName.
     */
    private static String getVersionName(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        } else {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                return info == null ? null : info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    /**
     * Requires a non-empty name. One character is returned as is, and two characters give the
     * first. For longer names, the first two characters are returned when they appear in the
     * unionlib_surname string array, else the first character; e.g. "ABC" with "AB" listed gives
     * "AB".
     */
    public static String getSurname(@NonNull String name) {
        if (name.length() == 1) return name;
        if (name.length() == 2) return name.substring(0, 1);
        Application application = EldeVanUnionLib.getInstance().getApplication();
        if (application == null) return name.substring(0, 1);
        String firstTwo = name.substring(0, 2);
        String[] compoundSurname = application.getResources().getStringArray(R.array.unionlib_surname);
        if (Arrays.asList(compoundSurname).contains(firstTwo)) {
            return firstTwo;
        } else {
            return name.substring(0, 1);
        }
    }

    /**
     * Always prints the stack trace, even when the post_err_log preference is off. In that case,
     * or when the Application is missing, "" is returned and reportError drops it. Otherwise 10
     * "@-@"-joined fields are built, with the full stack trace in the middle and the device id
     * last.
     */
    private static String buildErrorLog(Throwable throwable) {
        String errorMsg = "";
        try {
            throwable.printStackTrace();
            Application application = EldeVanUnionLib.getInstance().getApplication();
            if (application == null || !SharedPrefsUtil.getBoolean(application, "post_err_log")) return errorMsg;

            String exceptionStr = getStackTrace(throwable);
            String deviceId = getDeviceId(application);

            errorMsg = getAppKey()
                    + "@-@"
                    + getEncryptedUserId()
                    + "@-@"
                    + getAppVersion(application)
                    + "@-@" + 1
                    + "@-@"
                    + getOsVersion()
                    + "@-@"
                    + getDeviceModel()
                    + "@-@"
                    + exceptionStr
                    + "@-@"
                    + System.currentTimeMillis()
                    + "@-@"
                    + "2.1.0"
                    + "@-@"
                    + deviceId;
        } catch (Exception e) {
        }
        return errorMsg;
    }

    /**
     * Stores the user, then posts a "login" UserLoginEvent on UnionRxBus. The userId and oldUserId
     * fields are not touched here; they change only through their setters.
     */
    public static void onLoginSuccess(UnionUserInfo info) {
        currentUser = info;
        UserLoginEvent loginEvent = new UserLoginEvent();
        loginEvent.setAction("login");
        loginEvent.setUnionUserInfo(info);
        UnionRxBus.getInstance().post(loginEvent);
    }

    /**
     * Creates the container on first use, including after clearSession set it to null.
     */
    public static void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    /**
     * Does nothing for an empty callType. The log string is built on the caller's thread and
     * posted on io; an empty string (logging off) is filtered out. Types used in this class are
     * "4", "22" and "23".
     */
    public static void postCallLog(String callType, String serviceType, String miscMsg) {
        if (TextUtils.isEmpty(callType)) return;
        Observable.just(buildCallLogParams(callType, serviceType, miscMsg))
                .subscribeOn(Schedulers.io())
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .flatMap(new Function<String, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(String s) throws Exception {
                        // Only the length is logged, not the content, which holds user and device
                        // identifiers.
                        Logger.debug("LogParams", "callLog length=" + s.length());
                        String url = ApiUrls.getUrl("postCallLog");
                        return ApiServiceProvider.getApiService().postCallLog(url, s);
                    }
                })
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context, context.getPackageName());
    }

    /**
     * Captures the full printed stack trace, including causes, as one string for the error log.
     */
    private static String getStackTrace(Throwable throwable) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        return writer.toString();
    }

    /**
     * Replaces the user without posting a login event, unlike onLoginSuccess.
     */
    public static void updateUser(UnionUserInfo info) {
        currentUser = info;
    }

    /**
     * Entry point both for a token delivery and for the fallback timer, which passes "". The work
     * is moved to the main thread, so target is read again there. If the item was already
     * consumed, the null check stops a second launch.
     */
    public static synchronized void launchByType(String token) {
        if (target == null) return;

        Observable.just(token == null ? "" : token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String token) {
                        // Picks the launch path from the item's runtime type. Each web-page type
                        // passes its own logType, and an item of any other type opens nothing but
                        // still clears the session state below.
                        if (target instanceof UnionAppBean) {
                            UnionAppBean bean = (UnionAppBean) target;
                            startInstalledApp(bean.getAndroidPackageName(), bean.getAndroidLauncherName(),
                                    token, bean.getAppKey());
                        } else if (target instanceof UnionHtmlBean) {
                            UnionHtmlBean bean = (UnionHtmlBean) target;
                            openWebView(bean.getAppName(), bean.getAppSubName(), bean.getWebSiteUrl(),
                                    token, bean.getAppKey(), bean.getReleaseScope(),
                                    bean.getAppIcon(), "3");
                        } else if (target instanceof UnionActivityBean) {
                            UnionActivityBean bean = (UnionActivityBean) target;
                            openWebView(bean.getActivityTitle(), bean.getActivitySubTitle(), bean.getActivityUrl(),
                                    token, bean.getAppKey(), bean.getReleaseScopeName(),
                                    bean.getActivityIcon(), "6");
                        } else if (target instanceof UnionFaddishBean) {
                            UnionFaddishBean bean = (UnionFaddishBean) target;
                            openWebView(bean.getActivityTitle(), bean.getActivitySubTitle(), bean.getActivityUrl(),
                                    token, bean.getAppKey(), bean.getReleaseScopeName(),
                                    bean.getActivityIcon(), "14");
                        } else if (target instanceof UnionMsgToken) {
                            UnionMsgToken bean = (UnionMsgToken) target;
                            WebActivityLauncher.startSimpleWebFromApp(bean.getUrl(), bean.getPageTitle(),
                                    token, bean.getAppKey());
                        } else if (target instanceof UnionIntent) {
                            UnionIntent bean = (UnionIntent) target;
                            startActivityWithToken(bean.getIntent(), token, bean.getAppKey());
                        }

                        // Clearing the dialog, target and timer after every launch makes a later
                        // token or timer firing a no-op.
                        if (dialog != null) dialog.dismiss();
                        dialog = null;
                        target = null;
                        disposeTimer();

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Below API 23 permissions are granted at install, so true is returned. Apps targeting 23 or
     * higher use Context.checkSelfPermission. Older targets use PermissionChecker, which also
     * takes app-op state into account.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getTargetSdkVersion(context) >= Build.VERSION_CODES.M) {
                hasPermission = (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            } else {
                hasPermission = (PermissionChecker.checkSelfPermission(context, permission)
                        == PackageManager.PERMISSION_GRANTED);
            }
        }
        return hasPermission;
    }

    /**
     * Returns null for an empty or unparsable uri. "intent:" uris are parsed as intent-scheme
     * uris. "android-app:" uris are parsed natively on API 22+, else wrapped in ACTION_VIEW. Any
     * other uri becomes ACTION_VIEW on that uri.
     */
    public static Intent parseIntentUri(String uri) {
        Intent intent = null;
        try {
            if (TextUtils.isEmpty(uri)) return null;

            if (uri.startsWith("intent:")) {
                intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            } else if (uri.startsWith("android-app:")) {
                // In SDK version 22, added android-app
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    intent = Intent.parseUri(uri, Intent.URI_ANDROID_APP_SCHEME);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                }
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            }
        } catch (Exception e) {
        }
        return intent;
    }

    /**
     * Uses the cached "deviceId" when usable. Otherwise it tries the telephony device id (only
     * with READ_PHONE_STATE), then ANDROID_ID, then the persisted uuid. Exceptions fall through to
     * the uuid step. The result is cached whichever source supplied it, so it stays the same on
     * later calls.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        String deviceId = SharedPrefsUtil.getString(context, "deviceId", "");
        if (!TextUtils.isEmpty(deviceId) && !isEmptyId(deviceId)) return deviceId;

        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    deviceId = tm.getDeviceId();
                    Logger.debug("EldeVanUnion", "deviceId imei=" + deviceId);
                }
            }

            if (isEmptyId(deviceId)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                Logger.info("EldeVanUnion", "deviceId ANDROID_ID=" + deviceId);
            }

        } catch (Exception e) {
        }

        if (isEmptyId(deviceId)) {
            deviceId = getUuid(context);
            Logger.info("EldeVanUnion", "deviceId uuid=" + deviceId);
        }

        SharedPrefsUtil.putString(context, "deviceId", deviceId);
        return deviceId;
    }

    /**
     * Safe to call repeatedly; the handle is always nulled so a stale timer is never disposed
     * twice.
     */
    private static void disposeTimer() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        timerDisposable = null;
    }

    /**
     * Checks the archive first; an invalid one gets a toast and is deleted. API 24–25 use a
     * FileProvider content uri with a read grant, and below 24 a file uri. On 26+, when installs
     * from unknown sources are not allowed and the app targets 26+, the settings screen for this
     * package opens and the method returns without installing.
     */
    public static void installApk(Context context, String apkPath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            String pkgName = getApplicationId();
            if (TextUtils.isEmpty(pkgName)) pkgName = context.getPackageName();
            // The authority must match a FileProvider declared for the app, e.g. "com.example.app"
            // gives "com.example.app.eldevan.unionlib".
            String authority = pkgName + ".eldevan.unionlib";
            File file = new File(apkPath);
            if (!isValidApk(context, file)) {
                ToastUtil.showToast(context, "安装包异常，请稍后重新下载");
                if (file.exists()) file.delete();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                uri = FileProvider.getUriForFile(context, authority, file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            } else {
                try {
                    if (!context.getPackageManager().canRequestPackageInstalls()
                            && getTargetSdkVersion(context) >= Build.VERSION_CODES.O) {
                        uri = Uri.parse("package:" + context.getPackageName());
                        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
                        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(settingsIntent);
                        return;
                    }
                } catch (Exception e) {

                }

                uri = FileProvider.getUriForFile(context, authority, file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(context, "安装失败");
        }
    }

    /**
     * An empty stored key is not treated as cached, so preferences are read again on each call
     * until a key is set.
     */
    public static String getAppKey() {
        if (!TextUtils.isEmpty(appKey)) return appKey;
        Application application = EldeVanUnionLib.getInstance().getApplication();
        if (application == null) return "";

        appKey = SharedPrefsUtil.getString(application, "appKey", "");
        return appKey;
    }

    /**
     * Returns the id cached under "imei_value" when usable. Otherwise it reads the telephony
     * device id only with READ_PHONE_STATE and caches it only when isEmptyId accepts it. It
     * returns "" without permission, with no usable id, or on any exception.
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        try {
            String cachedImei = SharedPrefsUtil.getString(context, "imei_value", "");
            if (!isEmptyId(cachedImei)) {
                return cachedImei;
            }
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    String imei = tm.getDeviceId();
                    if (!isEmptyId(imei)) {
                        SharedPrefsUtil.putString(context, "imei_value", imei);
                        return imei;
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Updates memory first, so getAppKey sees the new key even when the Application is not yet
     * available to persist it. A null key is stored as "".
     */
    public static void setAppKey(String appKey) {
        UnionUtils.appKey = appKey;
        Application application = EldeVanUnionLib.getInstance().getApplication();
        if (application == null) return;
        if (TextUtils.isEmpty(appKey)) {
            SharedPrefsUtil.putString(application, "appKey", "");
        } else {
            SharedPrefsUtil.putString(application, "appKey", appKey);
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setApplicationId(String applicationId) {
        UnionUtils.applicationId = applicationId;
    }

    /**
     * Falls back to API 23 when the lookup fails, which makes hasPermission take the
     * Context.checkSelfPermission path.
     */
    private static int getTargetSdkVersion(Context context) {
        int targetSdkVersion = Build.VERSION_CODES.M;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
        } catch (Exception e) {
        }
        return targetSdkVersion;
    }

    /**
     * An empty id yields "" without encryption. Otherwise it is encrypted by AesZeroPadCipher with
     * the fixed key and IV strings; the result is the last call-log field.
     */
    public static String getEncryptedOldUserId() {
        final String oldUserId = getOldUserId();
        if (TextUtils.isEmpty(oldUserId)) return "";

        return AesZeroPadCipher.encrypt(oldUserId, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
    }

    /**
     * Overrides the value getCallLogFlag would otherwise derive from the post_call_log preference.
     */
    public static void setCallLogFlag(String callLogFlag) {
        UnionUtils.callLogFlag = callLogFlag;
    }

    /**
     * Same rule as getEncryptedOldUserId: empty gives "", else AesZeroPadCipher output with the
     * same fixed key and IV. It is used in both call and error logs.
     */
    public static String getEncryptedUserId() {
        String userId = getUserId();
        if (TextUtils.isEmpty(userId)) return "";

        return AesZeroPadCipher.encrypt(userId, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
    }

    /**
     * Generated once and persisted under "uuid", so it stays the same across launches until app
     * data is cleared.
     */
    public static String getUuid(Context context) {
        String uuid = SharedPrefsUtil.getString(context, "uuid", "");
        if (!TextUtils.isEmpty(uuid)) return uuid;
        uuid = generateUuid();
        SharedPrefsUtil.putString(context, "uuid", uuid);
        return uuid;
    }

    /**
     * Skipped for an empty token, disabled login or a silenced parser. A successful login goes
     * through onLoginSuccess; failures are ignored.
     */
    public static void fetchUserInfo(String loginToken) {
        if (TextUtils.isEmpty(loginToken)) return;

        int loginType = EldeVanUnionLib.getInstance().getLoginType();
        if (loginType == EldeVanUnion.LOGIN_TYPE_DISABLE) return;

        boolean silenced = UnionDataParser.isSilenced();
        if (silenced) return;

        UnionRequests.loginByToken(loginToken, new ResultCallback<UnionUserInfo>() {
            @Override
            public void onSuccess(UnionUserInfo info) {
                onLoginSuccess(info);
            }

            @Override
            public void onFailure(int status, String msg) {

            }
        });

        // Posted right after the request starts, so it does not depend on the login's outcome.
        postCallLog("22", "", "");
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order. It returns ""
     * when there is none or when enumeration throws.
     */
    public static String getLocalIp() {
        try {
            Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
            while (networks.hasMoreElements()) {
                NetworkInterface network = networks.nextElement();
                Enumeration<InetAddress> addresses = network.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress addressIp = addresses.nextElement();
                    // 不是环回地址并且是IPV4地址
                    if (!addressIp.isLoopbackAddress() && addressIp instanceof Inet4Address) {
                        return addressIp.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
        }

        return "";
    }

    public static void setOldUserId(String oldUserId) {
        UnionUtils.oldUserId = oldUserId;
    }

    /**
     * Reports the screen as on when the PowerManager is missing or the query throws.
     */
    public static boolean isScreenOn(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                return powerManager.isScreenOn();
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Normalises a null value (e.g. from setOldUserId(null)) to "" in the field itself.
     */
    public static String getOldUserId() {
        if (oldUserId == null) oldUserId = "";
        return oldUserId;
    }

    public static void setUserId(String userId) {
        UnionUtils.userId = userId;
    }

    public static String getDeviceModel() {
        String phoneModel = Build.MODEL;
        if (phoneModel == null) phoneModel = "";
        return phoneModel;
    }

    /**
     * Same guards as fetchUserInfo. Parsing runs on the main thread. Missing fields become "" (age
     * 0), and an absent oldUserId falls back to userId. A parse failure is printed and no login
     * event is posted, but the "22" call log below is still sent.
     */
    public static void parseUserInfo(String result) {
        if (TextUtils.isEmpty(result)) return;

        int loginType = EldeVanUnionLib.getInstance().getLoginType();
        if (loginType == EldeVanUnion.LOGIN_TYPE_DISABLE) return;

        boolean silenced = UnionDataParser.isSilenced();
        if (silenced) return;

        Observable.just(result)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        try {
                            JSONObject jObj = new JSONObject(result);
                            String userId = jObj.optString("userId");
                            String userName = jObj.optString("userName");
                            String gender = jObj.optString("gender");
                            String birthDate = jObj.optString("birthDate");
                            int age = jObj.optInt("age");
                            String oldUserId = jObj.optString("oldUserId");
                            UnionUserInfo info = new UnionUserInfo();
                            info.setUserId(userId);
                            info.setOldUserId(TextUtils.isEmpty(oldUserId) ? userId : oldUserId);
                            info.setUserName(userName);
                            info.setAge(age);
                            info.setBirthDate(birthDate);
                            info.setGender(gender);
                            onLoginSuccess(info);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        postCallLog("22", "", "");
    }

    /**
     * Returns 0 when external storage is not mounted.
     */
    public static long getFreeStorage() {
        return isSdCardMounted() ? Environment.getExternalStorageDirectory().getFreeSpace() : 0L;
    }

    @NonNull
    public static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * A random UUID with hyphens removed: 32 hexadecimal characters.
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString()
                .replaceAll("-", "");
    }

    public static String getUserId() {
        return userId;
    }

    public static UnionUserInfo getCurrentUser() {
        return currentUser;
    }

    private static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Reads the preference only while no flag is cached. Afterwards "1" or "0" stays cached, so
     * later preference changes are not seen unless setCallLogFlag replaces it.
     */
    public static String getCallLogFlag() {
        if (!TextUtils.isEmpty(callLogFlag)) return callLogFlag;
        boolean postCallLog = SharedPrefsUtil.getBoolean(EldeVanUnionLib.getInstance().getApplication(),
                "post_call_log");
        callLogFlag = postCallLog ? "1" : "0";
        return callLogFlag;
    }

    /**
     * Runs on the main thread. The user and both ids are cleared even when login is disabled, but
     * the "logout" event and the "23" call log are sent only when login is enabled.
     */
    public static void logout() {
        boolean silenced = UnionDataParser.isSilenced();
        if (silenced) return;

        Observable.just(1)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer o) throws Exception {
                        try {
                            currentUser = null;
                            setUserId("");
                            setOldUserId("");

                            int loginType = EldeVanUnionLib.getInstance().getLoginType();
                            if (loginType == EldeVanUnion.LOGIN_TYPE_DISABLE) return;

                            UserLoginEvent loginEvent = new UserLoginEvent();
                            loginEvent.setAction("logout");
                            UnionRxBus.getInstance().post(loginEvent);
                            postCallLog("23", "", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Dropping the pending item and timer means a token or timer arriving later opens nothing.
     * ToastUtil.cancelToast is also called, and all tracked disposables are disposed.
     */
    public static void clearSession() {
        dialog = null;
        target = null;
        disposeTimer();
        ToastUtil.cancelToast();
        if (disposables != null) {
            disposables.clear();
        }
        disposables = null;
    }

    /**
     * A click within 800 ms of the last accepted one is rapid and does not move lastClickTime, so
     * the window counts from the last accepted click. Clicks at 0, 500 and 900 ms: 500 is rapid,
     * 900 is accepted since 900 - 0 > 800.
     */
    public static boolean isRapidClick() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime <= 800) {
            return true;
        }
        lastClickTime = currentTimeMillis;
        return false;
    }

    // Launches without a token if none arrives within 5 seconds
    private static void scheduleDelayedLaunch() {
        // The tick is delivered on the main thread. If a token already opened the item, target is
        // null and launchByType does nothing.
        Observable.timer(5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Disposes any earlier timer before storing the new handle, so only the
                        // latest openTarget's fallback can fire.
                        disposeTimer();
                        timerDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        launchByType("");
                    }

                    @Override
                    public void onError(Throwable e) {
                        disposeTimer();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
