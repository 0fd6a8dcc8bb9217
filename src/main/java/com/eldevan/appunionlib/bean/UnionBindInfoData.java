/*
 * Result of binding a user: three lists, for app beans, H5 layout entries and H5 page beans. Each
 * list is null until set and is stored and returned by reference without copying.
 */
package com.eldevan.appunionlib.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 绑定用户返回实体类
 */
@Keep
public class UnionBindInfoData {
  private List<UnionAppBean> appDataList;
  private List<UnionH5Layout> h5LayoutList;
  private List<UnionHtmlBean> htmlDataList;

  public List<UnionAppBean> getAppDataList() {
    return appDataList;
  }

  public List<UnionH5Layout> getH5LayoutList() {
    return h5LayoutList;
  }

  public List<UnionHtmlBean> getHtmlDataList() {
    return htmlDataList;
  }

  public void setAppDataList(List<UnionAppBean> appDataList) {
    this.appDataList = appDataList;
  }

  public void setH5LayoutList(List<UnionH5Layout> h5LayoutList) {
    this.h5LayoutList = h5LayoutList;
  }

  public void setHtmlDataList(List<UnionHtmlBean> htmlDataList) {
    this.htmlDataList = htmlDataList;
  }
}
