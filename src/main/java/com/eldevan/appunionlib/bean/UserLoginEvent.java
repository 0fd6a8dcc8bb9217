/*
 * Pairs an action string with the UnionUserInfo it concerns; both stay null until their setters
 * run, and @Keep preserves their names through code shrinking.
 */
package com.eldevan.appunionlib.bean;

import android.support.annotation.Keep;

@Keep
public class UserLoginEvent {
    private String action;
    private UnionUserInfo unionUserInfo;

    public String getAction() {
        return action;
    }

    public UnionUserInfo getUnionUserInfo() {
        return unionUserInfo;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setUnionUserInfo(UnionUserInfo unionUserInfo) {
        this.unionUserInfo = unionUserInfo;
    }
}
