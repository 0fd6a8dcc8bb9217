package com.eldevan.appunionlib.bean;

import android.support.annotation.Keep;

@Keep
public class UnionUserLevel {
    /**
     * A double, so fractional counts such as 3.5 are kept. It defaults to 0.0.
     */
    private double starNum;

    public double getStarNum() {
        return starNum;
    }

    public void setStarNum(double starNum) {
        this.starNum = starNum;
    }

}
