package com.eldevan.appunionlib.request;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.eldevan.appunionlib.ApiUrls;
import com.eldevan.appunionlib.EldeVanUnionLib;
import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.bean.CodedLabel;
import com.eldevan.appunionlib.bean.CountHolder;
import com.eldevan.appunionlib.bean.KeyValuePair;
import com.eldevan.appunionlib.bean.LinkEntry;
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
import com.eldevan.appunionlib.bean.UnionUserLevel;
import com.eldevan.appunionlib.bean.ValueRecord;
import com.eldevan.appunionlib.http.ApiException;
import com.eldevan.appunionlib.http.ApiServiceProvider;
import com.eldevan.appunionlib.http.JsonResponseObserver;
import com.eldevan.appunionlib.http.ResultCallback;
import com.eldevan.appunionlib.image.ImageLoader;
import com.eldevan.appunionlib.utils.AesCrypto;
import com.eldevan.appunionlib.utils.AesZeroPadCipher;
import com.eldevan.appunionlib.utils.Logger;
import com.eldevan.appunionlib.utils.Md5Util;
import com.eldevan.appunionlib.utils.SharedPrefsUtil;
import com.eldevan.appunionlib.utils.UnionDataParser;
import com.eldevan.appunionlib.utils.UnionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class UnionRequests {

    private static KeyValuePair changeCache;

    public static Observable<UnionUserInfo> loadUserPrivacy(@NonNull UnionUserInfo userInfo) {
        return Observable.just(userInfo).flatMap(new Function<UnionUserInfo, ObservableSource<UnionUserInfo>>()
        {
            @Override
            public ObservableSource<UnionUserInfo> apply(UnionUserInfo userInfo) throws Exception {
                JSONObject req = new JSONObject();
                req.put("userId", userInfo.getUserId());
                req.put("oldUserId", userInfo.getOldUserId());
                String plainText = req.toString();
                return Observable.zip(postRequest(ApiUrls.getUrl("query_privacy_agreement"),
                        plainText, false),
                        refreshAccessToken(userInfo), new BiFunction<CodedLabel, UnionUserInfo, UnionUserInfo>() {
                            @Override
                            public UnionUserInfo apply(CodedLabel data, UnionUserInfo userInfo)
                                    throws Exception {
                                if (data.getCode() == 0) {
                                    String agreementJson = data.getTitle();
                                    PrivacyAgreementBean agree =
                                            UnionDataParser.parsePrivacyAgreement(agreementJson);
                                    userInfo.setPrivacyAgreementBean(agree);
                                }
                                return userInfo;
                            }
                        });
            }
        });
    }

    public static void submitEvaluation(int questionId, String recommendType, int star, int rebuyType, String text,
                                        final ResultCallback<Boolean> callback) {
        String url = ApiUrls.getUrl("submitEvaluates");
        try {
            JSONObject request = new JSONObject();
            request.put("userId", UnionUtils.getUserId());
            Context context = EldeVanUnionLib.getInstance().getApplication();
            request.put("uniqueId", UnionUtils.getUuid(context));
            request.put("questionId", questionId);
            request.put("type", recommendType);

            switch (recommendType) {
                case "1":
                    request.put("star", star);
                    break;
                case "2":
                    request.put("isRecommend", rebuyType);
                    request.put("remarks", text);
                    break;
                case "3":
                    request.put("remarks", text);
                    break;
            }
            String plainText = request.toString();
            String cipher = AesZeroPadCipher.encrypt(plainText, "", "");
            ApiServiceProvider.getApiService().submitEvaluation(url, "", cipher)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<ResponseBody>() {
                        @Override
                        public void onNext(ResponseBody body) {
                            if (callback != null) {
                                callback.onSuccess(true);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (callback != null) {
                                callback.onFailure(-1, "");
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {

        }
    }

    public static void agreePrivacy(UnionUserInfo userInfo, final ResultCallback<CodedLabel> callback) {
        if (userInfo == null) {
            callback.onFailure(-1, "");
            return;
        }
        Observable.just(userInfo).subscribeOn(Schedulers.io())
                .flatMap(new Function<UnionUserInfo, ObservableSource<CodedLabel>>() {
                    @Override
                    public ObservableSource<CodedLabel> apply(UnionUserInfo userInfo) throws Exception {
                        String url = ApiUrls.getUrl("agree_agreement");
                        JSONObject reqObj = new JSONObject();
                        reqObj.put("userId", userInfo.getUserId());
                        reqObj.put("oldUserId", userInfo.getOldUserId());
                        PrivacyAgreementBean priBean = userInfo.getPrivacyAgreementBean();
                        if (priBean != null) {
                            reqObj.put("opStatus", priBean.getOpStatus());
                            reqObj.put("privateStatus", priBean.getPrivateStatus());
                        }
                        return postRequest(url, reqObj.toString(), false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<CodedLabel>() {
                    @Override
                    public void onNext(CodedLabel response) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onFailure(-1, "");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public static void loginByToken(final String accessToken, final ResultCallback<UnionUserInfo> callback) {
        try {
            String url = ApiUrls.getUrl("user_info_by_token");
            JSONObject request = new JSONObject();
            request.put("accessToken", accessToken);
            String plainText = request.toString();
            String cipherText = AesZeroPadCipher.encrypt(plainText, "", "");

            ApiServiceProvider.getApiService()
                    .getUserInfoByToken(url, "", cipherText)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Function<ResponseBody, ObservableSource<UnionUserInfo>>() {
                        @Override
                        public ObservableSource<UnionUserInfo> apply(ResponseBody body) throws Exception {
                            CodedLabel model = UnionUtils.parseResponse(body);
                            if (model.getCode() != 0) {
                                throw new ApiException(model.getCode(), model.getLabel());
                            }
                            String cipher = model.getTitle();
                            String plainText = AesZeroPadCipher.decrypt(cipher, "", "");
                            Logger.debug("EldeVanUnion", "userInfo=" + plainText);
                            JSONObject jsonObj = new JSONObject(plainText);
                            String userStr = jsonObj.optString("userInfo");
                            UnionUserInfo userInfo = UnionDataParser.parseUserInfo(userStr);
                            userInfo.setUserToken(accessToken);

                            return Observable.just(userInfo);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<UnionUserInfo>() {
                        @Override
                        public void onNext(UnionUserInfo userInfo) {
                            if (callback != null) {
                                callback.onSuccess(userInfo);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.error("EldeVanUnion", "" + e.getMessage());
                            String reason = "";
                            int code = -1;
                            if (e instanceof ApiException) {
                                ApiException apiEx = (ApiException) e;
                                code = apiEx.getCode();
                                reason = apiEx.getMessage();
                            }
                            if (callback != null) {
                                callback.onFailure(code, reason);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {

        }
    }

    public static void loginByPassword(final String account, final String password, final ResultCallback<UnionUserInfo> callback) {
        String url = ApiUrls.getUrl("user_login");
        try {
            JSONObject reqJsonObj = new JSONObject();
            reqJsonObj.put("account", account);
            reqJsonObj.put("", Md5Util.md5(password));
            String plainText = reqJsonObj.toString();
            String cipherText = AesZeroPadCipher.encrypt(plainText,
                    "", "");

            ApiServiceProvider.getApiService().userNameLogin(url,
                    "", cipherText)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Function<ResponseBody, ObservableSource<UnionUserInfo>>() {
                        @Override
                        public ObservableSource<UnionUserInfo> apply(ResponseBody body) throws Exception {
                            CodedLabel model = UnionUtils.parseResponse(body);
                            if (model.getCode() != 0) {
                                String label = model.getLabel();
                                throw new ApiException(model.getCode(), label);
                            }
                            String cipherText = model.getTitle();
                            String plainText = AesZeroPadCipher.decrypt(cipherText, "", "");
                            Logger.debug("EldeVanUnion", "userInfo=" + plainText);
                            UnionUserInfo userInfo = UnionDataParser.parseUserInfo(plainText);

                            return loadUserPrivacy(userInfo);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<UnionUserInfo>() {
                        @Override
                        public void onNext(UnionUserInfo userInfo) {
                            if (callback != null) {
                                callback.onSuccess(userInfo);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String reason = "";
                            int code = -1;
                            if (e instanceof ApiException) {
                                ApiException apiEx = (ApiException) e;
                                code = apiEx.getCode();
                                reason = apiEx.getMessage();
                            }
                            if (callback != null) {
                                callback.onFailure(code, reason);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } catch (Exception e) {

        }
    }

    private static LinkEntry getLocalConfig() {
        return readLocalConfig();
    }

    public static Observable<UnionUserInfo> refreshAccessToken(@NonNull UnionUserInfo userInfo) {
        return Observable.just(userInfo).flatMap(new Function<UnionUserInfo, ObservableSource<ResponseBody>>() {
            @Override
            public ObservableSource<ResponseBody> apply(UnionUserInfo userInfo) throws Exception {
                JSONObject reqJsonObj = new JSONObject();
                reqJsonObj.put("userId", userInfo.getUserId());
                String plainText = reqJsonObj.toString();
                String cipherText = AesZeroPadCipher.encrypt(plainText, "", "");

                String url = ApiUrls.getUrl("access_token");
                return ApiServiceProvider.getApiService().getAccessToken(url, "", cipherText);
            }
        }).flatMap(new Function<ResponseBody, ObservableSource<UnionUserInfo>>() {
            @Override
            public ObservableSource<UnionUserInfo> apply(ResponseBody body) throws Exception {
                CodedLabel model = UnionUtils.parseResponse(body);
                if (model.getCode() != 0) {
                    throw new ApiException(model.getCode(), model.getLabel());
                }
                String userTokenCipher = model.getTitle();
                String userTokenPlain = AesZeroPadCipher.decrypt(userTokenCipher, "", "");
                Logger.debug("EldeVanUnion", "userToken received");
                JSONObject userTokenObj = new JSONObject(userTokenPlain);
                userInfo.setUserToken(userTokenObj.optString("accessToken"));
                userInfo.setExpiresIn(userTokenObj.optLong("expiresIn"));

                return Observable.just(userInfo);
            }
        });
    }

    private static Observable<CodedLabel> postRequest(String url, String jsonText, final boolean needDeCipher) {
        String cipherText = AesZeroPadCipher.encrypt(jsonText, "", "");

        return ApiServiceProvider.getApiService()
                .executePost(url, "", cipherText)
                .flatMap(new Function<ResponseBody, ObservableSource<CodedLabel>>() {
                    @Override
                    public ObservableSource<CodedLabel> apply(ResponseBody body) {
                        CodedLabel respObj = UnionUtils.parseResponse(body);
                        if (respObj.getCode() == 0 && needDeCipher) {
                            String cipherResp = respObj.getTitle();
                            String respPlain = AesZeroPadCipher.decrypt(cipherResp,
                                    "", "");
                            respObj.setTitle(respPlain);
                        }
                        return Observable.just(respObj);
                    }
                }).onErrorReturnItem(new CodedLabel(-1, ""));
    }

    private static String buildCipherKey(Context context) {
        String md5Key;
        String[] keyList = new String[4];
        // 包含 keypass、Application 包名、SDK 包名，然后由小到大排序
        keyList[0] = context.getString(R.string.unionlib_keypass);
        keyList[1] = context.getPackageName();
        keyList[2] = "com.eldevan.appunionlib";
        keyList[3] = "";
        Arrays.sort(keyList);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keyList.length; i++) {
            builder.append(keyList[i]);
        }
        md5Key = Md5Util.md5((builder.toString() + "EldeVan"));
        return md5Key;
    }

    private static List<String> collectImageUrls(LinkEntry entry) {
        List<String> imageList = new ArrayList<>();
        try {
            if (TextUtils.isEmpty(entry.getUrl())) {
                return imageList;
            }
            UnionRecommendData recommendData = UnionDataParser.parseRecommendData(entry.getUrl());
            List<UnionHtmlBean> htmlDataList = recommendData.getHtmlDataList();
            List<UnionAppBean> appDataList = recommendData.getAppDataList();
            List<UnionActivityBean> actDataList = recommendData.getActDataList();
            List<UnionFeedbackBean> feedbackDataList = recommendData.getFeedbackList();
            List<UnionH5Layout> h5LayoutList = recommendData.getH5LayoutList();

            if (htmlDataList != null) {
                int h5LayoutCount = h5LayoutList == null ? 0 : h5LayoutList.size();
                for (int i = 0; i < htmlDataList.size(); i++) {
                    UnionHtmlBean htmlBean = htmlDataList.get(i);
                    String imageUrl;
                    if (h5LayoutCount >= i + 1) {
                        UnionH5Layout h5Layout = h5LayoutList.get(i);
                        String layoutType = h5Layout == null ? "1" : h5Layout.getType();
                        boolean useLongIcon = "1".equals(layoutType) ? false : true;
                        if (useLongIcon) {
                            imageUrl = htmlBean.getAppLongIcon();
                        } else {
                            imageUrl = htmlBean.getAppIcon();
                        }
                    } else {
                        imageUrl = htmlBean.getAppIcon();
                    }
                    imageList.add(imageUrl);
                }
            }

            if (appDataList != null) {
                for (UnionAppBean appBean : appDataList) {
                    imageList.add(appBean.getAppIcon());
                }
            }
            if (actDataList != null) {
                int count = actDataList.size();
                if (count >= 2) {
                    for (UnionActivityBean actBean : actDataList) {
                        imageList.add(actBean.getActivityIcon());
                    }
                } else if (count == 1) {
                    // 只有1个活动时，再加上备用活动的图标
                    for (UnionActivityBean actBean : actDataList) {
                        imageList.add(actBean.getActivityIcon());
                    }
                    UnionActivityBean actBean = recommendData.getBackupAct();
                    if (actBean != null) {
                        imageList.add(actBean.getActivityIcon());
                    }
                }
            }
            if (feedbackDataList != null) {
                for (UnionFeedbackBean feedbackBean : feedbackDataList) {
                    imageList.add(feedbackBean.getPictureName());
                }
            }

            List<UnionFaddishBean> faddishList = recommendData.getFaddish();
            if (faddishList != null) {
                for (UnionFaddishBean unionFaddishBean : faddishList) {
                    imageList.add(unionFaddishBean.getActivityIcon());
                }
            }

        } catch (Exception e) {

        }
        return imageList;
    }

    private static void preloadImages(final ResultCallback<Boolean> callback) {
        DisposableObserver ob = Observable.just(getLocalConfig()).subscribeOn(Schedulers.io())
                .flatMap(new Function<LinkEntry, ObservableSource<List<String>>>() {
                    @Override
                    public ObservableSource<List<String>> apply(LinkEntry entry) {
                        return Observable.just(collectImageUrls(entry));
                    }
                })
                .flatMap(new Function<List<String>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(List<String> strings) {
                        return Observable.just(downloadAll(strings));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            if (callback != null) {
                                callback.onSuccess(true);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        UnionUtils.addDisposable(ob);
    }

    public static void requestSmsCode(String account, final ResultCallback<Boolean> callback) {
        try {
            String url = ApiUrls.getUrl("get_sms_code");
            JSONObject reqJsonObj = new JSONObject();
            reqJsonObj.put("account", account);
            String plainText = reqJsonObj.toString();
            String cipherText = AesZeroPadCipher.encrypt(plainText,
                    "", "");

            ApiServiceProvider.getApiService().getValidateCode(url,
                    "", cipherText)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Function<ResponseBody, ObservableSource<Integer>>() {
                        @Override
                        public ObservableSource<Integer> apply(ResponseBody body) throws Exception {
                            CodedLabel model = UnionUtils.parseResponse(body);
                            if (model.getCode() != 0) {
                                throw new ApiException(model.getCode(), model.getLabel());
                            }
                            return Observable.just(0);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Integer>() {
                        @Override
                        public void onNext(Integer success) {
                            if (callback != null) {
                                callback.onSuccess(true);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String reason = "";
                            int code = -1;
                            if (e instanceof ApiException) {
                                ApiException apiEx = (ApiException) e;
                                code = apiEx.getCode();
                                reason = apiEx.getMessage();
                            }
                            if (callback != null) {
                                callback.onFailure(code, reason);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } catch (Exception e) {

        }

    }

    public static void loginByValidateCode(final String account,
                                           final String validateCode,
                                           final ResultCallback<UnionUserInfo> callback) {
        String url = ApiUrls.getUrl("user_login");
        try {
            JSONObject reqJsonObj = new JSONObject();
            reqJsonObj.put("account", account);
            reqJsonObj.put("validateCode", validateCode);
            String plainText = reqJsonObj.toString();
            String cipherText = AesZeroPadCipher.encrypt(plainText,
                    "", "");
            ApiServiceProvider.getApiService().userNameLogin(url,
                    "", cipherText)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Function<ResponseBody, ObservableSource<UnionUserInfo>>() {
                        @Override
                        public ObservableSource<UnionUserInfo> apply(ResponseBody body) throws Exception {
                            CodedLabel model = UnionUtils.parseResponse(body);
                            if (model.getCode() != 0) {
                                String label = model.getLabel();
                                throw new ApiException(model.getCode(), label);
                            }
                            String cipherText = model.getTitle();
                            String plainText = AesZeroPadCipher.decrypt(cipherText, "", "");
                            Logger.error("EldeVanUnion", "userInfo=" + plainText);

                            UnionUserInfo userInfo = UnionDataParser.parseUserInfo(plainText);
                            return loadUserPrivacy(userInfo);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<UnionUserInfo>() {
                        @Override
                        public void onNext(UnionUserInfo userInfo) {
                            if (callback != null) {
                                callback.onSuccess(userInfo);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String reason = "";
                            int code = -1;
                            if (e instanceof ApiException) {
                                ApiException apiEx = (ApiException) e;
                                code = apiEx.getCode();
                                reason = apiEx.getMessage();
                            }
                            if (callback != null) {
                                callback.onFailure(code, reason);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } catch (Exception e) {

        }

    }

    private static boolean downloadImage(String url) {
        try {
            if (ImageLoader.downloadFileSync(url) != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static boolean downloadAll(List<String> imageList) {
        try {
            if (imageList.size() == 0) {
                return false;
            }
            boolean allSucc = true;
            ExecutorService exec = Executors.newFixedThreadPool(5);
            List<Future<Boolean>> resultList = new ArrayList<>();

            // get reponse in sequence of submitting tasks
            for (String url : imageList) {
                Callable<Boolean> call = new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        boolean ret = downloadImage(url);
                        Logger.debug("EldeVanUnion", "end imageUrl =" + url
                                + ";result=" + ret);
                        return ret;
                    }
                };
                Future<Boolean> future = exec.submit(call);
                resultList.add(future);
            }

            for (Future<Boolean> fs : resultList) {
                if (fs.get() == false) {
                    allSucc = false;
                }
            }
            exec.shutdown();
            return allSucc;
        } catch (Exception e) {
            return false;
        }
    }

    public static void clearCache(Context context) {
        if (context == null) {
            return;
        }
        SharedPrefsUtil.putString(context, "union_data_bind_info_date", "");
        SharedPrefsUtil.putString(context, "union_data_other_config_date", "");
        SharedPrefsUtil.putString(context, "union_data_other_config", "");
        SharedPrefsUtil.putString(context, "union_data_bind_info", "");
        SharedPrefsUtil.putString(context, "app_silence_configs", "");
    }

    private static LinkEntry readLocalConfig() {
        LinkEntry entry = new LinkEntry();
        try {
            Application application = EldeVanUnionLib.getInstance()
                    .getApplication();
            if (application == null) {
                return entry;
            }
            String bindCipher = SharedPrefsUtil.getString(application,
                    "union_data_bind_info", "");
            String bindInfoData = AesCrypto.decrypt(bindCipher, buildCipherKey(application));
            if (TextUtils.isEmpty(bindInfoData)) {
                return entry;
            }
            String otherCipher = SharedPrefsUtil.getString(application,
                    "union_data_other_config", "");
            String otherInfoData = AesCrypto.decrypt(otherCipher, buildCipherKey(application));
            if (TextUtils.isEmpty(otherInfoData)) {
                return entry;
            }

            JSONObject bindObj = new JSONObject(bindInfoData);
            JSONObject otherObj = new JSONObject(otherInfoData);
            Iterator<String> iter = otherObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = otherObj.opt(key);
                bindObj.put(key, value);
            }
            entry.setUrl(bindObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * 获取配置信息数据
     *
     * @param application Context
     * @return UnionBindInfoData
     */
    private static Observable<UnionBindInfoData> loadBindInfo(Context application, String date) {
        if (!TextUtils.isEmpty(date)) {
            String localDate = SharedPrefsUtil.getString(application,
                    "union_data_bind_info_date", "");
            String dataCipher = SharedPrefsUtil.getString(application,
                    "union_data_bind_info", "");
            if (date.equals(localDate) && !TextUtils.isEmpty(dataCipher)) {
                String json = AesCrypto.decrypt(dataCipher, buildCipherKey(application));
                UnionBindInfoData updateInfo = UnionDataParser.parseBindInfo(json);
                if (updateInfo != null) {
                    return Observable.just(updateInfo);
                }
            }
        }

        String url = ApiUrls.getUrl("queryBindInfo");
        return fetchUnionData(url).flatMap(new Function<CodedLabel, ObservableSource<UnionBindInfoData>>() {
            @Override
            public ObservableSource<UnionBindInfoData> apply(CodedLabel data) throws Exception {
                int code = data.getCode();
                if (code == 0) {
                    String json = data.getTitle();
                    UnionBindInfoData updateInfo =
                            UnionDataParser.parseBindInfo(json);
                    if (updateInfo != null) {
                        String cipher = AesCrypto.encrypt(json, buildCipherKey(application));
                        SharedPrefsUtil.putString(application,
                                "union_data_bind_info", cipher);
                        if (!TextUtils.isEmpty(date)) {
                            SharedPrefsUtil.putString(application,
                                    "union_data_bind_info_date", date);
                        }
                    } else {
                        throw new Exception("");
                    }
                    return Observable.just(updateInfo);
                } else {
                    // 请求失败就用旧数据
                    String dataCipher = SharedPrefsUtil.getString(application
                            , "union_data_bind_info", "");
                    if (TextUtils.isEmpty(dataCipher)) {
                        throw new ApiException(code, data.getLabel());
                    }
                    String json = AesCrypto.decrypt(dataCipher, buildCipherKey(application));
                    UnionBindInfoData updateInfo = UnionDataParser.parseBindInfo(json);
                    if (updateInfo != null) {
                        return Observable.just(updateInfo);
                    }
                    throw new ApiException(code, data.getLabel());
                }
            }
        });
    }

    private static Observable<CodedLabel> fetchUnionData(String url) {
        String appKey = UnionUtils.getAppKey();

        return ApiServiceProvider.getApiService()
                .getUnionData(url, appKey, "", "1")
                .flatMap(new Function<ResponseBody, ObservableSource<CodedLabel>>() {
                    @Override
                    public ObservableSource<CodedLabel> apply(ResponseBody body) {
                        CodedLabel respObj = UnionUtils.parseResponse(body);
                        return Observable.just(respObj);
                    }
                }).onErrorReturnItem(new CodedLabel(-1, ""));
    }

    /**
     * 加载消息
     */
    public static void loadHomeMessages(final ResultCallback<List<ValueRecord>> callback) {
        String url = ApiUrls.getUrl("getHomeMessages");
        String uuid = UnionUtils.getUuid(EldeVanUnionLib.getInstance().getApplication());
        ApiServiceProvider.getApiService().getHomeMessages(url,
                UnionUtils.getAppKey(),
                "",
                UnionUtils.getEncryptedUserId(),
                UnionUtils.getEncryptedOldUserId(),
                uuid, 6).subscribeOn(Schedulers.io())
                .flatMap(new Function<ResponseBody, ObservableSource<List<ValueRecord>>>() {
                    @Override
                    public ObservableSource<List<ValueRecord>> apply(ResponseBody body) throws Exception {
                        String messagesJson = null;
                        CodedLabel respObj = UnionUtils.parseResponse(body);
                        if (respObj.getCode() == 0) {
                            messagesJson = respObj.getTitle();
                            List<ValueRecord> list = UnionDataParser.parseMessageList(messagesJson);
                            return Observable.just(list);
                        }
                        throw new Exception("");
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<ValueRecord>>() {
                    @Override
                    public void onNext(List<ValueRecord> recordList) {
                        callback.onSuccess(recordList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailure(-1, "");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public static void fetchBindInfo(final String date, final ResultCallback<UnionBindInfoData> callback) {
        final String appKey = UnionUtils.getAppKey();
        final Application application = EldeVanUnionLib.getInstance().getApplication();
        if (TextUtils.isEmpty(appKey)|| application==null) {
            Log.e("EldeVanUnion", "联盟sdk未初始化，请在Application onCreate中初始化联盟SDK");
            return;
        }
        Observable.just(appKey).subscribeOn(Schedulers.io())
                .delay(200, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<UnionBindInfoData>>() {
                    @Override
                    public ObservableSource<UnionBindInfoData> apply(String appKey) {
                        return loadBindInfo(application, date);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<UnionBindInfoData>() {
                    @Override
                    public void onNext(UnionBindInfoData data) {
                        try {
                            if (callback != null) {
                                callback.onSuccess(data);
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onFailure(-1, "");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private static Observable<KeyValuePair> checkChanges() {
        KeyValuePair pair = changeCache;
        if (pair == null) {
            String url = ApiUrls.getUrl("is_change");
            String appKey = UnionUtils.getAppKey();

            return ApiServiceProvider.getApiService()
                    .isChange(url, appKey, "")
                    .flatMap(new Function<ResponseBody, ObservableSource<KeyValuePair>>() {
                        @Override
                        public ObservableSource<KeyValuePair> apply(ResponseBody body) {
                            CodedLabel respObj = UnionUtils.parseResponse(body);
                            KeyValuePair pair = new KeyValuePair();
                            try {
                                if (respObj.getCode() == 0) {
                                    String json = respObj.getTitle();
                                    JSONObject bindChangeObj = new JSONObject(json);
                                    // 获取bindDate
                                    pair.setName(bindChangeObj.optString("bindInfoChangeDate"));
                                    // 获取otherDate
                                    pair.setValue(bindChangeObj.optString("otherInfoChangeDate"));
                                    changeCache = pair;
                                    return Observable.just(pair);
                                }
                            } catch (Exception e) {
                            }
                            return Observable.just(pair);
                        }
                    }).onErrorReturnItem(new KeyValuePair());
        } else {
            return Observable.just(pair);
        }
    }

    /**
     * 获取配置信息数据
     *
     * @param application Context
     * @return UnionActOtherData
     */
    private static Observable<UnionActOtherData> loadOtherConfig(Context application, String date) {
        if (!TextUtils.isEmpty(date)) {
            String localDate = SharedPrefsUtil.getString(application,
                    "union_data_other_config_date", "");
            String dataCipher = SharedPrefsUtil.getString(application,
                    "union_data_other_config", "");
            if (date.equals(localDate) && !TextUtils.isEmpty(dataCipher)) {
                String json = AesCrypto.decrypt(dataCipher, buildCipherKey(application));
                UnionActOtherData updateInfo = UnionDataParser.parseActOtherData(json);
                if (updateInfo != null) {
                    return Observable.just(updateInfo);
                }
            }
        }

        String url = ApiUrls.getUrl("queryOtherConfig");
        return fetchUnionData(url).flatMap(new Function<CodedLabel, ObservableSource<UnionActOtherData>>() {
            @Override
            public ObservableSource<UnionActOtherData> apply(CodedLabel data) throws Exception {
                int code = data.getCode();
                if (code == 0) {
                    String json = data.getTitle();
                    UnionActOtherData updateInfo =
                            UnionDataParser.parseActOtherData(json);
                    if (updateInfo != null) {
                        String cipher = AesCrypto.encrypt(json, buildCipherKey(application));
                        SharedPrefsUtil.putString(application,
                                "union_data_other_config", cipher);
                        if (!TextUtils.isEmpty(date)) {
                            SharedPrefsUtil.putString(application,
                                    "union_data_other_config_date", date);
                        }
                    } else {
                        throw new Exception("");
                    }
                    return Observable.just(updateInfo);
                } else {
                    String dataCipher = SharedPrefsUtil.getString(application
                            , "union_data_other_config", "");
                    if (TextUtils.isEmpty(dataCipher)) {
                        throw new ApiException(code, data.getLabel());
                    }
                    String json = AesCrypto.decrypt(dataCipher, buildCipherKey(application));
                    UnionActOtherData updateInfo = UnionDataParser.parseActOtherData(json);
                    if (updateInfo != null) {
                        return Observable.just(updateInfo);
                    }
                    throw new ApiException(code, data.getLabel());
                }
            }
        });
    }

    public static void loadUnreadCount(final ResultCallback<Integer> callback) {
        String url = ApiUrls.getUrl("getMessageUnreadCount");
        String uuid = UnionUtils.getUuid(EldeVanUnionLib.getInstance().getApplication());
        ApiServiceProvider.getApiService().getMessageUnreadCount(url,
                "",
                UnionUtils.getAppKey(),
                UnionUtils.getEncryptedUserId(),
                UnionUtils.getEncryptedOldUserId(),
                uuid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new JsonResponseObserver() {
                    @Override
                    public void onFailure(int code, String reason) {
                        try {
                            if (callback != null) {
                                callback.onFailure(code, reason);
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            int count = jsonObject.optInt("obj");
                            if (callback != null) {
                                callback.onSuccess(count);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
    }

    public static void fetchOtherConfig(final String date, final ResultCallback<UnionActOtherData> callback) {
        final String appKey = UnionUtils.getAppKey();
        final Application application = EldeVanUnionLib.getInstance().getApplication();
        if (TextUtils.isEmpty(appKey)|| application==null) {
            Log.e("EldeVanUnion", "联盟sdk未初始化，请在Application onCreate中初始化联盟SDK");
            return;
        }
        Observable.just(appKey).subscribeOn(Schedulers.io()).flatMap(new Function<String, ObservableSource<UnionActOtherData>>() {
            @Override
            public ObservableSource<UnionActOtherData> apply(String appKey) {
                return loadOtherConfig(application, date);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<UnionActOtherData>() {

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(UnionActOtherData data) {
                try {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    private static Observable<CodedLabel> postTransLog() {
        String appKey = UnionUtils.getAppKey();
        String url = ApiUrls.getUrl("transLog");

        return ApiServiceProvider.getApiService()
                .translog(url, appKey, "")
                .flatMap(new Function<ResponseBody, ObservableSource<CodedLabel>>() {
                    @Override
                    public ObservableSource<CodedLabel> apply(ResponseBody body) throws Exception {
                        CodedLabel respObj = UnionUtils.parseResponse(body);
                        return Observable.just(respObj);
                    }
                }).onErrorReturnItem(new CodedLabel(-1, ""));
    }

    /**
     * 检查更新日期
     *
     * @param callback 返回值
     */
    public static void checkChangeDates(final ResultCallback<KeyValuePair> callback) {
        checkChanges().subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<KeyValuePair>() {
                    @Override
                    public void onNext(KeyValuePair pair) {
                        try {
                            if (callback != null) {
                                callback.onSuccess(pair);
                            }
                        } catch (Exception e) {

                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        try {
                            if (callback != null) {
                                callback.onFailure(-1, "");
                            }
                        } catch (Exception ex) {

                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 获取用户等级
     *
     * @param userId 用户ID
     */
    public static void loadUserLevel(String userId, final ResultCallback<UnionUserLevel> callback) {
        try {
            String url = ApiUrls.getUrl("get_user_level");
            ApiServiceProvider.getApiService()
                    .getUserLevel(url, "",
                            UnionUtils.getEncryptedUserId(),
                            UnionUtils.getEncryptedOldUserId())
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Function<ResponseBody, ObservableSource<UnionUserLevel>>() {
                        @Override
                        public ObservableSource<UnionUserLevel> apply(ResponseBody body) throws Exception {
                            CodedLabel data = UnionUtils.parseResponse(body);
                            int code = data.getCode();
                            if (code == 0) {
                                UnionUserLevel level = new UnionUserLevel();
                                String json = data.getTitle();
                                JSONObject jsonLevel = new JSONObject(json);
                                double starNum = jsonLevel.optDouble("starNum", 0);
                                level.setStarNum(starNum);
                                return Observable.just(level);
                            }
                            throw new ApiException(code, data.getLabel());
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<UnionUserLevel>() {
                        @Override
                        public void onNext(UnionUserLevel level) {
                            if (callback != null) {
                                callback.onSuccess(level);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String reason = "";
                            int code = -1;
                            if (e instanceof ApiException) {
                                ApiException apiEx = (ApiException) e;
                                code = apiEx.getCode();
                                reason = apiEx.getMessage();
                            }
                            if (callback != null) {
                                callback.onFailure(code, reason);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取运营推荐内容
     */
    public static void loadRecommend(final ResultCallback<UnionRecommendData> callback) {
        DisposableObserver ob = Observable.just(getLocalConfig()).subscribeOn(Schedulers.io())
                .filter(new Predicate<LinkEntry>() {
                    @Override
                    public boolean test(LinkEntry linkEntry) {
                        return (linkEntry != null && !TextUtils.isEmpty(linkEntry.getUrl()));
                    }
                })
                .flatMap(new Function<LinkEntry, ObservableSource<UnionRecommendData>>() {
                    @Override
                    public ObservableSource<UnionRecommendData> apply(LinkEntry linkEntry) {
                        UnionRecommendData data = UnionDataParser.parseRecommendData(linkEntry.getUrl());
                        data.setFrom(linkEntry.getName());
                        data.setNeedReload(linkEntry.isEnabled());
                        return Observable.just(data);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<UnionRecommendData>() {
                    @Override
                    public void onNext(UnionRecommendData unionRecommendData) {
                        if (callback != null) {
                            callback.onSuccess(unionRecommendData);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        UnionUtils.addDisposable(ob);
    }

    public static void initSdk(final ResultCallback<Boolean> callback) {
        final Application application = EldeVanUnionLib.getInstance().getApplication();
        if (application == null) {
            return;
        }
        UnionUtils.addDisposable(Observable.just("").subscribeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<CodedLabel>>() {
                    @Override
                    public ObservableSource<CodedLabel> apply(String ignored) {
                        String lastVersion = SharedPrefsUtil.getString(application,
                                "sdk_version_key", "");
                        // SDK 版本变化时清空本地缓存
                        if (!"2.1.0".equals(lastVersion)) {
                            Logger.error("EldeVanUnion", "");
                            clearCache(application);
                            SharedPrefsUtil.putString(application, "sdk_version_key",
                                    "2.1.0");
                        }
                        return postTransLog();
                    }
                })
                .flatMap(new Function<CodedLabel, ObservableSource<CountHolder>>() {
                    @Override
                    public ObservableSource<CountHolder> apply(CodedLabel data) throws Exception {
                        int code = data.getCode();
                        CountHolder holder = new CountHolder();
                        if (code == 0) {
                            String jsonText = data.getTitle();
                            JSONObject jsonObject = new JSONObject(jsonText);
                            int trackPhoneLogs = jsonObject.optInt("ifTransCallLog");
                            int trackCrashLogs = jsonObject.optInt("ifTransErrorLog");
                            String silenceText = jsonObject.optString("appSilenceConfigs");
                            // 有数据，立刻生效
                            if (!TextUtils.isEmpty(silenceText)) {
                                SharedPrefsUtil.putString(application, "app_silence_configs",
                                        silenceText);
                                if (UnionDataParser.isInAnyTimeRange(silenceText)) {
                                    throw new ApiException(-2, "silence");
                                }
                            }
                            boolean transCallLog = trackPhoneLogs == 1;
                            UnionUtils.setCallLogFlag(transCallLog ? "1" : "0");
                            SharedPrefsUtil.putBoolean(application, "post_call_log", transCallLog);
                            SharedPrefsUtil.putBoolean(application, "post_err_log", trackCrashLogs == 1);

                            if (trackPhoneLogs == 1) {
                                UnionUtils.postCallLog("1"
                                        , "", "");
                            }

                            String logoUrl = jsonObject.optString("startLogo");
                            if (TextUtils.isEmpty(logoUrl)) {
                                SharedPrefsUtil.putString(application,
                                        "sdk_start_logo", "");
                            } else {
                                SharedPrefsUtil.putString(application,
                                        "sdk_start_logo", logoUrl);
                            }
                            holder.setCount(0);
                        } else {
                            UnionUtils.setCallLogFlag("0");
                            SharedPrefsUtil.putBoolean(application, "post_call_log", false);
                            SharedPrefsUtil.putBoolean(application, "post_err_log", false);
                            holder.setCount(-1);
                        }

                        return Observable.just(holder);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<CountHolder>() {
                    @Override
                    public void onNext(CountHolder holder) {
                        if (holder.getCount() == 0) {
                            if (callback != null) {
                                callback.onSuccess(true);
                            }
                        } else {
                            preloadImages(callback);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onFailure(-1, e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
