/*
 * Robolectric tests that drive the SDK's web screens the way their pages would. Each test builds
 * MainActivity as the host and opens a screen, either through WebActivityLauncher or with a plain
 * intent. It then builds that Activity from the captured intent and calls the "android" bridge
 * object on its WebView directly, with a method name and a JSON string. The checks read what came
 * out: started intents, loaded URLs, evaluated JavaScript and the host's unread badge. The local
 * server is shared by the whole class. The SDK singleton's registrations are saved before each
 * test and put back after it.
 */
package com.eldevan.appunionlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.alnerel.shop.MainActivity;
import com.alnerel.shop.MainApplication;
import com.eldevan.appunionlib.activity.UnionAIWebViewActivity;
import com.eldevan.appunionlib.activity.UnionAgreementWebActivity;
import com.eldevan.appunionlib.activity.UnionBaseWebViewActivity;
import com.eldevan.appunionlib.activity.UnionMsgWebViewActivity;
import com.eldevan.appunionlib.activity.UnionPreviewWebViewActivity;
import com.eldevan.appunionlib.activity.UnionSimpleWebViewActivity;
import com.eldevan.appunionlib.bean.UnionUserInfo;
import com.eldevan.appunionlib.listener.EldeVanUnionListener;
import com.eldevan.appunionlib.listener.EldeVanUnionShareListener;
import com.eldevan.appunionlib.listener.OnLoginListener;
import com.eldevan.appunionlib.listener.OnUserTokenListener;
import com.eldevan.appunionlib.utils.AesZeroPadCipher;
import com.eldevan.appunionlib.utils.WebActivityLauncher;
import com.eldevan.appunionlib.views.dialogs.PrivacyAgreementDialog;
import com.eldevan.appunionlib.views.dialogs.UnionLoginDialog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unionserver.UnionServer;

/** The SDK's web screens and their JavaScript bridge, played as the pages would. */
@RunWith(RobolectricTestRunner.class)
public class UnionWebScreensTest {

    /**
     * Started once for the class. Tests read its tokens and consents maps to see what a login did
     * on the server side.
     */
    private static UnionServer server;
    /**
     * Prefix of every page URL the tests load. The bridge test relies on pages under it counting
     * as the union's own pages, unlike the outside news URL.
     */
    private static String base;
    private HostState hostState;

    /**
     * Runs before any test builds a host, so ApiUrls.baseUrl already points at the local server
     * before the SDK's first request, as UnionTestSupport.server requires.
     */
    @BeforeClass
    public static void startServer() {
        server = UnionTestSupport.server();
        base = server.baseUrl();
    }

    @Before
    public void keepHostState() {
        // Snapshot taken before the test changes anything: HostState reads every value in its
        // field initializers, at construction.
        hostState = new HostState();
    }

    @After
    public void restoreHostState() {
        // JUnit runs this even when the test fails, so a failed test cannot leave its listeners or
        // token for the next one.
        hostState.restore();
    }

    @Test
    public void msgScreenBackPostsUnreadCountToBadgeAndCloses() {
        MainActivity host = host();
        View badge = host.findViewById(R.id.view_unread_flag);
        // Hidden at the start, so the VISIBLE check after goBack shows that the page's counts
        // reached the host.
        assertEquals(View.GONE, badge.getVisibility());
        UnionMsgWebViewActivity msg = openMsgScreen(host);
        Uri page = Uri.parse(shadowOf(webView(msg)).getLastLoadedUrl());
        assertEquals("/files/msgcenter.html", page.getPath());
        // "0" is the tab argument that openMsgScreen passes to startMsgWeb; it arrives as the
        // menuTab query parameter.
        assertEquals("0", page.getQueryParameter("menuTab"));

        // Payload is the unread count per category. Both counts here are nonzero, and the test
        // expects the badge shown and the screen closed.
        js(msg, "goBack", "{\"Person\":2,\"System\":1}");
        // Runs the queued main-thread work before the badge is read.
        idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(msg.isFinishing());
    }

    @Test
    public void msgScreenOpensActivitiesAndAppsAndTellsWhichAreInstalled() throws Exception {
        UnionMsgWebViewActivity msg = openMsgScreen(host());
        js(msg, "toActivity", "{\"type\":\"activity\",\"ifSso\":1,\"appKey\":\"mall\",\"activityTitle\":\"新春特惠\","
                + "\"activityUrl\":\"" + base + "/files/activity.html?id=301\"}");
        // nextStarted pops the oldest start, so each call here checks the next intent in the order
        // the bridge fired them.
        Intent web = nextStarted();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(base + "/files/activity.html?id=301", web.getStringExtra("pageUrl"));

        // no app takes the scheme: its fallback page opens; once one does, the scheme opens it, signed
        String startApp = "{\"ifSso\":1,\"appKey\":\"partner\",\"urlScheme\":\"partner://home\",\"pageTitle\":\"伙伴\","
                + "\"browserFallbackUrl\":\"" + base + "/files/h5.html?m=partner\"}";
        js(msg, "startApp", startApp);
        Intent fallback = nextStarted();
        assertEquals(UnionSimpleWebViewActivity.class.getName(), fallback.getComponent().getClassName());
        assertEquals(base + "/files/h5.html?m=partner", fallback.getStringExtra("pageUrl"));
        ResolveInfo partner = new ResolveInfo();
        partner.activityInfo = new ActivityInfo();
        partner.activityInfo.packageName = "com.example.partner";
        partner.activityInfo.name = "com.example.partner.MainActivity";
        // Robolectric's PackageManager now resolves a VIEW intent for that scheme, so the same
        // startApp call takes the app route.
        shadowOf(msg.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("partner://home")), partner);
        js(msg, "startApp", startApp);
        Intent app = nextStarted();
        assertEquals(Uri.parse("partner://home"), app.getData());
        assertEquals("shop", app.getStringExtra("fromAppKey"));
        // Sign is md5 of user token + fromAppKey + timestamp + target appKey. The leading "" is
        // the token slot, empty with nobody signed in, so for timestamp t it is md5("shop" + t +
        // "partner"). ssoFallbackOpensSimpleScreenWithSignedUrl shows the slot filled.
        assertEquals(md5("" + "shop" + app.getStringExtra("timestamp") + "partner"), app.getStringExtra("signCode"));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.partner";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = "com.example.partner";
        // Only com.example.partner is installed; com.example.sso stays absent, which gives the
        // second flag below.
        shadowOf(msg.getPackageManager()).installPackage(installed);
        // The answer comes back as one javascript:schemeInfo('...') call holding a JSON array in
        // request order.
        js(msg, "queryScheme", "[{\"androidPackageName\":\"com.example.partner\"},{\"androidPackageName\":\"com.example.sso\"}]");
        String call = shadowOf(webView(msg)).getLastEvaluatedJavascript();
        assertTrue(call, call.startsWith("javascript:schemeInfo('") && call.endsWith("')"));
        // Strips the prefix and the trailing "')" to leave the array.
        JSONArray apps = new JSONArray(call.substring("javascript:schemeInfo('".length(), call.length() - 2));
        // Flags are the strings "true" and "false", not JSON booleans.
        assertEquals("true", apps.getJSONObject(0).getString("flag"));
        assertEquals("false", apps.getJSONObject(1).getString("flag"));
    }

    @Test
    public void msgScreenLoginTellsPageAndHost() throws Exception {
        String[] token = new String[1];
        // Captures the token the SDK hands to the host after a login; the array lets the listener
        // write to a local.
        EldeVanUnionLib.getInstance().registerUserTokenListener(new OnUserTokenListener() {
            @Override
            public void onUserToken(String t) {
                token[0] = t;
            }
        });
        UnionMsgWebViewActivity msg = openMsgScreen(host());
        Dialog login = logIn(msg, "zhangsan", "zs123456");
        // The login request goes to the server on another thread, so the test waits while running
        // the main looper.
        UnionTestSupport.await(() -> token[0] != null);
        // The server maps each issued token to its user id; this account is user 10001.
        assertEquals("10001", server.tokens.get(token[0]));
        assertFalse(login.isShowing());
        String call = shadowOf(webView(msg)).getLastEvaluatedJavascript();
        assertTrue(call, call.startsWith("javascript:onLoginCallback("));
        // Parses the JSON between the first "(" and the closing ")"; the page must receive a
        // non-empty userId.
        assertFalse(new JSONObject(call.substring(call.indexOf('(') + 1, call.length() - 1)).getString("userId").isEmpty());
    }

    @Test
    public void privacyDialogLinkOpensAgreementScreen() {
        // Drops the stored consent of user 10002, the account used below, so after login the SDK
        // asks again with PrivacyAgreementDialog.
        server.consents.remove("10002");
        UnionMsgWebViewActivity msg = openMsgScreen(host());
        logIn(msg, "ouyang", "oy123456");
        UnionTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof PrivacyAgreementDialog);
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // Clicks only the clickable span that covers the privacy-policy title; any other link in
        // the text is left alone.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if ("《隐私政策》".equals(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())) {
                link.onClick(content);
            }
        }
        Intent intent = nextStarted();
        assertEquals(UnionAgreementWebActivity.class.getName(), intent.getComponent().getClassName());
        // Building the screen from the captured intent is what makes it load its page; doc=privacy
        // picks the policy document.
        Activity agreement = Robolectric.buildActivity(UnionAgreementWebActivity.class, intent).setup().get();
        Uri page = Uri.parse(shadowOf(webView(agreement)).getLastLoadedUrl());
        assertEquals("/files/terms.html", page.getPath());
        assertEquals("privacy", page.getQueryParameter("doc"));
    }

    @Test
    public void aiScreenSendsQueryDetailOnceLoadedAndSharesItsShareUrl() throws Exception {
        MainActivity host = host();
        // With no listener given for this share type, the right menu button below is expected to
        // start the system chooser itself.
        EldeVanUnionLib.getInstance().registerShareListener(EldeVanUnionLib.SHARE_TYPE_ORIGINAL, null);
        UnionUserInfo user = new UnionUserInfo();
        user.setGender("1");
        user.setBirthDate("1990-03-15");
        user.setUserToken("ai-token");
        String page = base + "/files/ai.html";
        String share = base + "/files/ai.html?share=1";
        WebActivityLauncher.startAiWeb(host, "AI 评测", page, "测测您的保障缺口", share, base + "/files/share.png", user);
        UnionAIWebViewActivity ai = Robolectric.buildActivity(UnionAIWebViewActivity.class, nextStarted()).setup().get();
        WebView web = webView(ai);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // Nothing is sent before the page finishes loading, so a queryDetail sent too early would
        // fail here.
        assertNull(shadowOf(web).getLastEvaluatedJavascript());

        // Robolectric's WebView loads nothing, so the test fires onPageFinished by hand to stand
        // for the page finishing its load.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        String call = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(call, call.startsWith("javascript:queryDetail(") && call.endsWith(")"));
        // The payload is the JSON object between "javascript:queryDetail(" and the final ")".
        JSONObject detail = new JSONObject(call.substring("javascript:queryDetail(".length(), call.length() - 1));
        assertEquals("AI 评测", detail.getString("title"));
        // "shop" is the host app's key, the same value sent as fromAppKey and from_app_key in the
        // other tests.
        assertEquals("shop", detail.getString("appKey"));
        assertEquals("1", detail.getString("gender"));
        assertEquals("ai-token", detail.getString("userToken"));

        ai.findViewById(R.id.iv_right_menu).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's inner intent carries the share URL, not the page URL that was loaded.
        assertEquals(share, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ssoFallbackOpensSimpleScreenWithSignedUrl() {
        // This host token should appear as user_token and in the sign of the fallback URL.
        MainApplication.globalUserToken = "host-token-zhangsan";
        UnionMsgWebViewActivity msg = openMsgScreen(host());
        // ifSso 0 with no urlScheme, so the SDK goes straight to the fallback page, with the
        // signed query added to it.
        js(msg, "startApp", "{\"ifSso\":0,\"appKey\":\"ssoapp\",\"pageTitle\":\"联盟通\","
                + "\"browserFallbackUrl\":\"" + base + "/files/h5.html?m=sso\"}");
        idle();
        Intent intent = nextStarted();
        assertEquals(UnionSimpleWebViewActivity.class.getName(), intent.getComponent().getClassName());
        Activity simple = Robolectric.buildActivity(UnionSimpleWebViewActivity.class, intent).setup().get();
        Uri url = Uri.parse(shadowOf(webView(simple)).getLastLoadedUrl());
        assertEquals("sso", url.getQueryParameter("m"));
        assertEquals("host-token-zhangsan", url.getQueryParameter("user_token"));
        assertEquals("shop", url.getQueryParameter("from_app_key"));
        // Same formula as the app route, now with the token filled: md5("host-token-zhangsan" +
        // "shop" + timestamp + "ssoapp").
        assertEquals(md5("host-token-zhangsan" + "shop" + url.getQueryParameter("timestamp") + "ssoapp"),
                url.getQueryParameter("sign_code"));
        // The simple screen adds no bridge, so a page it shows cannot call into the SDK.
        assertNull(shadowOf(webView(simple)).getJavascriptInterface("android"));
    }

    @Test
    public void previewScreenLoadsForTheUserHearsLoginAndReportsUnreadCount() {
        MainActivity host = host();
        // The preview URL gets this id encrypted as its userId parameter.
        EldeVanUnionLib.getInstance().setUserId("10001");
        Intent intent = new Intent(host, UnionPreviewWebViewActivity.class).putExtra("pageUrl", base + "/files/h5.html?m=preview");
        UnionPreviewWebViewActivity preview = Robolectric.buildActivity(UnionPreviewWebViewActivity.class, intent).setup().get();
        Uri url = Uri.parse(shadowOf(webView(preview)).getLastLoadedUrl());
        assertEquals("preview", url.getQueryParameter("m"));
        // Decrypting with the same key and IV must give back the id that was set.
        assertEquals("10001", AesZeroPadCipher.decrypt(url.getQueryParameter("userId"), "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER"));

        // A user set while the screen is open is passed on to its page as onLoginCallback.
        EldeVanUnionLib.getInstance().setUserInfo("{\"userId\":\"10002\",\"userName\":\"欧阳梅\"}");
        idle();
        String call = shadowOf(webView(preview)).getLastEvaluatedJavascript();
        assertTrue(call, call.startsWith("javascript:onLoginCallback("));

        // toHome carries unread counts just as goBack does: the host badge shows and the preview
        // closes.
        js(preview, "toHome", "{\"Person\":1,\"System\":0}");
        idle();
        assertEquals(View.VISIBLE, host.findViewById(R.id.view_unread_flag).getVisibility());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void bridgeAnswersTheUnionsOwnPagesOnly() {
        MainActivity host = host();
        UnionMsgWebViewActivity msg = openMsgScreen(host);
        WebViewClient client = shadowOf(webView(msg)).getWebViewClient();
        String outside = "https://www.example.com/news.html";
        // false lets the WebView load the outside page itself rather than the SDK taking it over.
        assertFalse(client.shouldOverrideUrlLoading(webView(msg), outside));
        // The screen records the page that started loading; while that page is outside base,
        // bridge calls are ignored.
        client.onPageStarted(webView(msg), outside, null);
        js(msg, "goBack", "{}");
        assertFalse(msg.isFinishing());
        // Back on a page under base, the same goBack call is honoured and the screen finishes.
        client.onPageStarted(webView(msg), base + "/files/msgcenter.html", null);
        js(msg, "goBack", "{}");
        assertTrue(msg.isFinishing());

        WebView h5 = webView(openH5Screen(host));
        // On the H5 screen too, a queryScheme from an outside page gets no answer, so no
        // JavaScript is evaluated.
        shadowOf(h5).getWebViewClient().onPageStarted(h5, outside, null);
        ((CommonWebViewActivity.WebViewCommand) shadowOf(h5).getJavascriptInterface("android"))
                .haiyiJSCallNativeHandler("queryScheme", "[{\"androidPackageName\":\"com.example.partner\"}]");
        assertNull(shadowOf(h5).getLastEvaluatedJavascript());
    }

    @Test
    public void intentLinkFallsBackToWebPagesOnly() {
        MainActivity host = host();
        // intent: link whose browser_fallback_url is filled in by String.format, after Uri.encode.
        String link = "intent://home#Intent;scheme=partner;S.browser_fallback_url=%s;end";
        String fallback = base + "/files/h5.html?m=partner";
        for (Activity screen : new Activity[] {openMsgScreen(host), openH5Screen(host)}) {
            WebView web = webView(screen);
            String page = shadowOf(web).getLastLoadedUrl();
            // A file: fallback is refused: the screen's last loaded URL stays the page it opened
            // on.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, String.format(link, Uri.encode("file:///sdcard/Download/partner.html")));
            assertEquals(page, shadowOf(web).getLastLoadedUrl());
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, String.format(link, Uri.encode(fallback)));
            // A fallback on the test server is loaded in the same WebView. Both screens are held
            // to this.
            assertEquals(fallback, shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void securePagesLoadNoPlainHttpContent() {
        MainActivity host = host();
        // Both kinds of screen are checked, each on a fresh host.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(openMsgScreen(host)).getSettings().getMixedContentMode());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(openH5Screen(host)).getSettings().getMixedContentMode());
    }

    /** The app's own start: MainActivity with the union view over its window. */
    static MainActivity host() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops any starts made while MainActivity set itself up, so nextStarted returns only what
        // the test triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return host;
    }

    /** The message centre as the panel opens it. */
    static UnionMsgWebViewActivity openMsgScreen(Activity host) {
        WebActivityLauncher.startMsgWeb(host, "0", base + "/files/msgcenter.html");
        // The launcher only starts an intent; the screen is built here from that captured intent.
        return Robolectric.buildActivity(UnionMsgWebViewActivity.class, nextStarted()).setup().get();
    }

    /** A partner's H5 module screen on its page. */
    static CommonWebViewActivity openH5Screen(Activity host) {
        Intent intent = new Intent(host, CommonWebViewActivity.class).putExtra("pageUrl", base + "/files/h5.html?m=mall");
        return Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
    }

    /** The page calls the bridge object the screen added to its WebView. */
    static void js(Activity screen, String method, String param) {
        // "android" is the name the screens register their bridge under. The cast fits the union
        // screens; the H5 screen's bridge is cast to CommonWebViewActivity.WebViewCommand at its
        // own call.
        Object bridge = shadowOf(webView(screen)).getJavascriptInterface("android");
        ((UnionBaseWebViewActivity.WebViewCommand) bridge).haiyiJSCallNativeHandler(method, param);
    }

    static Intent nextStarted() {
        // Pops the oldest start not yet read, or gives null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void idle() {
        // Runs the tasks due now, without moving the clock, unlike UnionViewHost.settle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebView webView(Activity screen) {
        // The first WebView in a depth-first walk of the window's views.
        return find(screen.getWindow().getDecorView(), WebView.class);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Pre-order search: a view of the type is returned before any of its children are looked
        // at.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof check in the loop condition makes a leaf view end the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        // No match anywhere under this view.
        return null;
    }

    /** The page asks for a login; the user signs in with name and password in the SDK's dialog. */
    private static Dialog logIn(Activity screen, String name, String password) {
        // An empty param is enough for the page's login request; the newest dialog must then be
        // the SDK's login dialog.
        js(screen, "toLogin", "");
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof UnionLoginDialog);
        ((EditText) login.findViewById(R.id.et_user_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Only starts the login; the answer comes back later, so callers wait for a token, a
        // dialog or a callback.
        login.findViewById(R.id.tv_user_name_login).performClick();
        return login;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // %032x keeps leading zeros that BigInteger drops, giving 32 lower-case hex digits: a
            // digest starting 0x0a gives "0a...", not "a...".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the host registers with the SDK lives on in its singleton: each test puts it back as it found it. */
    static final class HostState {
        private final EldeVanUnionLib lib = EldeVanUnionLib.getInstance();
        private final EldeVanUnionListener listener = lib.getUnionListener();
        private final OnLoginListener loginListener = lib.getLoginListener();
        private final OnUserTokenListener tokenListener = lib.getUserTokenListener();
        private final EldeVanUnionShareListener shareListener = lib.getUnionShareListener();
        private final int shareType = lib.getShareType();
        private final String authoritiesPrefix = com.eldevan.appunionlib.utils.UnionUtils.getApplicationId();

        void restore() {
            lib.registerListener(listener);
            lib.registerLoginListener(loginListener);
            lib.registerUserTokenListener(tokenListener);
            // The share type and its listener are registered together, so the saved pair goes back
            // as one.
            lib.registerShareListener(shareType, shareListener);
            lib.setAuthoritiesPrefix(authoritiesPrefix);
            // Reset to "" rather than to a saved value.
            MainApplication.globalUserToken = "";
            // Ends any session a test opened: the SDK keeps it in static state. The idle runs
            // whatever work this posts.
            lib.logout();
            idle();
        }
    }
}
