/*
 * Tests the panel's content in the shop's MainActivity against the shared test server. It covers
 * partner app tiles that download, install and open with signed extras, H5 module tiles and their
 * grid sizes, the hot activity slots, the trending pager and three questionnaire types. openPanel
 * builds the activity, taps the logo and waits for the panel's lists. The controller it keeps is
 * destroyed in tearDown, which also resets the server's file delay and the host token. Timers run
 * only after showWindow, and repeated taps need nextTap to get past the SDK's tap guard. Results
 * come from Robolectric's started-activity queue, the latest dialog and the answers the server
 * recorded.
 */
package com.eldevan.appunionlib;

import static com.eldevan.appunionlib.UnionWebScreensTest.find;
import static com.eldevan.appunionlib.UnionWebScreensTest.md5;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.alnerel.shop.MainActivity;
import com.alnerel.shop.MainApplication;
import com.eldevan.appunionlib.activity.UnionMsgWebViewActivity;
import com.eldevan.appunionlib.bean.KeyValuePair;
import com.eldevan.appunionlib.http.ResultCallback;
import com.eldevan.appunionlib.request.UnionRequests;
import com.eldevan.appunionlib.utils.DownloadFiles;
import com.eldevan.appunionlib.utils.DownloadManager;
import com.eldevan.appunionlib.utils.LoadingDialog;
import com.eldevan.appunionlib.views.EldeVanUnionView;
import com.eldevan.appunionlib.views.app.UnionAppView;

import java.io.File;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import unionserver.UnionServer;

/** The panel's partner apps, H5 modules, hot activities, trending pager and questionnaires. */
@RunWith(RobolectricTestRunner.class)
public class UnionPanelItemsTest {

    /**
     * Shared by the class; the tests edit its fileDelayMs and data and read its answers.
     */
    private static UnionServer server;
    /**
     * Set by openPanel, so tearDown can destroy the activity it built.
     */
    private ActivityController<MainActivity> controller;
    private EldeVanUnionView unionView;

    @BeforeClass
    public static void startServer() {
        server = UnionTestSupport.server();
    }

    @After
    public void tearDown() {
        // Resets what tests change, so later tests get instant file responses and no host token.
        server.fileDelayMs = 0;
        MainApplication.globalUserToken = "";
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    // Download with progress, cancel, download again and install through the FileProvider
    @Test
    public void partnerApkDownloadsWithProgressCancelsAndInstalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With storage permissions granted, the download proceeds without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        File downloads = mountSdcard();
        // Partner tiles carry their package name as tag.
        UnionAppView tile = openPanel().findViewById(R.id.gv_app_group).findViewWithTag("com.example.partner");

        // A 300 ms delay on file responses keeps the download running long enough to see progress
        // under 100 and to cancel it.
        server.fileDelayMs = 300;
        tile.performClick();
        // For an app that is not installed, the first tap shows the download view rather than
        // starting a download.
        assertEquals(View.VISIBLE, tile.llDownloadView.getVisibility());
        tile.llDownloadView.performClick();
        UnionTestSupport.await(() -> tile.viewLayer.getProgress() > 0);
        assertTrue(tile.viewLayer.getProgress() < 100);
        assertEquals(View.VISIBLE, tile.ivDownloaderCancel.getVisibility());
        // While it downloads, the tile takes no taps.
        assertFalse(tile.isClickable());

        tile.viewLayer.performClick();
        // Tapping the progress layer cancels; progress -1 means no download is running, and the
        // tile becomes clickable again.
        UnionTestSupport.await(() -> tile.viewLayer.getProgress() == -1 && tile.isClickable());
        assertEquals("下载取消", toastText());
        assertEquals(View.GONE, tile.ivDownloaderCancel.getVisibility());
        // A cancelled download leaves no partial file in Download.
        assertEquals(0, downloads.list().length);

        server.fileDelayMs = 0;
        tile.performClick();
        tile.llDownloadView.performClick();
        // This time the download runs to the end and starts the installer.
        UnionTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("下载成功", toastText());
        File[] saved = downloads.listFiles();
        assertEquals(1, saved.length);
        // The saved file is a real APK of the partner package.
        assertEquals("com.example.partner", app.getPackageManager().getPackageArchiveInfo(saved[0].getPath(), 0).packageName);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The content URI's authority is the app's package followed by ".eldevan.unionlib", and
        // read permission is granted so the installer can open the file.
        assertEquals("com.alnerel.shop.eldevan.unionlib", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The path puts the saved file under the provider's "download" root.
        assertEquals("/download/" + saved[0].getName(), install.getData().getPath());
    }

    // A second call for the same address starts no second download; the screen gets start, progress and end
    // once each and in order, even when it takes them only after the download is done
    @Test
    public void downloadRunsOnceAndReportsEachStepInOrder() throws Exception {
        mountSdcard();
        String url = server.baseUrl() + "/files/partner.apk";
        // The file the download will write, known before it starts.
        File apk = DownloadFiles.getApkFile(url);
        List<String> steps = new CopyOnWriteArrayList<>();
        // Written out in full because this listener ResultCallback is a different type from the
        // imported http ResultCallback.
        com.eldevan.appunionlib.listener.ResultCallback callback = new com.eldevan.appunionlib.listener.ResultCallback() {
            public void onStart() {
                steps.add("start");
            }

            public void onProgress(int progress) {
                steps.add("progress " + progress);
            }

            public void onSuccess(String localPath) {
                steps.add("success " + localPath);
            }

            public void onError(String e) {
                steps.add("error " + e);
            }
        };
        DownloadManager.getInstance().download(url, callback);
        // Second call with the same URL and callback while the first is still running.
        DownloadManager.getInstance().download(url, callback);
        // Waits up to about five seconds of real time for the file, because the download runs on
        // another thread.
        for (int i = 0; i < 250 && !apk.exists(); i++) {
            Thread.sleep(20);
        }
        // Leaves time for steps posted after the file appears to arrive.
        Thread.sleep(200);
        UnionTestSupport.await(() -> steps.size() > 2 && steps.get(steps.size() - 1).startsWith("success"));
        assertEquals("start", steps.get(0));
        // "progress 100" must come directly before the success step.
        assertEquals("progress 100", steps.get(steps.size() - 2));
        assertEquals("success " + apk.getAbsolutePath(), steps.get(steps.size() - 1));
        // Start and success each appear once, so the second call started no second download.
        assertEquals(1, steps.stream().filter(step -> step.equals("start")).count());
        assertEquals(1, steps.stream().filter(step -> step.startsWith("success")).count());
    }

    // The install broadcast refreshes the tile; the installed app opens with signed SSO extras
    @Test
    public void installedPartnerAppRefreshesOnBroadcastAndOpensSigned() {
        Application app = RuntimeEnvironment.getApplication();
        UnionAppView tile = openPanel().findViewById(R.id.gv_app_group).findViewWithTag("com.example.partner");
        // The layer shows because the partner app is not installed yet.
        assertEquals(View.VISIBLE, tile.viewLayer.getVisibility());

        installPartner(app);
        // The package-added broadcast that the tile listens for.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.partner")));
        UnionTestSupport.await(() -> tile.viewLayer.getVisibility() == View.GONE);

        tile.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.partner", "com.example.partner.MainActivity"), open.getComponent());
        String timestamp = open.getStringExtra("timestamp");
        // With no host token, the token extra is empty.
        assertEquals("", open.getStringExtra("userToken"));
        assertEquals("shop", open.getStringExtra("fromAppKey"));
        // signCode is the MD5 of token, source app key, timestamp and target app key joined with
        // no separator. The token is empty here, hence the leading "".
        assertEquals(md5("" + "shop" + timestamp + "partner"), open.getStringExtra("signCode"));
    }

    // IfSso 1 opens the signed page at once; ifSso 0 asks the host for its token first
    @Test
    public void h5ModulesOpenSignedPageDirectlyOrWithHostToken() {
        Application app = RuntimeEnvironment.getApplication();
        ViewGroup modules = openPanel().findViewById(R.id.gv_html_group);

        childWithText(modules, "保险商城").performClick();
        // The started intent is for CommonWebViewActivity; building that activity shows the URL it
        // loads.
        Uri direct = Uri.parse(loadedUrl(shadowOf(app).getNextStartedActivity()));
        assertEquals("/files/h5.html", direct.getPath());
        assertEquals("mall", direct.getQueryParameter("m"));
        // A page opened with ifSso 1 carries no user_token parameter.
        assertNull(direct.getQueryParameter("user_token"));
        assertEquals("shop", direct.getQueryParameter("from_app_key"));
        assertEquals(md5("" + "shop" + direct.getQueryParameter("timestamp") + "mall"), direct.getQueryParameter("sign_code"));

        // The host token the SDK asks for when a module has ifSso 0.
        MainApplication.globalUserToken = "host-token-zhangsan";
        childWithText(modules, "健康服务").performClick();
        // The page starts only after the token arrives, so the test waits for it.
        UnionTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Uri sso = Uri.parse(loadedUrl(shadowOf(app).getNextStartedActivity()));
        assertEquals("health", sso.getQueryParameter("m"));
        assertEquals("host-token-zhangsan", sso.getQueryParameter("user_token"));
        assertEquals(md5("host-token-zhangsan" + "shop" + sso.getQueryParameter("timestamp") + "health"),
                sso.getQueryParameter("sign_code"));
        // The dialog shown while the SDK waits for the token is closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Inside the group's padding, a square module takes one of four cells in a row and a long module two
    @Test
    public void h5ModulesFillTheirGridCellsInsideThePadding() {
        ViewGroup modules = openPanel().findViewById(R.id.gv_html_group);
        // The gap between columns, taken from the dimension resource.
        int spacing = modules.getResources().getDimensionPixelSize(R.dimen.unionlib_recommend_view_space);
        // 20 pixels of padding on each side take 40 of the 1000 measured pixels.
        modules.setPadding(20, 0, 20, 0);
        modules.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // Four cells and three gaps fill the rest: with a spacing of 10 that is (1000 - 40 - 30) /
        // 4 = 232.5, cut to 232.
        int cell = (int) ((1000 - 40 - spacing * 3) / 4.0f);
        // The first module is a long one, two cells plus the gap between them; the second is
        // square.
        assertEquals(cell * 2 + spacing, modules.getChildAt(0).getMeasuredWidth());
        assertEquals(cell, modules.getChildAt(1).getMeasuredWidth());
        assertEquals(cell, modules.getChildAt(1).getMeasuredHeight());
    }

    // Five activities: four slots rotate on the timer, the fifth shows when expanded, "more" opens the centre
    @Test
    public void hotActivitiesRotateExpandCollapseAndOpenCentre() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Must run before the data is edited below, so the change dates the SDK keeps come from
        // the unedited data.
        primeChangeDates();
        JSONArray activities = server.data.getJSONObject("apps").getJSONObject("shop")
                .getJSONObject("otherConf").getJSONArray("activity");
        // Adds a fifth activity, id 306, to the server's data for this panel.
        activities.put(new JSONObject("{\"activityId\": 306, \"activityTitle\": \"五一出行\", \"ifSso\": 1, \"appKey\": \"mall\","
                + " \"activityIcon\": \"{base}/files/act1.png\", \"activityUrl\": \"{base}/files/activity.html?id=306\"}"));
        View hot;
        try {
            hot = openPanel().findViewById(R.id.rl_activity);
        } finally {
            // Taken out again once the panel has its data, even on failure, so other tests see the
            // server's data as before.
            activities.remove(activities.length() - 1);
        }
        // The rotation timer runs only in a visible window.
        showWindow();
        ViewAnimator slot1 = hot.findViewById(R.id.switcher_act1);
        ViewAnimator slot4 = hot.findViewById(R.id.switcher_act4);
        TextView expand = hot.findViewById(R.id.tv_expanding);
        ViewGroup expanded = hot.findViewById(R.id.vg_act_expand);
        assertEquals("展开", expand.getText().toString());
        slot1.performClick();
        // Before any rotation, slot one opens activity 301.
        assertEquals("id=301", Uri.parse(shadowOf(app).getNextStartedActivity().getStringExtra("pageUrl")).getQuery());

        // The first rotation switches slot one to its second child.
        UnionTestSupport.await(() -> slot1.getDisplayedChild() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two more simulated seconds and slot four has rotated as well.
        assertEquals(1, slot4.getDisplayedChild());
        slot1.performClick();
        // After the rotation, slot one opens activity 306.
        assertEquals("id=306", Uri.parse(shadowOf(app).getNextStartedActivity().getStringExtra("pageUrl")).getQuery());

        expand.performClick();
        assertEquals("收起", expand.getText().toString());
        // Expanding adds one view to the expanded group, and it opens activity 304.
        assertEquals(1, expanded.getChildCount());
        expanded.getChildAt(0).performClick();
        assertEquals("id=304", Uri.parse(shadowOf(app).getNextStartedActivity().getStringExtra("pageUrl")).getQuery());
        // Waits out the tap guard so the collapse tap is not ignored.
        nextTap();
        expand.performClick();
        assertEquals("展开", expand.getText().toString());
        assertEquals(0, expanded.getChildCount());

        nextTap();
        hot.findViewById(R.id.tv_act_more).performClick();
        Intent centre = shadowOf(app).getNextStartedActivity();
        assertEquals(UnionMsgWebViewActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/files/actcenter.html", centre.getStringExtra("pageUrl"));
        // The hot activities' "more" opens the centre with menuTab "0"; the trending "more" below
        // passes "1".
        assertEquals("0", centre.getStringExtra("menuTab"));
    }

    // The pager turns a page on its timer, the page opens its target, "more" opens the centre
    @Test
    public void faddishPagerPagesOnOpensItemAndMore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        View group = openPanel().findViewById(R.id.rl_faddish_group);
        showWindow();
        ViewPager pager = group.findViewById(R.id.faddish_view_pager);
        // First page title, taken from the test server's data.
        assertEquals("爆款意外险", currentPageTitle(pager));

        // Six simulated seconds cover one timed page turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("家庭体检", currentPageTitle(pager));

        MainApplication.globalUserToken = "host-token-ouyang";
        // Pages are tagged with their position, so the current item's tag finds the page on
        // screen.
        pager.findViewWithTag(pager.getCurrentItem()).performClick();
        UnionTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent target = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/files/activity.html?id=402", target.getStringExtra("pageUrl"));
        // The target page receives the host's token as an extra.
        assertEquals("host-token-ouyang", target.getStringExtra("userToken"));

        nextTap();
        group.findViewById(R.id.tv_faddish_more).performClick();
        Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals(UnionMsgWebViewActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/files/actcenter.html", more.getStringExtra("pageUrl"));
        assertEquals("1", more.getStringExtra("menuTab"));
    }

    // A score, a "not satisfied" idea and a free text reach the server; an empty required text is refused
    @Test
    public void questionnairesSubmitEachTypeAndRefuseEmptyText() throws Exception {
        ViewGroup feedback = openPanel().findViewById(R.id.ll_feedback);
        // The server's data holds three questionnaires.
        assertEquals(3, feedback.getChildCount());

        nextTap();
        childWithText(feedback, "服务评分").performClick();
        Dialog score = ShadowDialog.getLatestDialog();
        ((ViewGroup) score.findViewById(R.id.ll_scoring_button_group)).getChildAt(7).performClick();
        // The eighth scoring button (index 7) was tapped, so the star value sent is 8.
        score.findViewById(R.id.tv_submit).performClick();
        assertEquals(8, answerTo(501).getInt("star"));

        nextTap();
        childWithText(feedback, "推荐意愿").performClick();
        Dialog idea = ShadowDialog.getLatestDialog();
        idea.findViewById(R.id.tv_not_satisfied).performClick();
        idea.findViewById(R.id.tv_submit).performClick();
        // "Not satisfied" without a reason is refused.
        assertRefused(idea);
        ((EditText) idea.findViewById(R.id.et_evaluation_txt)).setText("保费偏高");
        idea.findViewById(R.id.tv_submit).performClick();
        JSONObject ideaAnswer = answerTo(502);
        // "Not satisfied" is sent as isRecommend 0, with the typed text as remarks.
        assertEquals(0, ideaAnswer.getInt("isRecommend"));
        assertEquals("保费偏高", ideaAnswer.getString("remarks"));

        nextTap();
        childWithText(feedback, "意见反馈").performClick();
        Dialog text = ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(R.id.et_evaluation_txt)).setText("   ");
        // Whitespace alone counts as empty.
        text.findViewById(R.id.tv_submit).performClick();
        assertRefused(text);
        ((EditText) text.findViewById(R.id.et_evaluation_txt)).setText("希望增加少儿险");
        text.findViewById(R.id.tv_submit).performClick();
        assertEquals("希望增加少儿险", answerTo(503).getString("remarks"));
        // All three answers share the same uniqueId.
        assertEquals(3, server.answers.stream().filter(a -> a.optString("uniqueId").equals(ideaAnswer.optString("uniqueId"))).count());
    }

    /** A device's public Download/ folder lies in its external storage (Robolectric keeps the two apart). */
    private static File mountSdcard() throws Exception {
        // A fresh temporary directory on each call, so Download starts empty.
        Path sdcard = RuntimeEnvironment.getTempDirectory().create("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        // External storage and its public directory point to the same folder, so Download lies
        // inside external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /** Starts the app's MainActivity, taps the union logo and waits for the panel's server data. */
    private EldeVanUnionView openPanel() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Searches the activity's whole window for the union view.
        unionView = find(controller.get().getWindow().getDecorView(), EldeVanUnionView.class);
        View logo = unionView.findViewById(R.id.unionlib_rl_start);
        UnionTestSupport.await(() -> logo.getVisibility() == View.VISIBLE);
        logo.performClick();
        // One simulated second for the panel's opening animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup apps = unionView.findViewById(R.id.gv_app_group);
        ViewGroup feedback = unionView.findViewById(R.id.ll_feedback);
        // The panel is ready once both the app grid and the feedback list have children built from
        // server data.
        UnionTestSupport.await(() -> apps.getChildCount() > 0 && feedback.getChildCount() > 0);
        return unionView;
    }

    /**
     * The window manager's part, which Robolectric leaves out: the activity's window becomes visible, as the
     * panel's timers require. The panel's scroll bar goes off: under Robolectric's legacy graphics its fade
     * never ends and the window would redraw for ever.
     */
    private void showWindow() {
        unionView.findViewById(R.id.unlib_scrollview).setVerticalScrollBarEnabled(false);
        // Tells the view root that the app is visible, the step Robolectric does not take on its
        // own.
        unionView.getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, unionView.getWindowVisibility());
    }

    // The SDK keeps the first change dates it gets for the whole process: take them before the data is changed
    private static void primeChangeDates() {
        // Either outcome ends the wait; all that matters is that the SDK has fetched the dates
        // once.
        AtomicBoolean done = new AtomicBoolean();
        UnionRequests.checkChangeDates(new ResultCallback<KeyValuePair>() {
            @Override
            public void onSuccess(KeyValuePair pair) {
                done.set(true);
            }

            @Override
            public void onFailure(int code, String msg) {
                done.set(true);
            }
        });
        UnionTestSupport.await(done::get);
    }

    private static void installPartner(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.partner";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Registers the package as installed with the shadow package manager.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(info.packageName, "com.example.partner.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter makes this activity the package's launch activity.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
    }

    // Lets the SDK's toast time out and waits out its 800 ms guard against rapid taps (wall-clock time)
    private static void nextTap() throws InterruptedException {
        // Three simulated seconds let the toast time out; the real 850 ms sleep then passes the
        // 800 ms guard, which counts wall-clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(850);
    }

    /** The URL the partner page loads when CommonWebViewActivity starts with the given intent. */
    private static String loadedUrl(Intent intent) {
        assertEquals(CommonWebViewActivity.class.getName(), intent.getComponent().getClassName());
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        // The WebView shadow records the last URL passed to loadUrl.
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static void assertRefused(Dialog dialog) {
        int before = server.answers.size();
        // Runs pending main-thread work, so any toast or request caused by the tap has already
        // happened.
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog must be a showing toast with empty text, the questionnaire must still
        // be open, and no answer may reach the server.
        assertEquals("", toastText());
        assertTrue(dialog.isShowing());
        assertEquals(before, server.answers.size());
    }

    /** The answer the server kept, once the SDK has had its reply (its toast's timer then starts in time). */
    private static JSONObject answerTo(int questionId) {
        JSONObject[] found = new JSONObject[1];
        UnionTestSupport.await(() -> {
            for (JSONObject a : server.answers) {
                // If several answers carry the id, the last one in the list wins.
                if (a.optInt("questionId") == questionId) {
                    found[0] = a;
                }
            }
            Dialog latest = ShadowDialog.getLatestDialog();
            // Also waits until no LoadingDialog is showing, which means the SDK has handled the
            // server's reply.
            return found[0] != null && !(latest instanceof LoadingDialog && latest.isShowing());
        });
        return found[0];
    }

    /** Text of the SDK's toast, shown as a dialog over the activity. */
    private static String toastText() {
        Dialog toast = ShadowDialog.getLatestDialog();
        TextView text = toast.findViewById(R.id.tv_toast);
        // Fails when the latest dialog is not the SDK's toast.
        assertNotNull("no toast", text);
        assertTrue(toast.isShowing());
        return text.getText().toString();
    }

    private static String currentPageTitle(ViewPager pager) {
        // The title of the page whose tag is the current position.
        return ((TextView) pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.tv_title)).getText().toString();
    }

    /** The direct child of the group that shows the text. */
    private static View childWithText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            ArrayList<View> hits = new ArrayList<>();
            // Searches the child and all its descendants for the text.
            child.findViewsWithText(hits, text, View.FIND_VIEWS_WITH_TEXT);
            if (!hits.isEmpty()) {
                return child;
            }
        }
        // Fails the test when no child shows the text.
        throw new AssertionError("no item shows " + text);
    }
}
