/*
 * Loading dialog built from the SDK's style and layout. The constructor looks up the message view,
 * so setMessage can be called before show.
 */
package com.eldevan.appunionlib.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.eldevan.appunionlib.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {
    private TextView tvLoadingMsg;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.unionlibLoadingDialogStyle);
        setContentView(R.layout.unionlib_dialog_loading);
        tvLoadingMsg = findViewById(R.id.tv_loading_msg);
    }

    public void setMessage(String message) {
        tvLoadingMsg.setText(message);
    }

    @Override
    public void dismiss() {
        // 所在 Activity 可能已经销毁（UnionUtils.launchByType 延迟关闭），此时忽略异常
        try {
            super.dismiss();
        } catch (Exception e) {
            // Logs instead of rethrowing, so an exception from a late dismiss doesn't reach the
            // caller.
            Logger.error("EldeVanUnion", "LoadingDialog dismiss: " + e.getMessage());
        }
    }
}
