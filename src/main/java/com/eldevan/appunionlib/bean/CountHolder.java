/*
 * Mutable holder for one int count, which is zero until setCount is called.
 */
package com.eldevan.appunionlib.bean;

public class CountHolder {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
