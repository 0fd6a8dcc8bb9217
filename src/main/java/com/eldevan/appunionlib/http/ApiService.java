/*
 * Declares the library's HTTP endpoints as a Retrofit interface. Every method sends a form-encoded
 * POST to the URL passed as its first argument, with the other arguments as named form fields, and
 * returns an RxJava Observable of the raw response body. Nothing is sent until the Observable is
 * subscribed to. ApiServiceProvider builds the implementation, and JsonResponseObserver can turn a
 * returned body into a success or failure callback.
 */
package com.eldevan.appunionlib.http;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService {
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> getUnionData(
            @Url String url,
            @Field("appKey") String appKey,
            @Field("ver") String ver,
            @Field("mobileSystem") String mobileSystem
    );

    /**
     * Like the login, token and user-info calls below, it sends the whole request as one param
     * field plus ver; building param is left to the caller.
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> getValidateCode(
            @Url String url,
            @Field("ver") String ver,
            @Field("param") String param
    );

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> userNameLogin(
            @Url String url,
            @Field("ver") String ver,
            @Field("param") String param
    );

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> getAccessToken(
            @Url String url,
            @Field("ver") String ver,
            @Field("param") String param
    );

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> getUserInfoByToken(
            @Url String url,
            @Field("ver") String ver,
            @Field("param") String param
    );

    /**
     * Identifies the user by both userId and oldUserId; Retrofit leaves a field out of the form
     * when its value is null.
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> getUserLevel(
            @Url String url,
            @Field("ver") String ver,
            @Field("userId") String userId,
            @Field("oldUserId") String oldUserId
    );

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> getMessageUnreadCount(
            @Url String url,
            @Field("ver") String ver,
            @Field("appKey") String appKey,
            @Field("userId") String userId,
            @Field("oldUserId") String oldUserId,
            @Field("uniqueId") String uniqueId
    );

    /**
     * pageSize is sent as its decimal text, so 20 becomes pageSize=20 in the form body.
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> getHomeMessages(
            @Url String url,
            @Field("appKey") String appKey,
            @Field("ver") String ver,
            @Field("userId") String userId,
            @Field("oldUserId") String oldUserId,
            @Field("uniqueId") String uniqueId,
            @Field("pageSize") int pageSize
    );

    /**
     * Sends only appKey and ver, the same fields as translog below.
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> isChange(
            @Url String url,
            @Field("appKey") String appKey,
            @Field("ver") String ver
    );

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> translog(
            @Url String url,
            @Field("appKey") String appKey,
            @Field("ver") String ver
    );

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> submitEvaluation(
            @Url String url,
            @Field("ver") String ver,
            @Field("param") String param
    );

    /**
     * Has the same ver and param form shape as the login calls, so any endpoint that takes those
     * two fields can be reached through it.
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> executePost(
            @Url String url,
            @Field("ver") String ver,
            @Field("param") String param
    );

    /**
     * This call and postCallLog each send a single field, with no ver, appKey or user identifiers.
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> postSdkErrorLog(
            @Url String url,
            @Field("sdkErrorLog") String sdkErrorLog
    );

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> postCallLog(
            @Url String url,
            @Field("callLog") String callLog
    );
}
