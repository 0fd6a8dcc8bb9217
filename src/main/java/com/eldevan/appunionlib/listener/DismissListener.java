/*
 * Callback with one no-argument method; @Keep protects it from shrinking.
 */
package com.eldevan.appunionlib.listener;

import android.support.annotation.Keep;

/**
 *  关闭的监听回调
 */
@Keep
public interface DismissListener {
    void onDismiss();
}
