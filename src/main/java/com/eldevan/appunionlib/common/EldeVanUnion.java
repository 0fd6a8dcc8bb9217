/*
 * Holds only the three login-option codes, the ints 0 to 2, for callers to compare a configured
 * login option against.
 */
package com.eldevan.appunionlib.common;

import android.support.annotation.Keep;

@Keep
public class EldeVanUnion {
    /**
     * 登录选项值：禁用登录
     */
    public static final int LOGIN_TYPE_DISABLE = 0;

    /**
     * 登录选项值：启用登录
     */
    public static final int LOGIN_TYPE_ENABLE = 1;

    /**
     * 登录选项值：自定义登录
     */
    public static final int LOGIN_TYPE_CUSTOM = 2;
}
