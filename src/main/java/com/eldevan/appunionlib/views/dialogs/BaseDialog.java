/*
 * Base dialog that keeps the context it was built with for subclasses, and offers a helper that
 * shows a toast and closes the dialog only once that toast reports it has been dismissed.
 */
package com.eldevan.appunionlib.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.eldevan.appunionlib.listener.DismissListener;
import com.eldevan.appunionlib.utils.ToastUtil;

public class BaseDialog extends Dialog {
    protected Context context;

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected void showMessageAndDismiss() {
        ToastUtil.showToastWithListener(context, "", new DismissListener() {
            @Override
            public void onDismiss() {
                BaseDialog.this.dismiss();
            }
        });
    }
}
