/*
 * Serializable data holder for one H5 page entry. It holds app identity fields, two icons, a web
 * site URL, an end time, hot-spot fields, a single sign-on flag, a release scope and a sort order.
 * Each field has a getter and a setter with no checks. Every field is a primitive or a String, so
 * default Java serialization needs nothing extra.
 */
package com.eldevan.appunionlib.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * H5 bean 类
 */
@Keep
public class UnionHtmlBean implements Serializable{
  private String appIcon;
  private int appId;
  private String appKey;
  /**
   * A second icon address kept alongside appIcon. Each is set and read independently.
   */
  private String appLongIcon;
  private String appName;
  private int appSource;
  private String appSubName;
  private int appType;
  /**
   * endTime is a long kept separately from hotEndTime. Nothing here checks that one falls before
   * the other.
   */
  private long endTime;
  /**
   * H5页面热点的有效结束时间戳
   */
  private long hotEndTime;
  /**
   * H5页面热点状态
   */
  private int hotStatus;
  /**
   * H5页面热点用的图片地址
   */
  private String hotpic;
  /**
   * 是否单点登录
   */
  private int ifSso;
  /**
   * 应用适用范围
   */
  private String releaseScope;
  /**
   * H5排序
   */
  private int sortOrder;
  /**
   * The page address is stored as given, with no format check.
   */
  private String webSiteUrl;

  public String getAppIcon() {
    return appIcon;
  }

  public void setAppIcon(String appIcon) {
    this.appIcon = appIcon;
  }

  public int getAppId() {
    return appId;
  }

  public void setAppId(int appId) {
    this.appId = appId;
  }

  public String getAppKey() {
    return appKey;
  }

  public void setAppKey(String appKey) {
    this.appKey = appKey;
  }

  public String getAppLongIcon() {
    return appLongIcon;
  }

  public void setAppLongIcon(String appLongIcon) {
    this.appLongIcon = appLongIcon;
  }

  public String getAppName() {
    return appName;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public int getAppSource() {
    return appSource;
  }

  public void setAppSource(int appSource) {
    this.appSource = appSource;
  }

  public String getAppSubName() {
    return appSubName;
  }

  public void setAppSubName(String appSubName) {
    this.appSubName = appSubName;
  }

  public int getAppType() {
    return appType;
  }

  public void setAppType(int appType) {
    this.appType = appType;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public long getHotEndTime() {
    return hotEndTime;
  }

  public void setHotEndTime(long hotEndTime) {
    this.hotEndTime = hotEndTime;
  }

  /**
   * An int status whose values are not defined in this class. It reads 0 if unset.
   */
  public int getHotStatus() {
    return hotStatus;
  }

  public void setHotStatus(int hotStatus) {
    this.hotStatus = hotStatus;
  }

  public String getHotpic() {
    return hotpic;
  }

  public void setHotpic(String hotpic) {
    this.hotpic = hotpic;
  }

  public int getIfSso() {
    return ifSso;
  }

  public void setIfSso(int ifSso) {
    this.ifSso = ifSso;
  }

  public String getReleaseScope() {
    return releaseScope;
  }

  public void setReleaseScope(String releaseScope) {
    this.releaseScope = releaseScope;
  }

  public int getSortOrder() {
    return sortOrder;
  }

  public void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }

  public String getWebSiteUrl() {
    return webSiteUrl;
  }

  public void setWebSiteUrl(String webSiteUrl) {
    this.webSiteUrl = webSiteUrl;
  }
}
