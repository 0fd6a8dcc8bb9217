/*
 * Image view whose measured height is its width divided by 1.8.
 */
package com.eldevan.appunionlib.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
@Keep
public class UnionImageView extends ImageView {
    public UnionImageView(Context context) {
        super(context);
    }

    public UnionImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UnionImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //按1.8:1显示
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        // getDefaultSize with a 0 minimum gives the spec size under AT_MOST or EXACTLY and 0 under
        // UNSPECIFIED. For example, 360 px wide gives 200 px high.
        int width = getMeasuredWidth();
        // Both specs are EXACTLY, so ImageView keeps this size whatever its drawable.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width,
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (width / 1.8f),
                MeasureSpec.EXACTLY));
    }
}
