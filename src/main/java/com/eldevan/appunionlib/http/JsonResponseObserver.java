/*
 * Turns a response body into onSuccess or onFailure: the body is parsed as JSON, and status 0
 * means success while any other status means failure with the body's msg.
 */
package com.eldevan.appunionlib.http;

import io.reactivex.observers.DisposableObserver;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public abstract class JsonResponseObserver extends DisposableObserver<ResponseBody> {

    @Override public void onNext(ResponseBody body) {
        String msg = "";
        try {
            String raw = body.string();
            JSONObject result = new JSONObject(raw);
            // A missing status becomes -1, so a body of {"msg":"x"} ends in onFailure(-1, "x").
            int status = result.has("status")? result.optInt("status") : -1;
            msg = result.has("msg")? result.optString("msg") : "";

            if (status == 0) {
                onSuccess(result);
            } else {
                onFailure(status, msg);
            }
        } catch (Exception e) {
            // Exceptions from reading, parsing, or the onSuccess and onFailure calls above land
            // here as code -99, the same code onError uses.
            onFailure(-99, e.getMessage());
        }
    }

    @Override public void onError(Throwable e) {
        onFailure(-99, e.getMessage());
    }

    @Override public void onComplete() {

    }

    public abstract void onSuccess(JSONObject result);

    public abstract void onFailure(int code, String msg);
}
