// Stand-in for the React Native runtime, which cannot run on a JVM: the host side only.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final List<ReactInstanceEventListener> mListeners = new CopyOnWriteArrayList<>();
    private ReactApplicationContext mCurrentReactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    /**
     * A listener added after the context exists is told at once.
     */
    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
        if (mCurrentReactContext != null) {
            listener.onReactContextInitialized(mCurrentReactContext);
        }
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    /**
     * As the runtime does, the context is not made within the activity's onCreate but later, on the
     * main thread: it is made once (every package's modules get it), the activity is made the current
     * one, then the listeners are told of a new context.
     */
    void onHostCreate(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setUpContext(activity);
            }
        });
    }

    private void setUpContext(Activity activity) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.setCurrentActivity(activity);
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        for (ReactPackage reactPackage : mPackages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.addNativeModule(module);
            }
        }
        context.setCurrentActivity(activity);
        mCurrentReactContext = context;
        for (ReactInstanceEventListener listener : mListeners) {
            listener.onReactContextInitialized(context);
        }
    }
}
