/*
 * Callback with separate no-argument methods for a granted and a denied result.
 */
package com.eldevan.appunionlib.listener;

import android.support.annotation.Keep;

/**
 *  权限申请结果监听
 */

@Keep
public interface PermissionHandler {

    void onGranted();

    void onDenied();
}
