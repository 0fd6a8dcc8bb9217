/*
 * Tests of page sharing and of the call and error logs that the start config allows. They reuse
 * UnionWebScreensTest's helpers to open screens, run page JS calls and read the next started
 * activity. A HostState snapshot taken before each test is restored after it, and the lib is first
 * set up again with "shop", because the log test switches it to "nolog". Log checks read the
 * callLogs and errorLogs lists that the shared server collects.
 */
package com.eldevan.appunionlib;

import static com.eldevan.appunionlib.UnionWebScreensTest.host;
import static com.eldevan.appunionlib.UnionWebScreensTest.idle;
import static com.eldevan.appunionlib.UnionWebScreensTest.js;
import static com.eldevan.appunionlib.UnionWebScreensTest.nextStarted;
import static com.eldevan.appunionlib.UnionWebScreensTest.openMsgScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alnerel.shop.MainActivity;
import com.eldevan.appunionlib.activity.UnionMsgWebViewActivity;
import com.eldevan.appunionlib.listener.EldeVanUnionShareListener;
import com.eldevan.appunionlib.utils.UnionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unionserver.UnionServer;

/** Sharing a page and the call and error logs the start config allows. */
@RunWith(RobolectricTestRunner.class)
public class UnionShareAndLogTest {

    private static UnionServer server;
    /**
     * A fresh snapshot for each test, restored in restoreHostState.
     */
    private UnionWebScreensTest.HostState hostState;

    @BeforeClass
    public static void startServer() {
        server = UnionTestSupport.server();
    }

    @Before
    public void keepHostState() {
        hostState = new UnionWebScreensTest.HostState();
    }

    @After
    public void restoreHostState() {
        EldeVanUnionLib.getInstance().initUnionInfo(RuntimeEnvironment.getApplication(), "shop");
        hostState.restore();
    }

    @Test
    public void pageShareGoesToHostListenerOrSystemChooser() {
        UnionMsgWebViewActivity msg = openMsgScreen(host());
        List<String> shared = new ArrayList<>();
        // The listener records its four arguments in the order it gets them.
        EldeVanUnionShareListener listener = new EldeVanUnionShareListener() {
            @Override
            public void share(Context context, String a, String b, String c, String d) {
                shared.addAll(Arrays.asList(a, b, c, d));
            }
        };
        String url = server.baseUrl() + "/files/activity.html?id=301";
        String icon = server.baseUrl() + "/files/act1.png";
        // The JSON handed to the page's toshare call: url, title, subtitle and icon.
        String page = "{\"url\":\"" + url + "\",\"title\":\"新春特惠\",\"subtitle\":\"保费九折\",\"icon\":\"" + icon + "\"}";

        // Under the custom type the listener gets url, title, subtitle and icon in that order, and
        // no activity is started.
        EldeVanUnionLib.getInstance().registerShareListener(EldeVanUnionLib.SHARE_TYPE_CUSTOM, listener);
        js(msg, "toshare", page);
        assertEquals(Arrays.asList(url, "新春特惠", "保费九折", icon), shared);
        assertNull(nextStarted());

        // Under the original type the system chooser opens, with the url as the EXTRA_TEXT of the
        // wrapped intent. The listener is not called again, so shared still holds four entries.
        EldeVanUnionLib.getInstance().registerShareListener(EldeVanUnionLib.SHARE_TYPE_ORIGINAL, listener);
        js(msg, "toshare", page);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(4, shared.size());
    }

    @Test
    public void callAndErrorLogsFollowTheStartConfig() throws Exception {
        // "nolog" forbids both: a tap on the logo and a reported error post nothing
        EldeVanUnionLib.getInstance().initUnionInfo(RuntimeEnvironment.getApplication(), "nolog");
        tapLogoOnceStarted(host());
        UnionUtils.reportError(new IllegalStateException("nolog error"));
        // Nothing should arrive, so there is no condition to wait on. A fixed pause and then idle
        // give any stray post time to be recorded.
        Thread.sleep(500);
        idle();
        assertFalse(logged(server.callLogs, "nolog"));
        assertFalse(logged(server.errorLogs, "nolog"));

        // "shop" allows both
        EldeVanUnionLib.getInstance().initUnionInfo(RuntimeEnvironment.getApplication(), "shop");
        // Only call logs recorded after this size are inspected by logTypes.
        int before = server.callLogs.size();
        tapLogoOnceStarted(host());
        UnionUtils.reportError(new IllegalStateException("shop error"));
        // A "shop" call log of type "2" must appear, along with the reported error text.
        UnionTestSupport.await(() -> logTypes(before).contains("2") && logged(server.errorLogs, "shop error"));
    }

    /** Once the start config is in, the logo shows; a tap on it opens the panel and logs the call. */
    private static void tapLogoOnceStarted(MainActivity host) {
        View logo = host.findViewById(R.id.unionlib_rl_start);
        // The logo only becomes visible once the start config has been read, so clicking earlier
        // would do nothing.
        UnionTestSupport.await(() -> logo.getVisibility() == View.VISIBLE);
        logo.performClick();
    }

    /**
     * A plain substring match over the whole log line.
     */
    private static boolean logged(List<String> logs, String text) {
        for (String log : logs) {
            if (log.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The call types (tenth field) of the "shop" call logs posted since the given count. */
    private static List<String> logTypes(int since) {
        List<String> types = new ArrayList<>();
        // The limit of -1 keeps trailing empty fields, so field indexes stay fixed. Field 0 is the
        // app id and field 9 is the call type.
        for (String log : server.callLogs.subList(since, server.callLogs.size())) {
            String[] fields = log.split("@-@", -1);
            // Logs from other app ids, such as "nolog", are skipped.
            if ("shop".equals(fields[0])) {
                types.add(fields[9]);
            }
        }
        return types;
    }
}
