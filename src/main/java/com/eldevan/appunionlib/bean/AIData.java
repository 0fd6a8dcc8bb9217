/*
 * Plain holder for one AI message entry: a title, a subtitle, an image URL, a jump URL and two
 * share URLs, all strings with getters and setters. @Keep marks the class so code shrinkers leave
 * it and its members as written.
 */
package com.eldevan.appunionlib.bean;

import android.support.annotation.Keep;

/**
 * AI消息实体类
 */
@Keep
public class AIData {
  /**
   * Every field stays null until its setter is called. There is no validation.
   */
  private String aiImageUrl;
  private String aiJumpUrl;
  private String aiSharePicUrl;
  private String aiShareUrl;
  private String aiSubTitle;
  private String title;

  public String getAiImageUrl() {
    return aiImageUrl;
  }

  public String getAiJumpUrl() {
    return aiJumpUrl;
  }

  public String getAiSharePicUrl() {
    return aiSharePicUrl;
  }

  public String getAiShareUrl() {
    return aiShareUrl;
  }

  public String getAiSubTitle() {
    return aiSubTitle;
  }

  public String getTitle() {
    return title;
  }

  public void setAiImageUrl(String aiImageUrl) {
    this.aiImageUrl = aiImageUrl;
  }

  public void setAiJumpUrl(String aiJumpUrl) {
    this.aiJumpUrl = aiJumpUrl;
  }

  public void setAiSharePicUrl(String aiSharePicUrl) {
    this.aiSharePicUrl = aiSharePicUrl;
  }

  public void setAiShareUrl(String aiShareUrl) {
    this.aiShareUrl = aiShareUrl;
  }

  public void setAiSubTitle(String aiSubTitle) {
    this.aiSubTitle = aiSubTitle;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
