/*
 * Generic result contract: onSuccess receives typed data, and onFailure receives a numeric code
 * and a message.
 */
package com.eldevan.appunionlib.http;

public interface ResultCallback<T> {
    void onSuccess(T data);
    void onFailure(int code, String message);
}
