/*
 * Registers a React Native module that JS finds under the name "PushModule"; it exposes only that
 * name, with no methods.
 */
package com.alnerel.shop.umeng;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class PushModule extends ReactContextBaseJavaModule {

    public PushModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PushModule";
    }
}
