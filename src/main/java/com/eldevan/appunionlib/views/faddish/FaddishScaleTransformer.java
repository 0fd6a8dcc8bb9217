/*
 * Scales pages between 0.85 and 1 as they move away from the centre, and shifts pages on the right
 * to the left so they slide under the current page.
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
public class FaddishScaleTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    public FaddishScaleTransformer(float minScale, float maxScale) {
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        int w = page.getWidth();
        int h = page.getHeight();

        if (position <= 1 && position >= -1) {
            // 设置缩放值
            //缩放系数(0~1)
            float scaleFactor = 1 - Math.abs(position);
            // 当前页面的缩放比例
            float scale = MIN_SCALE + scaleFactor * (1 - MIN_SCALE);
            // At position 0.5 the scale is 0.85 + 0.5 * 0.15 = 0.925 and the page moves left by
            // half its width. Position 0 leaves the translation as it was.
            if (position > 0) {
                //向右滑
                page.setTranslationX(-w * position);
            } else if (position < 0) {
                //向左滑
                page.setTranslationX(0);
            }

            page.setScaleX(scale);
            page.setScaleY(scale);
        } else {
            // Pages more than one page away stay at the minimum scale, and their translation is
            // not changed here.
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        }
    }
}
