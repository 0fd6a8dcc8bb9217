package com.eldevan.appunionlib.http.signing;

import android.support.annotation.NonNull;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络日志：NONE 不打印，BASIC 打印请求行和响应码
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC
    }

    private volatile Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        Log.d("EldeVanUnion", "--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        Log.d("EldeVanUnion", "<-- " + response.code() + " " + request.url());
        return response;
    }
}
