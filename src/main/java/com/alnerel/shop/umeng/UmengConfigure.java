/*
 * Holds one static React application context that any code may set and read; it starts null.
 */
package com.alnerel.shop.umeng;

import com.facebook.react.bridge.ReactApplicationContext;

public class UmengConfigure {
    public static ReactApplicationContext reactApplicationContext;
}
