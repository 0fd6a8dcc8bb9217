package com.eldevan.appunionlib.bean;

/**
 * count starts at 0, and setCount accepts any int, including negative values.
 */
public class CountHolder {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
