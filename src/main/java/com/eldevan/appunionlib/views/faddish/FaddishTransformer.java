/*
 * Scales each page linearly from maxScale at the centre to minScale one page away, and keeps
 * minScale beyond that.
 */
package com.eldevan.appunionlib.views.faddish;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 左右滑动，缩放过渡
 */
@Keep
public class FaddishTransformer implements ViewPager.PageTransformer {

    private float minScale;
    private float maxScale;

    public FaddishTransformer(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    @Override
    public void transformPage(@NonNull View view, float position) {
        if (position <= 1 && position >= -1) {
            // With minScale 0.8 and maxScale 1, a position of 0.5 or -0.5 gives 0.8 + 0.2 * 0.5 =
            // 0.9.
            float currentScale = minScale + (maxScale - minScale) * (1 - Math.abs(position));
            // 当前页面的缩放比例
            view.setScaleX(currentScale);
            view.setScaleY(currentScale);
        } else {
            view.setScaleX(minScale);
            view.setScaleY(minScale);
        }
    }
}
