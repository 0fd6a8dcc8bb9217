/*
 * A process-wide singleton that imitates a toast with a dialog tied to a given context that cannot
 * take focus or touches. Each showToast reuses the current dialog when the context is the same;
 * otherwise it cancels that dialog and builds a new one. It then sets the text and restarts a
 * 2-second timer whose handler message calls cancel. At most one DismissListener is held: a
 * listener replaced by a newer toast runs at once, and the held one runs when cancel fires. A
 * lifecycle callback dismisses the dialog when its activity is destroyed, dropping the listener
 * without calling it.
 */
package com.eldevan.appunionlib.views.dialogs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldevan.appunionlib.EldeVanUnionLib;
import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.listener.DismissListener;

import java.lang.ref.WeakReference;

@Keep
public class UnionToast {
    private static UnionToast instance;
    private ToastDialog dialog;
    private DismissListener mDismissListener;

    private UnionToast() {
        // The lifecycle callback is registered only if the library already has an Application when
        // the singleton is first built.
        Application application = EldeVanUnionLib.getInstance().getApplication();
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

                @Override
                public void onActivityStarted(Activity activity) {}

                @Override
                public void onActivityResumed(Activity activity) {}

                @Override
                public void onActivityPaused(Activity activity) {}

                @Override
                public void onActivityStopped(Activity activity) {}

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

                @Override
                public void onActivityDestroyed(Activity activity) {
                    cancelToast(activity);
                }
            });
        }
    }

    private void cancelToast(Activity activity) {
        try {
            // Compares by identity with the context given to showToast, so only a dialog created
            // for that exact activity is closed; its listener is dropped without being called.
            if (dialog != null && dialog.getActivity() == activity) {
                dialog.dismiss();
                dialog = null;
                mDismissListener = null;
            }
        } catch (Exception e) {
            // Clearing the reference even when dismiss throws makes the next showToast build a
            // fresh dialog.
            dialog = null;
        }
    }

    /**
     * Lazily creates the singleton under the class lock; the first call also sets up the handler
     * and the lifecycle callback.
     */
    public static UnionToast getInstance() {
        if (instance == null) {
            synchronized (UnionToast.class) {
                if (instance == null) {
                    instance = new UnionToast();
                }
            }
        }
        return instance;
    }

    /**
     * Dismisses and clears the dialog, then calls and clears the pending listener; the listener
     * runs even when no dialog was showing.
     */
    public void cancel() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (mDismissListener != null) {
                mDismissListener.onDismiss();
            }
            mDismissListener = null;
        } catch (Exception e) {
            dialog = null;
        }
    }

    private static final int TOAST_CANCEL = 1;
    /**
     * Uses the no-argument Handler constructor, so it binds to the Looper of the thread that first
     * calls getInstance; that thread must have a Looper.
     */
    private ToastHandler mHandler = new ToastHandler(this);

    public boolean showToast(Context context, String text) {
        return showToast(context, text, null);
    }

    /**
     * Returns false when any step throws; the fields may then be left partly updated.
     */
    public boolean showToast(Context context, String text, DismissListener dismissListener) {
        try {
            if (dialog == null) {
                dialog = new ToastDialog(context);
            } else if (context != dialog.getActivity()) {
                // cancel runs the old listener first, so mDismissListener is already null by the
                // replacement step below.
                cancel();
                dialog = new ToastDialog(context);
            }
            // 被新提示替换的提示，其监听立即回调
            DismissListener replaced = mDismissListener;
            mDismissListener = dismissListener;
            if (replaced != null) {
                replaced.onDismiss();
            }
            dialog.setText(text);
            if (!dialog.isShowing()) {
                dialog.show();
            }
            // Removing the pending message first restarts the 2-second window: a toast at 0 s and
            // another at 1.5 s close together at 3.5 s.
            mHandler.removeMessages(TOAST_CANCEL);
            mHandler.sendEmptyMessageDelayed(TOAST_CANCEL, 2000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep the singleton strongly
     * reachable.
     */
    @Keep
    private static class ToastHandler extends Handler {
        private final WeakReference<UnionToast> weakReference;

        public ToastHandler(UnionToast toast) {
            weakReference = new WeakReference<>(toast);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UnionToast toast = weakReference.get();
            if (toast != null) toast.cancel();
        }
    }

    /**
     * mContext records the creating context for the identity checks in showToast and cancelToast.
     */
    @Keep
    private class ToastDialog extends Dialog {
        private TextView tvToast;
        private Context mContext;

        ToastDialog(@NonNull Context context) {
            super(context, R.style.UnionLibToastDialogStyle);
            this.mContext = context;
            initViews();
        }

        private void initViews() {
            setContentView(R.layout.unionlib_toast_layout);
            tvToast = findViewById(R.id.tv_toast);
            setWindow();
        }

        private void setWindow() {
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                if (params == null) {
                    params = new WindowManager.LayoutParams();
                    window.setAttributes(params);
                }
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.format = PixelFormat.TRANSLUCENT;
                // These flags replace the existing ones rather than adding to them: the toast
                // keeps the screen on, never takes focus and lets touches pass through to the
                // window beneath.
                params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            }
        }

        public Context getActivity() {
            return mContext;
        }

        public void setText(String text) {
            tvToast.setText(text);
        }
    }
}
