/*
 * Data holder for one faddish activity entry. It shares most fields with UnionActivityBean, adds
 * activityType, creTime and releaseScope, and lacks isTop and topTime. It has no logic and each
 * field has a getter and a setter. Unset numbers read as 0 and unset strings as null.
 */
package com.eldevan.appunionlib.bean;

import android.support.annotation.Keep;

@Keep
public class UnionFaddishBean {
  private String activityIcon;
  private int activityId;
  private String activitySubTitle;
  private String activityTitle;
  /**
   * An int type code with no values defined here. 0 also covers an unset type.
   */
  private int activityType;
  private String activityUrl;
  private String appKey;
  /**
   * beginTime and endTime are longs whose unit is not fixed by this class.
   */
  private long beginTime;
  /**
   * creTime is a String, unlike the long time fields around it. It cannot be compared with them
   * without parsing.
   */
  private String creTime;
  private long endTime;
  private int ifSso;
  /**
   * releaseScope is stored next to releaseScopeName. Nothing here ties the two values together.
   */
  private String releaseScope;
  private String releaseScopeName;
  private int sortOrder;
  private int unitId;
  /**
   * A plain int copied as given. No ordering or increase is checked.
   */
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

  public int getActivityType() {
    return activityType;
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

  public String getCreTime() {
    return creTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public int getIfSso() {
    return ifSso;
  }

  public String getReleaseScope() {
    return releaseScope;
  }

  public String getReleaseScopeName() {
    return releaseScopeName;
  }

  public int getSortOrder() {
    return sortOrder;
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

  public void setActivityType(int activityType) {
    this.activityType = activityType;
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

  public void setCreTime(String creTime) {
    this.creTime = creTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public void setIfSso(int ifSso) {
    this.ifSso = ifSso;
  }

  public void setReleaseScope(String releaseScope) {
    this.releaseScope = releaseScope;
  }

  public void setReleaseScopeName(String releaseScopeName) {
    this.releaseScopeName = releaseScopeName;
  }

  public void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }

  public void setUnitId(int unitId) {
    this.unitId = unitId;
  }

  public void setVersion(int version) {
    this.version = version;
  }
}
