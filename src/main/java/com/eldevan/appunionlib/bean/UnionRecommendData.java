/*
 * Groups the recommendation content the library works with: app, activity, feedback, faddish, HTML
 * and H5 layout lists, AI assistant data, a backup activity, activity and message center URLs, a
 * from string and a reload flag. It is a plain mutable container with one getter and one setter
 * per field. No field is initialized, so every list and object stays null, and needReload stays
 * false, until it is set.
 */
package com.eldevan.appunionlib.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class UnionRecommendData {
    /**
     * appDataList：app列表  <br/>
     * actDataList 活动列表  <br/>
     * actCenterUrl 活动中心url  <br/>
     * messageCenterUrl 消息中心的url<br/>
     */
    private List<UnionAppBean> appDataList;
    private List<UnionActivityBean> actDataList;
    private String actCenterUrl;

    private String from;

    /**
     * 是否需要重新加载的标识
     */
    private boolean needReload;
    /**
     * 反馈列表
     */
    private List<UnionFeedbackBean> feedbackList;

    private List<UnionFaddishBean> faddish;

    private List<UnionHtmlBean> htmlDataList;
    /**
     * H5布局
     */
    private List<UnionH5Layout> h5LayoutList;
    /**
     * ai助手
     */
    private AIData aiData;

    /**
     * 兜底活动
     */
    private UnionActivityBean backupAct;
    /**
     * 消息中心
     */
    private String messageCenterUrl;


    /**
     * Returns null when no AI data was set, so callers must check before using it.
     */
    public AIData getAiData() {
        return aiData;
    }

    public void setAiData(AIData aiData) {
        this.aiData = aiData;
    }

    public List<UnionH5Layout> getH5LayoutList() {
        return h5LayoutList;
    }

    public void setH5LayoutList(List<UnionH5Layout> h5LayoutList) {
        this.h5LayoutList = h5LayoutList;
    }


    public List<UnionHtmlBean> getHtmlDataList() {
        return htmlDataList;
    }

    public void setHtmlDataList(List<UnionHtmlBean> htmlDataList) {
        this.htmlDataList = htmlDataList;
    }

    public List<UnionFaddishBean> getFaddish() {
        return faddish;
    }

    public void setFaddish(List<UnionFaddishBean> faddish) {
        this.faddish = faddish;
    }

    public List<UnionFeedbackBean> getFeedbackList() {
        return feedbackList;
    }

    public void setFeedbackList(List<UnionFeedbackBean> feedbackList) {
        this.feedbackList = feedbackList;
    }

    public String getActCenterUrl() {
        return actCenterUrl;
    }

    public void setActCenterUrl(String actCenterUrl) {
        this.actCenterUrl = actCenterUrl;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this object's
     * data too.
     */
    public List<UnionAppBean> getAppDataList() {
        return appDataList;
    }

    /**
     * Keeps the caller's list reference as it is; later changes to that list show through
     * getAppDataList.
     */
    public void setAppDataList(List<UnionAppBean> appDataList) {
        this.appDataList = appDataList;
    }

    public List<UnionActivityBean> getActDataList() {
        return actDataList;
    }

    public void setActDataList(List<UnionActivityBean> actDataList) {
        this.actDataList = actDataList;
    }

    /**
     * Null unless setBackupAct was called; the stored object is returned, not copied.
     */
    public UnionActivityBean getBackupAct() {
        return backupAct;
    }

    public void setBackupAct(UnionActivityBean backupAct) {
        this.backupAct = backupAct;
    }

    /**
     * False by default, so only an explicit setNeedReload(true) reports that a reload is needed.
     */
    public boolean isNeedReload() {
        return needReload;
    }

    public void setNeedReload(boolean needReload) {
        this.needReload = needReload;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMessageCenterUrl(String messageCenterUrl) {
        this.messageCenterUrl = messageCenterUrl;
    }

    public String getMessageCenterUrl() {
        return messageCenterUrl;
    }

}
