/*
 * Callback reporting start, integer progress, a local path on success, or error text.
 */
package com.eldevan.appunionlib.listener;

public interface ResultCallback {

    void onStart();

    void onProgress(int progress);

    void onSuccess(String localPath);

    void onError(String e);
}
