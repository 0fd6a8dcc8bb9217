/*
 * Data holder for one activity entry. It holds display text, an icon and a URL, an app key, time
 * values, ordering and version numbers, and unit and scope fields, all reached through getters and
 * setters. It has no logic of its own. Unset numeric fields read as 0 and unset strings as null,
 * so callers cannot tell a missing number from a real 0.
 */
package com.eldevan.appunionlib.bean;

import android.support.annotation.Keep;

/**
 * 群联网活动bean 类
 */
@Keep
public class UnionActivityBean {
  private String activityIcon;
  /**
   * An int id, so 0 also stands for an id that was never set.
   */
  private int activityId;
  private String activitySubTitle;
  private String activityTitle;
  private String activityUrl;
  private String appKey;
  /**
   * beginTime and endTime are longs whose unit is not fixed anywhere in this class. Any comparison
   * with the clock must match the units the data arrives in.
   */
  private long beginTime;
  private long endTime;
  /**
   * ifSso is an int flag, while isTop below is a String. Checks against them must compare an int
   * and a string respectively.
   */
  private int ifSso;
  private String isTop;
  private String releaseScopeName;
  private int sortOrder;
  /**
   * topTime is a long kept separately from isTop. Nothing here keeps the two consistent.
   */
  private long topTime;
  private int unitId;
  private int version;

  public String getActivityIcon() {
    return activityIcon;
  }

  public int getActivityId() {
    return activityId;
  }

  public String getActivitySubTitle() {
    return activitySubTitle;
  }

  public String getActivityTitle() {
    return activityTitle;
  }

  public String getActivityUrl() {
    return activityUrl;
  }

  public String getAppKey() {
    return appKey;
  }

  public long getBeginTime() {
    return beginTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public int getIfSso() {
    return ifSso;
  }

  public String getIsTop() {
    return isTop;
  }

  public String getReleaseScopeName() {
    return releaseScopeName;
  }

  public int getSortOrder() {
    return sortOrder;
  }

  public long getTopTime() {
    return topTime;
  }

  public int getUnitId() {
    return unitId;
  }

  public int getVersion() {
    return version;
  }

  public void setActivityIcon(String activityIcon) {
    this.activityIcon = activityIcon;
  }

  public void setActivityId(int activityId) {
    this.activityId = activityId;
  }

  public void setActivitySubTitle(String activitySubTitle) {
    this.activitySubTitle = activitySubTitle;
  }

  public void setActivityTitle(String activityTitle) {
    this.activityTitle = activityTitle;
  }

  public void setActivityUrl(String activityUrl) {
    this.activityUrl = activityUrl;
  }

  public void setAppKey(String appKey) {
    this.appKey = appKey;
  }

  public void setBeginTime(long beginTime) {
    this.beginTime = beginTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public void setIfSso(int ifSso) {
    this.ifSso = ifSso;
  }

  public void setIsTop(String isTop) {
    this.isTop = isTop;
  }

  public void setReleaseScopeName(String releaseScopeName) {
    this.releaseScopeName = releaseScopeName;
  }

  public void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }

  public void setTopTime(long topTime) {
    this.topTime = topTime;
  }

  public void setUnitId(int unitId) {
    this.unitId = unitId;
  }

  public void setVersion(int version) {
    this.version = version;
  }
}
