/*
 * Data holder for one app entry. It holds Android download, launcher and package details, an icon,
 * identifiers, names, a source and a type, a single sign-on flag and a sort order. It has no
 * logic; each field has a getter and a setter. Unset ints read as 0 and unset strings as null.
 */
package com.eldevan.appunionlib.bean;

import android.support.annotation.Keep;

/**
 * APP bean 类
 */
@Keep
public class UnionAppBean {
  /**
   * 安卓应用下载地址
   */
  private String androidDownloadAddr;
  /**
   * 安卓启动类名
   */
  private String androidLauncherName;
  /**
   * 安卓包名
   */
  private String androidPackageName;
  /**
   * 安卓包大小
   */
  private String androidPackageSize;
  /**
   * 应用图标
   */
  private String appIcon;
  /**
   * 应用唯一标识
   */
  private int appId;
  /**
   * 应用appkey
   */
  private String appKey;
  /**
   * 应用名称
   */
  private String appName;
  /**
   * 应用来源
   */
  private int appSource;
  /**
   * 应用副标题
   */
  private String appSubName;
  /**
   * 应用类型
   */
  private int appType;
  /**
   * 是否单点登录
   */
  private int ifSso;
  /**
   * 应用排序
   */
  private int sortOrder;

  public String getAndroidDownloadAddr() {
    return androidDownloadAddr;
  }

  /**
   * Stores the value as given. No URL format is checked.
   */
  public void setAndroidDownloadAddr(String androidDownloadAddr) {
    this.androidDownloadAddr = androidDownloadAddr;
  }

  public String getAndroidLauncherName() {
    return androidLauncherName;
  }

  public void setAndroidLauncherName(String androidLauncherName) {
    this.androidLauncherName = androidLauncherName;
  }

  public String getAndroidPackageName() {
    return androidPackageName;
  }

  public void setAndroidPackageName(String androidPackageName) {
    this.androidPackageName = androidPackageName;
  }

  /**
   * The size is held as text, not as a number, so any arithmetic needs parsing first.
   */
  public String getAndroidPackageSize() {
    return androidPackageSize;
  }

  public void setAndroidPackageSize(String androidPackageSize) {
    this.androidPackageSize = androidPackageSize;
  }

  public String getAppIcon() {
    return appIcon;
  }

  public void setAppIcon(String appIcon) {
    this.appIcon = appIcon;
  }

  /**
   * Reads 0 when the id was never set.
   */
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

  public String getAppName() {
    return appName;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  /**
   * appSource and appType are plain ints. This class defines no allowed values.
   */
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

  /**
   * An int flag. Its meaning per value is not defined here.
   */
  public int getIfSso() {
    return ifSso;
  }

  public void setIfSso(int ifSso) {
    this.ifSso = ifSso;
  }

  public int getSortOrder() {
    return sortOrder;
  }

  /**
   * Any int is accepted, including negatives and duplicates. Nothing sorts on it here.
   */
  public void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }
}
