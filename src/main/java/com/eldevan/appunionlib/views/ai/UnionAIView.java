/*
 * Image view that shows one ad image from an AIData item, stretched to fill its bounds under a
 * rounded outline. onMeasure sets the height from the width at a fixed 2:1 ratio, and setAiData
 * either loads the image and shows the view or hides it.
 */
package com.eldevan.appunionlib.views.ai;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.eldevan.appunionlib.bean.AIData;
import com.eldevan.appunionlib.image.ImageLoader;
import com.eldevan.appunionlib.utils.UnionUtils;

/**
 * 描 述: 广告位<br>
 */
@SuppressLint("AppCompatCustomView")
@Keep
public class UnionAIView extends ImageView {
    /**
     * The width is divided by this to get the height, so a 600 px wide view is measured 300 px
     * tall.
     */
    private static final float ASPECT_RATIO = 2.0f;

    public UnionAIView(Context context) {
        this(context, null);
    }

    public UnionAIView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnionAIView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_XY);
        UnionUtils.setRoundOutline(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);

        // A zero size, as an UNSPECIFIED spec can give, falls back to the default measurement, and
        // the height is then forced to half of whatever width that produced.
        if (measureWidth == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            measureWidth = getMeasuredWidth();
            setMeasuredDimension(measureWidth, (int) (measureWidth / ASPECT_RATIO));
            return;
        }

        // Both specs are EXACTLY, so whenever a width is given the parent's height is ignored and
        // the 2:1 ratio holds.
        int widthSpec = MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec((int) (measureWidth / ASPECT_RATIO), MeasureSpec.EXACTLY);

        super.onMeasure(widthSpec, heightSpec);
    }

    public void setAiData(AIData data) {
        int visible;
        // Null data sets GONE so the ad takes no layout space; otherwise the image is loaded into
        // this view and the view is made visible.
        if (data != null) {
            visible = VISIBLE;
            ImageLoader.loadAiImage(getContext(), data.getAiImageUrl(), 0.0f, this);
        } else {
            visible = GONE;
        }
        setVisibility(visible);
    }
}
