/*
 * Shows messages with the SDK's UnionToast when the context is a live Activity that accepts it,
 * and otherwise with a system toast. For the system toast, the current toast and its pending
 * dismiss callback live in static fields. Showing another toast or cancelling runs a waiting
 * callback at once, so each system-toast listener fires once, whether the toast times out or is
 * replaced.
 */
package com.eldevan.appunionlib.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.eldevan.appunionlib.listener.DismissListener;
import com.eldevan.appunionlib.views.dialogs.UnionToast;

/**
 * 提示：Activity 中用 UnionToast 显示，否则用系统 Toast，
 * 系统 Toast 消失后（2 秒）同样回调 DismissListener
 */
public class ToastUtil {
    private static final long SHORT_DURATION = 2000;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Toast toast;
    private static Runnable pendingDismiss;

    public static void showToast(Context context, String text) {
        showToastWithListener(context, text, null);
    }

    public static void showToastWithListener(Context context, String text, final DismissListener listener) {
        // With a null context nothing is shown and the listener is never called.
        if (context == null) return;
        if (context instanceof Activity && !((Activity) context).isFinishing()
                && UnionToast.getInstance().showToast(context, text, listener)) {
            return;
        }
        cancelSystemToast();
        // The application context keeps the static field from holding on to an Activity.
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
        if (listener != null) {
            pendingDismiss = new Runnable() {
                @Override
                public void run() {
                    pendingDismiss = null;
                    listener.onDismiss();
                }
            };
            handler.postDelayed(pendingDismiss, SHORT_DURATION);
        }
    }

    public static void cancelToast() {
        cancelSystemToast();
        UnionToast.getInstance().cancel();
    }

    // 取消系统 Toast，未回调的监听立即回调
    private static void cancelSystemToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        // Copied first because run clears pendingDismiss; removeCallbacks stops the delayed run,
        // so the listener doesn't fire twice.
        Runnable dismiss = pendingDismiss;
        if (dismiss != null) {
            handler.removeCallbacks(dismiss);
            dismiss.run();
        }
    }
}
