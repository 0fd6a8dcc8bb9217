/*
 * Thin wrappers over android.util.Log at four levels; String.valueOf turns a null message into the
 * text "null" before passing it on.
 */
package com.eldevan.appunionlib.utils;

import android.util.Log;

/**
 * SDK 日志输出，msg 可以为 null
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
