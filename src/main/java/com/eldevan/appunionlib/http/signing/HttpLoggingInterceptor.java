package com.eldevan.appunionlib.http.signing;

import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 网络日志拦截器：级别 NONE 不打印，请求原样传递
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE
    }

    private Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
