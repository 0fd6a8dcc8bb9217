/*
 * Adds fixed headers, a fresh nonce, a timestamp, the app key and a signature to every outgoing
 * OkHttp request. It then passes a rebuilt copy of the request down the chain. The signature is
 * built from the same nonce, timestamp and key values sent as headers.
 */
package com.eldevan.appunionlib.http.signing;

import android.support.annotation.NonNull;

import com.eldevan.appunionlib.utils.Md5Util;
import com.eldevan.appunionlib.utils.UnionUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 加签
 */

public class SignInterceptor implements Interceptor{

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {

        Request.Builder builder = chain.request().newBuilder();

        builder.addHeader("apiFrom", "android");
        builder.addHeader("sdkVersion", "2.1.0");

        // 随机数
        String nonceStr = UnionUtils.generateUuid();
        builder.addHeader("nonceStr", nonceStr);

        // One Date is read twice, so the timestamp header and the signed timestamp are the same
        // millisecond value.
        Date timeDate = new Date();

        // 时间戳 13位
        builder.addHeader("timestamp", timeDate.getTime() + "");

        String appKey = UnionUtils.getAppKey();
        builder.addHeader("appKey", appKey);

        // 排序 + 签名 + 三个参数的集合 + 明文
        final String[] sort = {"appKey=" + appKey, "timestamp=" + timeDate.getTime(), "nonceStr=" + nonceStr};
        // The entries differ at their first letter, so the sorted order is always appKey,
        // nonceStr, timestamp, giving for example "appKey=k&nonceStr=n&timestamp=t".
        Arrays.sort(sort);
        StringBuilder signature = new StringBuilder();
        for (String aSort : sort) {
            if (signature.length() != 0) {
                signature.append("&");
            }
            signature.append(aSort);
        }
        builder.addHeader("signature", Md5Util.md5(signature.toString() + "YOUR_SIGN_SALT"));

        // addHeader appends, so any same-named header already on the request is kept alongside
        // these.
        return chain.proceed(builder.build());
    }
}
