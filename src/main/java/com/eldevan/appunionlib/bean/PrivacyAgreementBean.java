/*
 * Serializable privacy agreement result with two status strings and one nested Agreement.
 * isAgreeAll combines the two statuses. Agreement can hold a list of further Agreement objects, so
 * terms can form a tree of any depth.
 */
package com.eldevan.appunionlib.bean;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * 隐私政策bean 类
 */
@Keep
public class PrivacyAgreementBean implements Serializable {
  private Agreement agreement;
  private String opStatus;
  private String privateStatus;

  public PrivacyAgreementBean.Agreement getAgreement() {
    return agreement;
  }

  public String getOpStatus() {
    return opStatus;
  }

  public String getPrivateStatus() {
    return privateStatus;
  }

  /**
   * 判断privateStatus与opStatus是否均为"1"
   */
  public boolean isAgreeAll() {
    // The literal comes first, so a null status gives false instead of throwing. For example,
    // privateStatus "1" and opStatus "0" give false, and only both equal to "1" give true.
    return "1".equals(privateStatus) && "1".equals(opStatus);
  }

  public void setAgreement(Agreement agreement) {
    this.agreement = agreement;
  }

  public void setOpStatus(String opStatus) {
    this.opStatus = opStatus;
  }

  public void setPrivateStatus(String privateStatus) {
    this.privateStatus = privateStatus;
  }

  @Keep
  public static class Agreement implements Serializable{
    /**
     * Children have the same type as their parent. The list is null when absent and is stored and
     * returned without copying.
     */
    private List<Agreement> agreementList;
    private String termsContent;
    private String termsTitle;
    private String termsType;
    private String termsUrl;

    public List<Agreement> getAgreementList() {
      return agreementList;
    }

    public String getTermsContent() {
      return termsContent;
    }

    public String getTermsTitle() {
      return termsTitle;
    }

    public String getTermsType() {
      return termsType;
    }

    public String getTermsUrl() {
      return termsUrl;
    }

    public void setAgreementList(List<Agreement> agreementList) {
      this.agreementList = agreementList;
    }

    public void setTermsContent(String termsContent) {
      this.termsContent = termsContent;
    }

    public void setTermsTitle(String termsTitle) {
      this.termsTitle = termsTitle;
    }

    public void setTermsType(String termsType) {
      this.termsType = termsType;
    }

    public void setTermsUrl(String termsUrl) {
      this.termsUrl = termsUrl;
    }
  }
}
