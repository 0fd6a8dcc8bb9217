/*
 * An abstract base activity that applies the library theme at creation and lets inner classes get
 * the activity itself through getThis.
 */
package com.eldevan.appunionlib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.eldevan.appunionlib.R;

@Keep
public abstract class UnionBaseActivity extends Activity {

    public UnionBaseActivity getThis() {
        return this;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so it is in place when the window is set up.
        setTheme(R.style.UnionLibTheme);
        super.onCreate(savedInstanceState);
    }

}
