// Stand-in for the React Native runtime, which cannot run on a JVM: the host side only.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final Map<Class<?>, NativeModule> mModulesByClass = new HashMap<>();
    private final Map<String, NativeModule> mModulesByName = new LinkedHashMap<>();
    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    // What native code emitted to JS, in order: event name and data.
    private final List<Map.Entry<String, Object>> mEmittedEvents = new CopyOnWriteArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter mEmitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                @Override
                public void emit(String eventName, Object data) {
                    mEmittedEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, data));
                }
            };
    private Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Only the device event emitter is served.
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        // In React Native this forwards emit calls to JavaScript; here emit only records them in
        // mEmittedEvents, and any other interface throws ClassCastException.
        return jsInterface.cast(mEmitter);
    }

    public List<Map.Entry<String, Object>> getEmittedEvents() {
        return mEmittedEvents;
    }

    /**
     * React Native fills its module registry from packages, with no such method; this stub finds
     * only modules added here.
     */
    public void addNativeModule(NativeModule module) {
        mModulesByClass.put(module.getClass(), module);
        mModulesByName.put(module.getName(), module);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        return moduleClass.cast(mModulesByClass.get(moduleClass));
    }

    public NativeModule getNativeModule(String name) {
        return mModulesByName.get(name);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onNewIntent(intent);
        }
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }
}
