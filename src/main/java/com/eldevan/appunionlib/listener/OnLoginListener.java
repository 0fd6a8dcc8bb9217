package com.eldevan.appunionlib.listener;

import android.content.Context;
import android.support.annotation.Keep;

/**
 * 登录回调监听
 */

@Keep
public interface OnLoginListener {

    /**
     * 开始登录
     * @param context context
     */
    void startLogin(Context context);
}
