package com.eldevan.appunionlib.listener;

import android.support.annotation.Keep;

/**
 * 获取用户token的监听回调
 */

@Keep
public interface OnUserTokenListener {

    /**
     * 回传user token
     *
     * @param token user token
     */
    void onUserToken(String token);
}
