/*
 * Container that groups data for one response: two URL strings, lists of activity, faddish and
 * feedback beans, one AIData and one extra activity bean. Getters hand back the stored objects,
 * and setters keep the passed lists themselves, so a change made through either side is seen by
 * the other.
 */
package com.eldevan.appunionlib.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class UnionActOtherData {
  private String actCenterUrl;
  /**
   * Null until set. Callers need to check before iterating.
   */
  private List<UnionActivityBean> actDataList;
  private AIData aiData;
  /**
   * A single UnionActivityBean held apart from actDataList. It is not part of that list.
   */
  private UnionActivityBean backupAct;
  private List<UnionFaddishBean> faddish;
  private List<UnionFeedbackBean> feedbackList;
  private String messageCenterUrl;

  public String getActCenterUrl() {
    return actCenterUrl;
  }

  public List<UnionActivityBean> getActDataList() {
    return actDataList;
  }

  public AIData getAiData() {
    return aiData;
  }

  public UnionActivityBean getBackupAct() {
    return backupAct;
  }

  public List<UnionFaddishBean> getFaddish() {
    return faddish;
  }

  public List<UnionFeedbackBean> getFeedbackList() {
    return feedbackList;
  }

  public String getMessageCenterUrl() {
    return messageCenterUrl;
  }

  public void setActCenterUrl(String actCenterUrl) {
    this.actCenterUrl = actCenterUrl;
  }

  public void setActDataList(List<UnionActivityBean> actDataList) {
    this.actDataList = actDataList;
  }

  public void setAiData(AIData aiData) {
    this.aiData = aiData;
  }

  public void setBackupAct(UnionActivityBean backupAct) {
    this.backupAct = backupAct;
  }

  public void setFaddish(List<UnionFaddishBean> faddish) {
    this.faddish = faddish;
  }

  public void setFeedbackList(List<UnionFeedbackBean> feedbackList) {
    this.feedbackList = feedbackList;
  }

  public void setMessageCenterUrl(String messageCenterUrl) {
    this.messageCenterUrl = messageCenterUrl;
  }
}
