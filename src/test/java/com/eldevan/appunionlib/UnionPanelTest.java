/*
 * Tests of the union panel, run against one shared test server, through UnionViewHost. They tell
 * network loads from cache loads by counting the request paths the server has recorded since a
 * saved index. newProcess clears the change dates that UnionRequests keeps in a static field, so
 * the next panel load checks them again as a freshly started app would. Every test starts signed
 * out, so the ticker begins on its signed-out greeting until setUserInfo supplies a user.
 */
package com.eldevan.appunionlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.eldevan.appunionlib.activity.UnionMsgWebViewActivity;
import com.eldevan.appunionlib.request.UnionRequests;
import com.eldevan.appunionlib.utils.SharedPrefsUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unionserver.UnionServer;

/** Panel data and its cache, the message ticker and the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class UnionPanelTest {

    /**
     * Started once for the class and shared by both tests, so its calls list also holds requests
     * from earlier tests.
     */
    private static UnionServer server;

    @BeforeClass
    public static void startServer() {
        server = UnionTestSupport.server();
    }

    @Before
    public void setUp() {
        // The ticker test depends on this: it expects the signed-out text first and the badge
        // hidden until a user is set.
        UnionViewHost.signedOut();
    }

    @Test
    public void panelLoadsBindInfoAndOtherConfigThenUsesCacheUntilDataChanges() throws Exception {
        newProcess();
        // Calls made before this point belong to earlier work; count only looks at entries from
        // this index on.
        int from = server.calls.size();
        UnionViewHost host = new UnionViewHost().openPanel();
        ViewGroup h5 = host.panel.findViewById(R.id.gv_html_group);
        ViewGroup questions = host.panel.findViewById(R.id.ll_feedback);
        // Both groups must have children before their labels are read, since bind info and the
        // other config may arrive separately.
        UnionTestSupport.await(() -> h5.getChildCount() > 0 && questions.getChildCount() > 0);
        List<String> shown = UnionViewHost.texts(host.panel);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(
                "保险商城", "健康服务", "养老规划", "伙伴应用", "联盟通", "服务评分", "推荐意愿", "意见反馈")));
        assertFalse("out of their time windows", shown.contains("往期专区") || shown.contains("往期问卷"));
        assertEquals(View.VISIBLE, host.panel.findViewById(R.id.rl_activity).getVisibility());
        assertEquals(View.VISIBLE, host.panel.findViewById(R.id.rl_faddish_group).getVisibility());
        assertEquals(View.VISIBLE, host.panel.findViewById(R.id.iv_ai_assessment).getVisibility());
        // The message icon starts an activity whose pageUrl extra is the server's message centre
        // page.
        UnionViewHost.tap(host.panel.findViewById(R.id.iv_message_right));
        Intent centre = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/files/msgcenter.html", centre.getStringExtra("pageUrl"));
        // Each API was requested exactly once since the index saved at the start.
        assertEquals(1, count(from, "queryBindInfo"));
        assertEquals(1, count(from, "queryActivityAndOtherConf"));

        // opened again with the same change dates: both come from the cache
        View oldH5 = h5.getChildAt(0);
        // Keeping the current first children lets the next wait notice that the groups were
        // rebuilt, not merely left showing the old views.
        View oldQuestion = questions.getChildAt(0);
        // The panel is closed and given 1500 ms to settle before it is opened again.
        host.panel.findViewById(R.id.rl_left_exit).performClick();
        UnionViewHost.settle(1500);
        host.openPanel();
        UnionTestSupport.await(() -> h5.getChildAt(0) != oldH5 && questions.getChildAt(0) != oldQuestion);
        // The counts have not moved, so the rebuilt groups came from the cache.
        assertEquals(1, count(from, "queryBindInfo"));
        assertEquals(1, count(from, "queryActivityAndOtherConf"));

        // This edits the server's live data: the second bindH5List entry of the "shop" app. The
        // finally block puts the name back so later tests see the original data.
        JSONObject item = server.data.getJSONObject("apps").getJSONObject("shop").getJSONObject("bindInfo")
                .getJSONArray("bindH5List").getJSONObject(1);
        item.put("appName", "健康管家");
        try {
            // the app starts again: the cache (kept encrypted) fills the panel before any request
            newProcess();
            // The stored value must be non-empty and must not contain the plain JSON key, which
            // shows it was not written as readable JSON.
            String cached = SharedPrefsUtil.getString(RuntimeEnvironment.getApplication(), "union_data_bind_info", "");
            assertFalse(cached.isEmpty() || cached.contains("bindH5List"));
            // No openPanel yet: the wait below shows that cached labels fill the panel before any
            // request.
            UnionViewHost restarted = new UnionViewHost();
            UnionTestSupport.await(() -> UnionViewHost.texts(restarted.panel).contains("健康服务"));
            // the server's bind info changed, so its date did: only bind info is fetched again
            ViewGroup restartedQuestions = restarted.panel.findViewById(R.id.ll_feedback);
            // Held so the wait can see this view replaced once the panel is opened.
            View cachedQuestion = restartedQuestions.getChildAt(0);
            restarted.openPanel();
            UnionTestSupport.await(() -> UnionViewHost.texts(restarted.panel).contains("健康管家")
                    && restartedQuestions.getChildAt(0) != cachedQuestion);
            // Counted from the same start index: one load before the restart and one after, while
            // the other config is still loaded only once.
            assertEquals(2, count(from, "queryBindInfo"));
            assertEquals(1, count(from, "queryActivityAndOtherConf"));
        } finally {
            item.put("appName", "健康服务");
        }
    }

    @Test
    public void tickerShowsTheUsersMessagesAndBadgeItsUnread() {
        UnionViewHost host = new UnionViewHost().openPanel();
        TextSwitcher ticker = host.panel.findViewById(R.id.text_switcher_message);
        View badge = host.panel.findViewById(R.id.view_unread_flag);
        UnionTestSupport.await(() -> "欢迎使用联盟服务".equals(tickerText(ticker)));
        assertEquals(View.GONE, badge.getVisibility());

        EldeVanUnionLib.getInstance().setUserInfo(
                "{\"userId\":\"10001\",\"oldUserId\":\"90001\",\"userName\":\"张三\",\"gender\":\"0\"}");
        UnionTestSupport.await(() -> "新春活动开始了".equals(tickerText(ticker)) && badge.getVisibility() == View.VISIBLE);

        // the message shown is flagged "C": the message centre opens on its first tab
        UnionViewHost.tap(ticker);
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(UnionMsgWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0", intent.getStringExtra("menuTab"));
    }

    private static String tickerText(TextSwitcher ticker) {
        return ((TextView) ticker.getCurrentView()).getText().toString();
    }

    /**
     * Counts the requests since from whose path ends in "/" plus the API name. For example, with
     * five recorded calls and from = 3, only indexes 3 and 4 are checked. The list is copied first
     * so that a request recorded during the loop does not disturb the subList view.
     */
    private static int count(int from, String api) {
        int n = 0;
        List<String> calls = new ArrayList<>(server.calls);
        for (String path : calls.subList(from, calls.size())) {
            if (path.endsWith("/" + api)) {
                n++;
            }
        }
        return n;
    }

    /** The SDK checks the change dates once a process (a static field): a new process starts without them. */
    private static void newProcess() throws Exception {
        // Setting the static field to null on the class (the target is null for a static field)
        // drops the dates this process already knows.
        Field dates = UnionRequests.class.getDeclaredField("changeCache");
        dates.setAccessible(true);
        dates.set(null, null);
    }
}
