/*
 * Registers a React Native module that JS finds under the name "MessageModule"; it exposes only
 * that name, with no methods.
 */
package com.alnerel.shop.message;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class MessageModule extends ReactContextBaseJavaModule {

    public MessageModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "MessageModule";
    }
}
