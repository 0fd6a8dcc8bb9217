/*
 * Serializable holder for the signed-in union user; its gender, birth date and token are passed on
 * to the AI web page. @Keep preserves the field names through shrinking. Age and expiresIn can be
 * set but have no getters here, so nothing shown reads them back.
 */
package com.eldevan.appunionlib.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 联盟用户信息
 */
@Keep
public class UnionUserInfo implements Serializable {
    private String userId;
    private String oldUserId;
    private String userName;
    private String gender;
    private String birthDate;
    private String userToken;
    private int age;
    private long expiresIn;
    /**
     * Java serialization writes this field along with the rest, so a non-null value must itself be
     * Serializable, or writeObject throws NotSerializableException.
     */
    private PrivacyAgreementBean privacyAgreementBean;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOldUserId() {
        return oldUserId;
    }

    public void setOldUserId(String oldUserId) {
        this.oldUserId = oldUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public PrivacyAgreementBean getPrivacyAgreementBean() {
        return privacyAgreementBean;
    }

    public void setPrivacyAgreementBean(PrivacyAgreementBean privacyAgreementBean) {
        this.privacyAgreementBean = privacyAgreementBean;
    }
}
