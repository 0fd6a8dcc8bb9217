// Stand-in for the React Native runtime, which cannot run on a JVM: the host side only.
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableMap {
    private final HashMap<String, Object> mValues = new HashMap<>();

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    public boolean hasKey(String key) {
        return mValues.containsKey(key);
    }

    public String getString(String key) {
        return (String) mValues.get(key);
    }

    public boolean getBoolean(String key) {
        return (Boolean) mValues.get(key);
    }

    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(mValues);
    }
}
