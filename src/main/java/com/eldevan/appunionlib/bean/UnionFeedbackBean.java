/*
 * Data holder for one feedback entry: a question id and content, title texts, a picture name, a
 * type string, and begin, end and submit times as longs. It has no logic. Unset numbers read as 0
 * and unset strings as null.
 */
package com.eldevan.appunionlib.bean;

import android.support.annotation.Keep;

@Keep
public class UnionFeedbackBean {
  private long beginTime;
  private long endTime;
  /**
   * Holds a picture name string as given, with no path or URL built from it here.
   */
  private String pictureName;
  private String questionContent;
  /**
   * An int id, so 0 also covers an unset id.
   */
  private int questionId;
  private String subTitle;
  /**
   * A long like beginTime and endTime. Its unit is not fixed by this class.
   */
  private long submitTime;
  private String title;
  /**
   * The type is kept as a free string, and no values are checked.
   */
  private String type;

  public long getBeginTime() {
    return beginTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public String getPictureName() {
    return pictureName;
  }

  public String getQuestionContent() {
    return questionContent;
  }

  public int getQuestionId() {
    return questionId;
  }

  public String getSubTitle() {
    return subTitle;
  }

  public long getSubmitTime() {
    return submitTime;
  }

  public String getTitle() {
    return title;
  }

  public String getType() {
    return type;
  }

  public void setBeginTime(long beginTime) {
    this.beginTime = beginTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public void setPictureName(String pictureName) {
    this.pictureName = pictureName;
  }

  public void setQuestionContent(String questionContent) {
    this.questionContent = questionContent;
  }

  public void setQuestionId(int questionId) {
    this.questionId = questionId;
  }

  public void setSubTitle(String subTitle) {
    this.subTitle = subTitle;
  }

  public void setSubmitTime(long submitTime) {
    this.submitTime = submitTime;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setType(String type) {
    this.type = type;
  }
}
