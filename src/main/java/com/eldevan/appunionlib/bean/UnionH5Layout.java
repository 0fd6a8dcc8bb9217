/*
 * Layout setting holding one type string; @Keep stops shrinking tools from removing or renaming
 * it.
 */
package com.eldevan.appunionlib.bean;

import android.support.annotation.Keep;

/**
 * H5布局：type "1" 为正方形icon，其他为长方形icon
 */
@Keep
public class UnionH5Layout {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
