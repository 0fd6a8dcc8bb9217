package com.eldevan.appunionlib.bean;

/**
 * A mutable name/value pair. Both fields start null, and without an equals override two pairs
 * compare only by identity.
 */
public class KeyValuePair {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
