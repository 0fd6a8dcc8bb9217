/*
 * Wraps a configured Retrofit instance and creates service implementations from it. The nested
 * builder collects a base URL and an optional interceptor. It then builds an OkHttp client with
 * fixed timeouts, adds the RxJava 2 call adapter and hands its Retrofit to the private
 * constructor, which rejects a builder that has none.
 */
package com.eldevan.appunionlib.http;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Retrofit 网络连接
 */

public class RetrofitClient {

    private Retrofit retrofit;

    /**
     * Private, so instances come only from RetrofitClientBuilder.build().
     */
    private RetrofitClient(RetrofitClientBuilder builder) {
        if (builder.retrofit == null) {
            throw new IllegalArgumentException("Retrofit is not configured in Builder");
        }
        this.retrofit = builder.retrofit;
    }

    /**
     * Delegates to Retrofit, which returns a proxy implementing the interface's annotated methods.
     */
    public <T> T create(final Class<T> service) {
        return retrofit.create(service);
    }

    public final static class RetrofitClientBuilder {

        private Retrofit retrofit;

        /**
         * All three timeouts are in milliseconds, because buildClient passes
         * TimeUnit.MILLISECONDS, and no setter exists, so these defaults always apply.
         */
        private int readTimeout = 12676;

        private int connectTimeout = 12676;

        private int writeTimeout = 12676;

        private String baseUrl;

        private OkHttpClient client;

        private Interceptor interceptor;

        private Retrofit.Builder retrofitBuilder;

        /**
         * The connect timeout is always set, but read and write timeouts are applied only when
         * positive. The custom interceptor is added before the logging one, so logging sees the
         * request after it has been changed. With Level.NONE, the logging interceptor passes
         * requests through without logging anything.
         */
        private OkHttpClient buildClient() {
            OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            httpBuilder.connectTimeout(connectTimeout,TimeUnit.MILLISECONDS);//连接超时设置
            if (readTimeout > 0) {
                httpBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            }
            if (writeTimeout > 0) {
                httpBuilder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
            }
            if (null != this.interceptor) {
                httpBuilder.addInterceptor(this.interceptor);
            }
            httpBuilder.addInterceptor(loggingInterceptor);
            return httpBuilder.build();
        }

        public RetrofitClientBuilder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }


        public RetrofitClientBuilder setInterceptor(Interceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }


        /**
         * Create the {@link RetrofitClient} instance using the configured values.
         */
        public synchronized RetrofitClient build() {
            // A fresh Retrofit.Builder is made on every call, but client and retrofit are created
            // only while still null. Calling build() again after setBaseUrl therefore reuses the
            // first Retrofit and its original base URL.
            retrofitBuilder = new Retrofit.Builder();

            if (null == client){
                client = buildClient();
            }
            retrofitBuilder.client(client);

            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

            // A null or empty base URL is rejected here. Retrofit's own baseUrl call also throws
            // for a malformed URL or for a path that does not end in '/'.
            if (TextUtils.isEmpty(baseUrl)) {
                throw new IllegalArgumentException("Illegal URL: " + baseUrl);
            }
            retrofitBuilder.baseUrl(baseUrl);

            if (null == retrofit){
                retrofit = retrofitBuilder.build();
            }
            return new RetrofitClient(this);
        }
    }
}
