package com.eldevan.appunionlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.appunionlib.utils.UnionUtils;
import com.eldevan.appunionlib.views.EldeVanUnionView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** An Activity with the SDK's floating view over its window, as MainActivity adds it, and ways to touch it. */
final class UnionViewHost {

    final Activity activity;
    final EldeVanUnionView union;
    final View logo;
    final View panel;

    UnionViewHost() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        union = new EldeVanUnionView(activity);
        activity.getWindow().addContentView(union, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        logo = union.findViewById(R.id.unionlib_rl_start);
        panel = union.findViewById(R.id.unionlib_china_life);
        settle(50);
    }

    /** No user from an earlier test: the SDK keeps its session in static fields. */
    static void signedOut() {
        UnionUtils.updateUser(null);
        UnionUtils.setUserId("");
        UnionUtils.setOldUserId("");
    }

    /** Runs the main looper with the clock moved on, so animations and layout passes end. */
    static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the SDK's start config, then taps the logo and lets the panel slide in. */
    UnionViewHost openPanel() {
        UnionTestSupport.await(() -> logo.getVisibility() == View.VISIBLE);
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        settle(1000);
        return this;
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        logo.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A click that the SDK's guard against double taps (800 ms of wall time, across tests) lets through. */
    static void tap(View view) {
        try {
            Thread.sleep(850);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
        settle(50);
    }

    /** Text of every TextView shown under the view (the view itself may be hidden). */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                    out.addAll(texts(group.getChildAt(i)));
                }
            }
        }
        return out;
    }

    /** The dialog that shows now and holds a view with that id, or null. */
    static Dialog shownDialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The text of the SDK's toast (a small dialog over the Activity) that shows now, or null. */
    static String toastText() {
        Dialog toast = shownDialogWith(R.id.tv_toast);
        return toast == null ? null : ((TextView) toast.findViewById(R.id.tv_toast)).getText().toString();
    }
}
