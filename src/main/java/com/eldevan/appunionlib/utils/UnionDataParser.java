/*
 * Turns JSON text from the union service into bean objects and decides whether the current time
 * falls in configured time ranges. Each public parser builds its result by handing sections of the
 * response to private helpers, and those helpers build lists from arrays or from JSON strings.
 * Activity, feedback, H5 link, backup-activity and faddish entries are kept only while the device
 * clock is inside their two-minute-shifted window. The silence check reads a stored JSON string
 * instead and uses unshifted, inclusive ranges. The parsers handle failure differently: some
 * return null, some return a partly filled bean, and one throws to its caller.
 */
package com.eldevan.appunionlib.utils;

import android.app.Application;
import android.text.TextUtils;

import com.eldevan.appunionlib.EldeVanUnionLib;
import com.eldevan.appunionlib.bean.AIData;
import com.eldevan.appunionlib.bean.PrivacyAgreementBean;
import com.eldevan.appunionlib.bean.UnionActOtherData;
import com.eldevan.appunionlib.bean.UnionActivityBean;
import com.eldevan.appunionlib.bean.UnionAppBean;
import com.eldevan.appunionlib.bean.UnionBindInfoData;
import com.eldevan.appunionlib.bean.UnionFaddishBean;
import com.eldevan.appunionlib.bean.UnionFeedbackBean;
import com.eldevan.appunionlib.bean.UnionH5Layout;
import com.eldevan.appunionlib.bean.UnionHtmlBean;
import com.eldevan.appunionlib.bean.UnionRecommendData;
import com.eldevan.appunionlib.bean.UnionUserInfo;
import com.eldevan.appunionlib.bean.ValueRecord;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 放置一些解析实体的算法，便于共用。
 */
public class UnionDataParser {

    @NonNull
    private static List<UnionActivityBean> parseActivityList(JSONArray actArray) {
        List<UnionActivityBean> actList = new ArrayList<>();
        if (actArray == null) {
            return actList;
        }
        int len = actArray.length();
        for (int i = 0; i < len; i++) {
            UnionActivityBean actBean = new UnionActivityBean();
            JSONObject actObject = actArray.optJSONObject(i);
            long endTime = actObject.optLong("endTime");
            long beginTime = actObject.optLong("beginTime");
            if (UnionDataParser.isInTimeWindow(beginTime, endTime)) {
                actBean.setBeginTime(beginTime);
                actBean.setEndTime(endTime);
                actBean.setActivityIcon(actObject.optString("activityIcon"));
                actBean.setActivityId(actObject.optInt("activityId"));
                actBean.setIfSso(actObject.optInt("ifSso"));
                actBean.setActivitySubTitle(actObject.optString("activitySubTitle"));
                actBean.setActivityTitle(actObject.optString("activityTitle"));
                actBean.setActivityUrl(actObject.optString("activityUrl"));
                actBean.setSortOrder(actObject.optInt("sortOrder"));
                actBean.setAppKey(actObject.optString("appKey"));
                actBean.setIsTop(actObject.optString("isTop"));
                actBean.setReleaseScopeName(actObject.optString("releaseScopeName"));
                actBean.setVersion(actObject.optInt("version"));
                actBean.setUnitId(actObject.optInt("unitId"));
                actBean.setTopTime(actObject.optLong("topTime"));

                actList.add(actBean);
            }
        }

        return actList;
    }

    /**
     * With no Application available the method answers true, so callers act as silenced. Otherwise
     * it reads the JSON array of ranges stored under "app_silence_configs". The empty default
     * makes isInAnyTimeRange return false, so nothing is silenced when the key is missing.
     */
    public static boolean isSilenced() {
        Application app = EldeVanUnionLib.getInstance().getApplication();
        if (app == null) {
            return true;
        }
        String silenceConfigs = SharedPrefsUtil.getString(app, "app_silence_configs", "");
        return isInAnyTimeRange(silenceConfigs);
    }

    /**
     * 判断当前时间是否在指定的时间范围内（范围整体提前 120000 毫秒，即两分钟）
     */
    private static boolean isInTimeWindow(final long beginTime, final long endTime) {
        // Bounds are exclusive and both are moved back by 120000 ms. Example: begin=1000000 and
        // end=2000000 accept currentTime from 880001 to 1879999. A bound of zero or less leaves
        // that side open, and both non-positive accepts any time.
        long currentTime = System.currentTimeMillis();
        if (beginTime <= 0 && endTime <= 0) {
            return true;
        } else if (beginTime > 0 && endTime <= 0) {
            return currentTime > (beginTime - 120000);
        } else if (beginTime <= 0) {
            return currentTime < (endTime - 120000);
        } else {
            return currentTime > (beginTime - 120000) && currentTime < (endTime - 120000);
        }
    }

    /**
     * 传入一组时间范围的json，当前时间在任一范围内即可
     */
    public static boolean isInAnyTimeRange(String jsons) {
        // Null or empty input means no range matches. Unlike isInTimeWindow, there is no
        // two-minute shift here.
        try {
            if (TextUtils.isEmpty(jsons)) {
                return false;
            }
            JSONArray ja = new JSONArray(jsons);
            long currentTime = System.currentTimeMillis();
            Logger.debug("EldeVanUnion", "currentTimeMillis=" + currentTime);
            // Scanning stops at the first matching range. If a later element is not an object,
            // getJSONObject throws after earlier entries failed to match, and the catch below
            // turns that into false.
            if (ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    long beginTime = jo.optLong("beginTime");
                    long endTime = jo.optLong("endTime");
                    // Both ends are inclusive. A missing endTime reads as 0, so that range can
                    // match only a clock at or before 0, which in practice means never.
                    if (currentTime >= beginTime && currentTime <= endTime) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Nullable
    private static AIData parseAiData(String aiInfo) {
        AIData aiData = null;
        try {
            if (TextUtils.isEmpty(aiInfo)) {
                return null;
            }
            JSONObject aiObj = new JSONObject(aiInfo);
            aiData = new AIData();
            aiData.setAiImageUrl(aiObj.optString("aiImgUri"));
            aiData.setAiJumpUrl(aiObj.optString("aiJumpUri"));
            aiData.setTitle(aiObj.optString("title"));
            aiData.setAiSubTitle(aiObj.optString("aiSubTitle"));
            aiData.setAiSharePicUrl(aiObj.optString("aiSharePicUri"));
            aiData.setAiShareUrl(aiObj.optString("aiShareUri"));
            return aiData;
        } catch (Exception e) {
            return aiData;
        }
    }

    @NonNull
    private static List<UnionAppBean> parseAppList(JSONArray appArray) {
        List<UnionAppBean> appList = new ArrayList<>();
        if (appArray == null) {
            return appList;
        }
        int len = appArray.length();
        for (int i = 0; i < len; i++) {
            UnionAppBean appData = new UnionAppBean();
            JSONObject appObject = appArray.optJSONObject(i);
            appData.setIfSso(appObject.optInt("ifSso"));

            appData.setAppName(appObject.optString("appName"));
            appData.setAndroidPackageSize(appObject.optString("androidPackageSize"));
            appData.setAndroidLauncherName(appObject.optString("androidLauncherName"));
            appData.setAppIcon(appObject.optString("appIconPath"));
            appData.setAppSubName(appObject.optString("appSubName"));
            appData.setAndroidPackageName(appObject.optString("androidPackageName"));
            appData.setAppType(appObject.optInt("appType"));
            appData.setAppId(appObject.optInt("appId"));
            appData.setSortOrder(appObject.optInt("sortOrder"));
            appData.setAppKey(appObject.optString("appKey"));
            appData.setAndroidDownloadAddr(appObject.optString("androidDownloadAddr"));
            appData.setAppSource(appObject.optInt("appSource"));

            appList.add(appData);
        }
        return appList;
    }

    @Nullable
    private static UnionActivityBean parseBackupActivity(String backupAct) {
        UnionActivityBean actData = null;
        try {
            JSONObject actObj = new JSONObject(backupAct);
            actData = new UnionActivityBean();
            long beginTime = actObj.optLong("beginTime");
            long endTime = actObj.optLong("endTime");
            if (!isInTimeWindow(beginTime, endTime)) {
                return null;
            }
            actData.setActivityIcon(actObj.optString("activityIcon"));
            actData.setReleaseScopeName(actObj.optString("releaseScopeName"));
            actData.setActivityTitle(actObj.optString("activityTitle"));
            actData.setActivitySubTitle(actObj.optString("activitySubTitle"));
            actData.setActivityUrl(actObj.optString("activityUrl"));
            actData.setIfSso(actObj.optInt("ifSso"));
            actData.setAppKey(actObj.optString("appKey"));
        } catch (Exception e) {
            return actData;
        }
        return actData;
    }

    @NonNull
    private static List<UnionFeedbackBean> parseFeedbackList(JSONArray feedBackArray) {
        List<UnionFeedbackBean> feedBackList = new ArrayList<>();
        if (feedBackArray == null) {
            return feedBackList;
        }
        int len = feedBackArray.length();
        for (int i = 0; i < len; i++) {
            UnionFeedbackBean feedBackData = new UnionFeedbackBean();
            JSONObject feedBackObject = feedBackArray.optJSONObject(i);
            long beginTime = feedBackObject.optLong("beginTime");
            long endTime = feedBackObject.optLong("endTime");
            if (UnionDataParser.isInTimeWindow(beginTime, endTime)) {
                feedBackData.setQuestionId(feedBackObject.optInt("questionId"));
                feedBackData.setBeginTime(beginTime);
                feedBackData.setEndTime(endTime);
                feedBackData.setTitle(feedBackObject.optString("title"));
                feedBackData.setSubTitle(feedBackObject.optString("subTitle"));
                feedBackData.setSubmitTime(feedBackObject.optLong("submitTime"));
                feedBackData.setType(feedBackObject.optString("type"));
                feedBackData.setQuestionContent(feedBackObject.optString("questionContent"));
                feedBackData.setPictureName(feedBackObject.optString("pictureName"));

                feedBackList.add(feedBackData);
            }
        }
        return feedBackList;
    }

    @Nullable
    public static UnionBindInfoData parseBindInfo(String json) {
        UnionBindInfoData bindInfo = new UnionBindInfoData();
        try {
            JSONObject responseObj = new JSONObject(json);
            JSONArray webSiteArray = responseObj.optJSONArray("bindH5List");
            JSONArray h5LayoutArray = responseObj.optJSONArray("h5Layouts");
            JSONArray appsArray = responseObj.optJSONArray("bindAppList");
            List<UnionHtmlBean> htmlList = parseHtmlList(webSiteArray);
            List<UnionH5Layout> h5LayoutList = parseH5Layouts(h5LayoutArray);
            List<UnionAppBean> appList = parseAppList(appsArray);

            bindInfo.setHtmlDataList(htmlList);
            bindInfo.setH5LayoutList(h5LayoutList);
            bindInfo.setAppDataList(appList);
            return bindInfo;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null array gives an empty list. Every element is kept, since no time window is applied.
     */
    private static List<UnionH5Layout> parseH5Layouts(JSONArray h5LayoutArray) {
        List<UnionH5Layout> h5Layouts = new ArrayList<>();
        if (h5LayoutArray == null) {
            return h5Layouts;
        }
        int len = h5LayoutArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject layoutsObj = h5LayoutArray.optJSONObject(i);
            UnionH5Layout layout = new UnionH5Layout();
            // A layout object without "type" gets "1", so each element still yields a usable
            // layout type.
            layout.setType(layoutsObj.optString("type", "1"));
            h5Layouts.add(layout);
        }
        return h5Layouts;
    }

    /**
     * Takes the array as a JSON string, not as a parsed JSONArray. If parsing stops partway, the
     * catch keeps the entries added so far, so the result may be partial but is never null.
     */
    private static List<UnionFaddishBean> parseFaddishList(String faddishStr) {
        List<UnionFaddishBean> faddishList = new ArrayList<>();
        try {
            if (TextUtils.isEmpty(faddishStr)) {
                return faddishList;
            }
            JSONArray faddishArr = new JSONArray(faddishStr);
            for (int i = 0; i < faddishArr.length(); i++) {
                JSONObject faddishObj = faddishArr.optJSONObject(i);
                UnionFaddishBean faddishData = new UnionFaddishBean();
                long beginTime = faddishObj.optLong("beginTime");
                long endTime = faddishObj.optLong("endTime");
                if (!isInTimeWindow(beginTime, endTime)) {
                    continue;
                }
                faddishData.setActivityIcon(faddishObj.optString("activityIcon"));
                faddishData.setReleaseScope(faddishObj.optString("releaseScope"));
                faddishData.setReleaseScopeName(faddishObj.optString("releaseScopeName"));
                faddishData.setActivityTitle(faddishObj.optString("activityTitle"));
                faddishData.setActivitySubTitle(faddishObj.optString("activitySubTitle"));
                faddishData.setActivityUrl(faddishObj.optString("activityUrl"));
                faddishData.setIfSso(faddishObj.optInt("ifSso"));
                faddishData.setAppKey(faddishObj.optString("appKey"));
                faddishData.setActivityId(faddishObj.optInt("activityId"));

                faddishList.add(faddishData);
            }
        } catch (Exception e) {
        }
        return faddishList;
    }

    @NonNull
    private static List<UnionHtmlBean> parseHtmlList(JSONArray webSiteArray) {
        List<UnionHtmlBean> htmlList = new ArrayList<>();
        if (webSiteArray == null) {
            return htmlList;
        }
        int len = webSiteArray.length();
        for (int i = 0; i < len; i++) {
            UnionHtmlBean htmlData = new UnionHtmlBean();
            JSONObject htmlObject = webSiteArray.optJSONObject(i);
            long beginTime = htmlObject.optLong("beginTime");
            long endTime = htmlObject.optLong("endTime");
            if (!UnionDataParser.isInTimeWindow(beginTime, endTime)) {
                continue;
            }
            htmlData.setAppIcon(htmlObject.optString("appIconPath"));
            htmlData.setAppLongIcon(htmlObject.optString("appLongIconPath"));
            htmlData.setAppSubName(htmlObject.optString("appSubName"));
            htmlData.setIfSso(htmlObject.optInt("ifSso"));
            htmlData.setAppName(htmlObject.optString("appName"));
            htmlData.setAppType(htmlObject.optInt("appType"));
            htmlData.setAppId(htmlObject.optInt("appId"));
            htmlData.setSortOrder(htmlObject.optInt("sortOrder"));
            htmlData.setAppKey(htmlObject.optString("appKey"));
            htmlData.setAppSource(htmlObject.optInt("appSource"));
            htmlData.setWebSiteUrl(htmlObject.optString("webSiteUrl"));
            htmlData.setReleaseScope(htmlObject.optString("releaseScope"));
            htmlData.setHotStatus(htmlObject.optInt("hotStatus"));
            htmlData.setHotpic(htmlObject.optString("hotpic"));
            htmlData.setHotEndTime(htmlObject.optLong("hotEndTime"));

            htmlList.add(htmlData);
        }
        return htmlList;
    }

    @NonNull
    public static List<ValueRecord> parseMessageList(String messageList) {
        List<ValueRecord> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(messageList);
            int len = jsonArray.length();
            for (int i=0; i<len; i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                ValueRecord msgBean = new ValueRecord();
                String key = jo.optString("message_title");
                // A message with no "message_title" is dropped, because the title is used as the
                // record key.
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                msgBean.setKey(key);
                msgBean.setRemark(jo.optString("sub_title"));
                msgBean.setPosition(jo.optInt("message_id"));
                msgBean.setDuration(jo.optLong("create_time"));
                msgBean.setValue(jo.optString("flag"));
                list.add(msgBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Nullable
    public static UnionActOtherData parseActOtherData(String json) {
        UnionActOtherData otherData = new UnionActOtherData();
        try {
            JSONObject responseObj = new JSONObject(json);

            otherData.setAiData(parseAiData(responseObj.optString("aiInfo")));

            otherData.setActDataList(parseActivityList(responseObj.optJSONArray("activity")));

            otherData.setFeedbackList(parseFeedbackList(responseObj.optJSONArray("questionList")));

            otherData.setBackupAct(parseBackupActivity(responseObj.optString("backupActivity")));

            otherData.setMessageCenterUrl(responseObj.optString("messageCenterUri"));

            otherData.setFaddish(parseFaddishList(responseObj.optString("faddish")));

            otherData.setActCenterUrl(responseObj.optString("activityCenterUri"));

            return otherData;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null only when the top-level JSON fails to parse, because the bean is created after
     * that step. The two status fields are set first, so a missing "termsObj" or "reminder" still
     * returns them with no agreement attached.
     */
    public static PrivacyAgreementBean parsePrivacyAgreement(String json) {
        PrivacyAgreementBean agreementBean = null;
        try {
            JSONObject jObj = new JSONObject(json);
            agreementBean = new PrivacyAgreementBean();
            agreementBean.setPrivateStatus(jObj.optString("privateStatus"));
            agreementBean.setOpStatus(jObj.optString("opStatus"));

            JSONObject termsObj = jObj.optJSONObject("termsObj");
            if (termsObj == null) {
                return agreementBean;
            }
            JSONObject agreementObj = termsObj.optJSONObject("reminder");
            if (agreementObj == null) {
                return agreementBean;
            }
            // The reminder texts and the list of linked agreements go into a single Agreement
            // object, with the list nested inside the reminder.
            PrivacyAgreementBean.Agreement reminderAgreement = new PrivacyAgreementBean.Agreement();
            reminderAgreement.setTermsTitle(agreementObj.optString("termsTitle"));
            reminderAgreement.setTermsContent(agreementObj.optString("termsContent"));

            JSONArray arr = termsObj.optJSONArray("agreementList");
            List<PrivacyAgreementBean.Agreement> list = new ArrayList<>();
            // The null check inside the loop condition handles a missing "agreementList" and
            // leaves the agreement list empty. If an element is not an object, getJSONObject
            // throws, and the bean is returned without setAgreement having run.
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                PrivacyAgreementBean.Agreement agreement = new PrivacyAgreementBean.Agreement();
                agreement.setTermsTitle(o.optString("termsTitle"));
                agreement.setTermsContent(o.optString("termsContent"));
                agreement.setTermsUrl(o.optString("termsUrl"));
                list.add(agreement);
            }
            reminderAgreement.setAgreementList(list);
            agreementBean.setAgreement(reminderAgreement);
            return agreementBean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return agreementBean;
    }

    /**
     * Never returns null. If the top-level parse fails, the caller gets an empty bean. Setters run
     * in order, so a later failure keeps the sections already filled.
     */
    public static UnionRecommendData parseRecommendData(String json) {
        UnionRecommendData recommendData = new UnionRecommendData();
        try {
            JSONObject responseObj = new JSONObject(json);

            recommendData.setAiData(parseAiData(responseObj.optString("aiInfo")));

            JSONArray webSiteArray = responseObj.optJSONArray("bindH5List");
            recommendData.setHtmlDataList(parseHtmlList(webSiteArray));

            JSONArray h5LayoutArray = responseObj.optJSONArray("h5Layouts");
            recommendData.setH5LayoutList(parseH5Layouts(h5LayoutArray));

            JSONArray appsArray = responseObj.optJSONArray("bindAppList");
            recommendData.setAppDataList(parseAppList(appsArray));

            JSONArray activitiesArray = responseObj.optJSONArray("activity");
            recommendData.setActDataList(parseActivityList(activitiesArray));

            JSONArray feedBackArray = responseObj.optJSONArray("questionList");
            recommendData.setFeedbackList(parseFeedbackList(feedBackArray));

            recommendData.setBackupAct(parseBackupActivity(responseObj.optString("backupActivity")));
            recommendData.setMessageCenterUrl(responseObj.optString("messageCenterUri"));
            recommendData.setFaddish(parseFaddishList(responseObj.optString("faddish")));
            recommendData.setActCenterUrl(responseObj.optString("activityCenterUri"));

            return recommendData;
        } catch (Exception e) {
            e.printStackTrace();
            return recommendData;
        }
    }

    /**
     * Unlike the other parsers, this one lets JSONException reach the caller when the text is not
     * a JSON object. Missing fields become empty strings.
     */
    public static UnionUserInfo parseUserInfo(String json) throws JSONException {
        UnionUserInfo userInfo = new UnionUserInfo();
        JSONObject responseObj = new JSONObject(json);
        userInfo.setUserName(responseObj.optString("userName"));
        userInfo.setUserId(responseObj.optString("userId"));
        userInfo.setOldUserId(responseObj.optString("oldUserId"));
        userInfo.setGender(responseObj.optString("gender"));
        userInfo.setBirthDate(responseObj.optString("birthDate"));
        return userInfo;
    }
}
