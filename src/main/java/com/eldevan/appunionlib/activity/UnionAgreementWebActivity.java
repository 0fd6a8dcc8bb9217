/*
 * A web screen for agreement pages that hides the close button after base setup. The page can
 * close the screen through goBack or toHome, or call queryScheme, and all other bridge names are
 * ignored.
 */
package com.eldevan.appunionlib.activity;

import android.view.View;

public class UnionAgreementWebActivity extends UnionBaseWebViewActivity {
    @Override
    protected void setUpView() {
        super.setUpView();
        ivClose.setVisibility(View.GONE);
    }

    @Override
    protected void handlerJSCall(String name, String json) {
        // Prefixing with "" turns a null name into "null", so a String switch never receives null.
        switch ("" + name) {
            case "goBack":
            case "toHome":
                finish();
                break;

            case "queryScheme":
                queryScheme(json);
                break;
        }
    }
}
