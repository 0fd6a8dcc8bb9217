/*
 * Reads and writes typed values in one private preferences file shared by every SDK key. Each call
 * fetches the file from the given context. A null context makes reads return the default (false
 * for booleans) and makes writes do nothing. Writes use apply, so readers see the new value at
 * once while the disk write happens in the background.
 */
package com.eldevan.appunionlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 本地存储，context 为 null 时读取返回默认值，写入不做处理
 */
public class SharedPrefsUtil {
    private static final String PREFS_NAME = "eldevan_union_prefs";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        if (context == null) return defValue;
        return getPrefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) return;
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        if (context == null) return false;
        return getPrefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) return;
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        if (context == null) return defValue;
        return getPrefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        if (context == null) return;
        getPrefs(context).edit().putInt(key, value).apply();
    }
}
