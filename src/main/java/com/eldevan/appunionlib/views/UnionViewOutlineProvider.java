/*
 * Outline provider that gives a view a rounded-rectangle outline over its full bounds, with the
 * corner radius from a dimension resource.
 */
package com.eldevan.appunionlib.views;

import android.graphics.Outline;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.eldevan.appunionlib.R;

@Keep
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class UnionViewOutlineProvider extends ViewOutlineProvider {
    @Override
    public void getOutline(View view, Outline outline) {
        // Any exception is printed, and the outline is left unset.
        try {
            float round = view.getContext().getResources().getDimension(R.dimen.unionlib_html_module_round);
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), round);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
