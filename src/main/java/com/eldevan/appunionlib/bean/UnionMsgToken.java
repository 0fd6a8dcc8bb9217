/*
 * Holds a target URL, an app key and a page title as plain strings. All three are null until set,
 * and no field is checked or derived.
 */
package com.eldevan.appunionlib.bean;

import android.support.annotation.Keep;

/**
 * 跳转实体类
 */
@Keep
public class UnionMsgToken {
  private String url;
  private String appKey;
  private String pageTitle;

  public String getAppKey() {
    return appKey;
  }

  public String getPageTitle() {
    return pageTitle;
  }

  public String getUrl() {
    return url;
  }

  public void setAppKey(String appKey) {
    this.appKey = appKey;
  }

  public void setPageTitle(String pageTitle) {
    this.pageTitle = pageTitle;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
