/*
 * Carries a user's star count as a double, so fractional values such as 3.5 fit; it is 0.0 until
 * set.
 */
package com.eldevan.appunionlib.bean;

import android.support.annotation.Keep;

@Keep
public class UnionUserLevel {
    private double starNum;

    public double getStarNum() {
        return starNum;
    }

    public void setStarNum(double starNum) {
        this.starNum = starNum;
    }

}
