/*
 * Checks the floating union logo. It shows once the start config for app key "shop" arrives and
 * takes its colour, while app key "silent" hides the whole union view. A drag test checks that
 * releasing the logo snaps it to the nearer side edge and that each new EldeVanUnionView restores
 * that spot. It then checks that a tap opens the panel. The After method re-initialises with
 * "shop", because initUnionInfo changes library-wide state that outlives a test.
 */
package com.eldevan.appunionlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.eldevan.appunionlib.views.EldeVanUnionView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start and silence config, the floating logo. */
@RunWith(RobolectricTestRunner.class)
public class UnionLogoTest {

    @BeforeClass
    public static void startServer() {
        UnionTestSupport.server();
    }

    @After
    public void restoreAppKey() {
        // Runs even when a test fails after switching to "silent", so later tests start with the
        // shop's app key.
        EldeVanUnionLib.getInstance().initUnionInfo((Application) RuntimeEnvironment.getApplication(), "shop");
    }

    @Test
    public void logoShowsAfterStartAndHidesInSilenceWindow() {
        UnionViewHost shop = new UnionViewHost();
        UnionTestSupport.await(() -> shop.logo.getVisibility() == View.VISIBLE);
        // the start config's logo colour
        assertEquals(Color.parseColor("#1E88E5"),
                ((GradientDrawable) shop.logo.getBackground()).getColor().getDefaultColor());

        EldeVanUnionLib.getInstance().initUnionInfo((Application) RuntimeEnvironment.getApplication(), "silent");
        UnionViewHost silent = new UnionViewHost();
        // In silence the union view itself goes GONE, not just the logo.
        UnionTestSupport.await(() -> silent.union.getVisibility() == View.GONE);
        assertEquals(View.GONE, silent.logo.getVisibility());
    }

    @Test
    public void logoDragsSnapsToNearerEdgeKeepsPlaceAndOpensPanel() {
        // A 10 pixel boundary on each side: snapped left the margin is 10, snapped right it is
        // width minus logo width minus 10.
        EldeVanUnionView.setMarginBoundary(10);
        UnionViewHost host = new UnionViewHost();
        UnionTestSupport.await(() -> host.logo.getVisibility() == View.VISIBLE);
        int width = host.union.getWidth();
        int rightEdge = width - host.logo.getWidth() - 10;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) host.logo.getLayoutParams();
        assertEquals("starts at the right edge", rightEdge, params.leftMargin);
        int top = params.topMargin;

        // drag from the right edge to a little left of the middle, and let go
        float x = params.leftMargin + 5;
        host.touch(MotionEvent.ACTION_DOWN, x, top + 5);
        host.touch(MotionEvent.ACTION_MOVE, width * 0.4f, top - 45);
        host.touch(MotionEvent.ACTION_UP, width * 0.4f, top - 45);
        UnionViewHost.settle(1000);
        // Released at 40% of the width, left of the middle, it snaps to the left boundary of 10.
        assertEquals(10, params.leftMargin);
        assertEquals(top - 50, params.topMargin);

        // a view made again (the next screen, the next start) puts the logo where it was left
        UnionViewHost again = new UnionViewHost();
        RelativeLayout.LayoutParams kept = (RelativeLayout.LayoutParams) again.logo.getLayoutParams();
        assertEquals(10, kept.leftMargin);
        assertEquals(top - 50, kept.topMargin);

        // let go on the right half: it snaps to the right edge, and the next start keeps it there
        again.touch(MotionEvent.ACTION_DOWN, 15, top - 45);
        // 90% of the width lies in the right half, so the release snaps to rightEdge.
        again.touch(MotionEvent.ACTION_MOVE, width * 0.9f, top - 45);
        again.touch(MotionEvent.ACTION_UP, width * 0.9f, top - 45);
        UnionViewHost.settle(1000);
        assertEquals(rightEdge, kept.leftMargin);
        UnionViewHost next = new UnionViewHost();
        assertEquals(rightEdge, ((RelativeLayout.LayoutParams) next.logo.getLayoutParams()).leftMargin);

        // The panel opens from the snapped position too.
        next.openPanel();
        assertTrue(next.union.isUnionViewOpen());
        assertEquals(View.VISIBLE, next.panel.getVisibility());
    }
}
