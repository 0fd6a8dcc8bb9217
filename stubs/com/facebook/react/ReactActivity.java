// Stand-in for the React Native runtime, which cannot run on a JVM: the host side only.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;

public abstract class ReactActivity extends Activity {

    protected String getMainComponentName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A plain root view where the JS screen would render.
        FrameLayout rootView = new FrameLayout(this);
        rootView.setContentDescription(getMainComponentName());
        setContentView(rootView);
        // Only gives the activity to the instance manager; the real ReactActivity, through its
        // delegate, also starts the JS app in a ReactRootView.
        getReactInstanceManager().onHostCreate(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ReactContext context = getReactInstanceManager().getCurrentReactContext();
        if (context != null) {
            context.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ReactContext context = getReactInstanceManager().getCurrentReactContext();
        if (context != null) {
            context.onNewIntent(intent);
        }
    }

    protected final ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    protected ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }
}
