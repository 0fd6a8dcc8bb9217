/*
 * Lazily builds one shared ApiService. The first getApiService call creates a RetrofitClient with
 * a SignInterceptor and ApiUrls.baseUrl, and later calls return the cached service.
 */
package com.eldevan.appunionlib.http;

import com.eldevan.appunionlib.ApiUrls;
import com.eldevan.appunionlib.http.signing.SignInterceptor;

public class ApiServiceProvider {
    private static RetrofitClient retrofitHolder;
    private static ApiService apiService;

    public static ApiService getApiService() {
        if (apiService == null) {
            apiService = createService(ApiService.class);
        }
        return apiService;
    }

    private static <T> T createService(Class<T> clazz) {
        // The client is built once and kept, so any other interface created here shares the same
        // interceptor and base URL.
        if (retrofitHolder == null) {
            retrofitHolder = new RetrofitClient.RetrofitClientBuilder()
                    .setInterceptor(new SignInterceptor())
                    .setBaseUrl(ApiUrls.baseUrl)
                    .build();
        }
        return retrofitHolder.create(clazz);
    }
}
