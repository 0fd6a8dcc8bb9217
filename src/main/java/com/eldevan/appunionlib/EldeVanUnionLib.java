/*
 * Keeps the library's settings in a single instance shared by the process: the Application, share
 * and login types and the registered listeners. Setters either store a value here or hand it to
 * UnionUtils or UnionRequests. CommonWebViewActivity reads the share type and share listener from
 * here when the user taps share.
 */
package com.eldevan.appunionlib;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;

import com.eldevan.appunionlib.common.EldeVanUnion;
import com.eldevan.appunionlib.listener.EldeVanUnionListener;
import com.eldevan.appunionlib.listener.EldeVanUnionShareListener;
import com.eldevan.appunionlib.listener.OnLoginListener;
import com.eldevan.appunionlib.listener.OnUserTokenListener;
import com.eldevan.appunionlib.request.UnionRequests;
import com.eldevan.appunionlib.utils.UnionUtils;

/**
 * 联盟Lib单例对象入口类{@link EldeVanUnionLib}<br/>
 * 用于初始化联盟，以及相关基本信息注册，联盟登录回调方法注册以及联盟分享回调方法注册<br/>
 *
 * @see EldeVanUnionListener 联盟服务回调接口
 * @see EldeVanUnionShareListener 联盟分享回调接口
 * @see OnLoginListener 联盟登录回调接口
 */
@Keep
public class EldeVanUnionLib {

    public static final int SHARE_TYPE_ORIGINAL = 1;//分享方式：系统自带的分享
    public static final int SHARE_TYPE_CUSTOM = 2;//分享方式：自定义分享方式，回调给分享监听器

    private int mShareType = SHARE_TYPE_ORIGINAL;//分享方式：默认为系统自带的分享方式
    private int loginType = EldeVanUnion.LOGIN_TYPE_DISABLE; // 登录功能标识：0：不允许；非0：允许
    private Application application; // 全局application实例
    private EldeVanUnionListener unionListener;  // 联盟服务回调监听器
    private OnLoginListener onLoginListener; // sdk联盟登录回调监听器
    private OnUserTokenListener onUserTokenListener; // 用户token回调监听器
    private EldeVanUnionShareListener shareListener; // 联盟分享回调监听器

    /**
     * volatile makes the double-checked locking below publish a fully built instance to other
     * threads.
     */
    private static volatile EldeVanUnionLib instance; // 单例对象

    public static EldeVanUnionLib getInstance() {
        if (instance == null) {
            synchronized (EldeVanUnionLib.class) {
                if (instance == null) {
                    instance = new EldeVanUnionLib();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化联盟相关必要的变量<br/>
     *
     * @param application application实例
     * @param appKey      联盟App Key
     */
    public void initUnionInfo(Application application, String appKey) {
        this.application = application;
        UnionUtils.setAppKey(appKey);
    }

    /**
     * 清除联盟的数据缓存
     *
     * @param context 上下文
     */
    public void clearUnionData(Context context) {
        UnionRequests.clearCache(context);
    }

    /**
     * 获取全局application
     *
     * @return Application实例
     */
    public Application getApplication() {
        return application;
    }

    /**
     * 获取sdk端直接处理登录回调监听器
     *
     * @return OnLoginListener实例或null
     */
    public OnLoginListener getLoginListener() {
        return onLoginListener;
    }

    /**
     * 判断是否允许登录
     *
     * @return true：允许，false：不允许
     */
    public boolean isLoginEnable() {
        // Any value other than LOGIN_TYPE_DISABLE counts as enabled.
        return !(loginType == EldeVanUnion.LOGIN_TYPE_DISABLE);
    }

    /**
     * 获取联盟登录方式<br/>
     *
     * @return 登录方式，0：不允许登录
     */
    public int getLoginType() {
        return loginType;
    }

    /**
     * 获取联盟分享方式<br/>
     *
     * @return 1：系统默认；2：拼装数据参数回调给SDK处理
     */
    public int getShareType() {
        return mShareType;
    }

    /**
     * 获取联盟服务监听
     *
     * @return EldeVanUnionListener实例或null
     */
    public EldeVanUnionListener getUnionListener() {
        return unionListener;
    }

    /**
     * 获取联盟分享结果监听
     *
     * @return EldeVanUnionShareListener或null
     */
    public EldeVanUnionShareListener getUnionShareListener() {
        return shareListener;
    }

    /**
     * 获取sdk端直接处理用户token回调
     *
     * @return OnUserTokenListener实例或null
     */
    public OnUserTokenListener getUserTokenListener() {
        return onUserTokenListener;
    }

    /**
     * 注销联盟登录状态<br/>
     */
    public void logout() {
        UnionUtils.logout();
    }

    public void onDestroy() {
        try {
            // Exceptions from clearing the session are ignored.
            UnionUtils.clearSession();
        } catch (Exception e) {
        }
    }

    /**
     * 注册联盟的回调监听器<br/>
     *
     * @param listener EldeVanUnionListener服务回调监听
     */
    public void registerListener(EldeVanUnionListener listener) {
        this.unionListener = listener;
    }

    /**
     * 注册联盟的登录回调监听器
     *
     * @param listener OnLoginListener登录回调监听
     */
    public void registerLoginListener(OnLoginListener listener) {
        this.onLoginListener = listener;
    }

    /**
     * 注册联盟的分享回调监听器，分享方式为SHARE_TYPE_CUSTOM且监听器不为空时回调监听器处理分享，否则使用系统自带的方式处理<br/>
     *
     * @param shareType 分享方式：SHARE_TYPE_ORIGINAL 系统方式；SHARE_TYPE_CUSTOM 参数回调方式<br/>
     * @param listener  EldeVanUnionShareListener分享回调监听
     */
    public void registerShareListener(int shareType, EldeVanUnionShareListener listener) {
        // Type and listener are stored together; SHARE_TYPE_CUSTOM with a null listener still
        // falls back to the system share sheet.
        this.mShareType = shareType;
        this.shareListener = listener;
    }

    /**
     * 注册用户token回调监听器<br/>
     *
     * @param listener OnUserTokenListener回调监听
     */
    @Keep
    public void registerUserTokenListener(OnUserTokenListener listener) {
        this.onUserTokenListener = listener;
    }

    /**
     * 指定文件提供者(FileProvider)的Authority前缀<br/>
     *
     * @param prefix 文件提供者的Authority前缀
     */
    public void setAuthoritiesPrefix(String prefix) {
        // CommonWebViewActivity builds its FileProvider authority from
        // UnionUtils.getApplicationId() plus ".eldevan.unionlib", using the package name when that
        // is empty.
        UnionUtils.setApplicationId(prefix);
    }

    /**
     * 设置登录token<br/>
     *
     * @param loginToken 用户登录token信息
     */
    public void setLoginToken(String loginToken) {
        UnionUtils.fetchUserInfo(loginToken);
    }

    /**
     * 设置联盟登录方式<br/>
     *
     * @param type 0：不允许登录；非0：允许登录<br/>
     */
    public void setLoginType(int type) {
        this.loginType = type;
    }

    /**
     * 传入用户Id<br/>
     *
     * @param userId 用户Id
     */
    public void setUserId(String userId) {
        UnionUtils.setUserId(userId);
    }

    /**
     * 传入用户信息<br/>
     *
     * @param userInfo 用户信息
     */
    public void setUserInfo(String userInfo) {
        UnionUtils.parseUserInfo(userInfo);
    }

    /**
     * 设置用户token<br/>
     *
     * @param userToken 用户token信息
     */
    public void setUserToken(String userToken) {
        UnionUtils.launchByType(userToken);
    }
}
