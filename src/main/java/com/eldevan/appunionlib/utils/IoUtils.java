/*
 * Closes any number of Closeables and skips nulls; a failure on one is swallowed and the rest are
 * still closed.
 */
package com.eldevan.appunionlib.utils;

import java.io.Closeable;

public class IoUtils {

    /**
     * 依次关闭流，跳过 null，忽略关闭时的异常
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable == null) continue;
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
