/*
 * Pairs an app key with an Android Intent, with no logic. The Intent is stored and returned as the
 * same object.
 */
package com.eldevan.appunionlib.bean;

import android.content.Intent;
import android.support.annotation.Keep;

/**
 * 页面跳转实体
 */
@Keep
public class UnionIntent {
  private String appKey;
  private Intent intent;

  public String getAppKey() {
    return appKey;
  }

  public Intent getIntent() {
    return intent;
  }

  public void setAppKey(String appKey) {
    this.appKey = appKey;
  }

  public void setIntent(Intent intent) {
    this.intent = intent;
  }
}
