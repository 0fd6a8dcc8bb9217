/*
 * Exposes a React Native module that passes login state from JavaScript to the EldeVanUnionLib
 * singleton and keeps a copy of the token in MainApplication.globalUserToken. loginEldeVan parses
 * a JSON string, takes its "token" field, stores it and then hands it to the library.
 * loginOutEldeVan clears the stored token and calls logout. Neither method uses its callback.
 */
package com.alnerel.shop.CLUnion;

import android.util.Log;

import com.eldevan.appunionlib.EldeVanUnionLib;
import com.alnerel.shop.MainApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class CLUnionModule extends ReactContextBaseJavaModule {

    public CLUnionModule(ReactApplicationContext reactContext){
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks up this module under this name.
        return "CLUnionManager";
    }

    @ReactMethod
    public void initCLUnion()
    {
        System.out.println("---initCLUnion");
    }

    @ReactMethod
    public void loginEldeVan(String message, Callback callback) throws JSONException {
        JSONObject obj = new JSONObject(message);
        // get throws JSONException when the key is absent, and toString turns a non-string value
        // such as a number into text.
        String token = obj.get("token").toString();
        MainApplication.globalUserToken = token;
        Log.i("setToken:", "token updated");
        EldeVanUnionLib.getInstance().setLoginToken(token);
    }

    @ReactMethod
    public void loginOutEldeVan(String message, Callback callback)
    {
        // Cleared to an empty string rather than null.
        MainApplication.globalUserToken = "";
        EldeVanUnionLib.getInstance().logout();
    }
}
