/*
 * Maps a short API name to a full endpoint URL by appending a fixed path to the shared base URL.
 * getUrl is the public entry point and hands off to buildUrl. The base URL is read on every call,
 * so changing it changes every URL built after that.
 */
package com.eldevan.appunionlib;

import android.support.annotation.NonNull;

public class ApiUrls {

    /**
     * This is public, static and not final. Reassigning it before a request redirects every
     * endpoint that is built afterwards.
     */
    public static String baseUrl = "https://api.example";

    private static String buildUrl(@NonNull String apiName) {
        String absoluteUrl = null;
        // A switch on a String throws NullPointerException when apiName is null, so callers must
        // pass a non-null name. Matching is exact and case-sensitive.
        switch (apiName) {
            case "user_login":
                absoluteUrl = baseUrl + "/gslmApi2/api2/user/login";
                break;
            case "access_token":
                absoluteUrl = baseUrl + "/gslmApi2/api2/user/accessToken";
                break;
            case "user_info_by_token":
                absoluteUrl = baseUrl + "/gslmApi2/api2/user/accessUserByToken";
                break;
            case "get_sms_code":
                absoluteUrl = baseUrl + "/gslmApi2/api2/user/getValidateCode";
                break;
            case "get_user_level":
                absoluteUrl = baseUrl + "/gslmApi2/api2/userlevel/queryUserLevel";
                break;
            case "queryBindInfo":
                absoluteUrl = baseUrl + "/gslmApi2/api2/unionapi/queryBindInfo";
                break;
            case "queryOtherConfig":
                absoluteUrl = baseUrl + "/gslmApi2/api2/unionapi/queryActivityAndOtherConf";
                break;
            case "query_privacy_agreement":
                absoluteUrl = baseUrl + "/gslmApi2/api2/user/getShareState";
                break;
            case "agree_agreement":
                absoluteUrl = baseUrl + "/gslmApi2/api2/user/addpriacypolicy";
                break;
            case "is_change":
                absoluteUrl = baseUrl + "/gslmApi2/api2/check/queryIsChange2";
                break;
            case "getMessageUnreadCount":
                absoluteUrl = baseUrl + "/messageApi/api2/usermessage/getUnreadCount";
                break;
            case "getHomeMessages":
                absoluteUrl = baseUrl + "/messageApi/api2/usermessage/scrollUserMsg";
                break;
            case "postCallLog":
                absoluteUrl = baseUrl + "/gslmLog/lmservice/appCallLog/callLog.shtml";
                break;
            case "postSdkErrorLog":
                absoluteUrl = baseUrl + "/gslmLog/lmservice/sdkErrorLog/adderr.shtml";
                break;
            case "loadUnionData":
                absoluteUrl = baseUrl + "/gslmApi2/api2/unionapi/query";
                break;
            case "transLog":
                absoluteUrl = baseUrl + "/gslmApi2/api/service/translog.shtml";
                break;
            case "submitEvaluates":
                absoluteUrl = baseUrl + "/gslmApi2/api2/voiceofcustomer/add";
                break;
            // Any name not listed falls back to the bare base URL instead of null. For example,
            // "unknown" returns baseUrl unchanged.
            default:
                absoluteUrl = baseUrl;
                break;
        }
        return absoluteUrl;
    }

    /**
     * Public wrapper that returns buildUrl's result unchanged.
     */
    public static String getUrl(@NonNull String apiName) {
        return buildUrl(apiName);
    }
}
