/*
 * Image view measured to a 2:1 shape, with the height set to half the width.
 */
package com.eldevan.appunionlib.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.eldevan.appunionlib.utils.Logger;

@SuppressLint("AppCompatCustomView")
@Keep
public class RectangleImageView extends ImageView {
    public RectangleImageView(Context context) {
        super(context);
    }

    public RectangleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        Logger.log("RectangleImageView","ImageView onMeasure widthSize is  "+widthSize);
        // A zero width size, as with an UNSPECIFIED spec of size 0, lets ImageView measure from
        // its drawable first. The height is then forced to half that measured width, e.g. 240
        // gives 120.
        if (widthSize == 0){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width / 2F));
        }else {
            // Otherwise both specs are passed as EXACTLY, with the height at half the given width.
            // A 300 px width spec yields 300x150 whatever the drawable or the incoming height
            // spec.
            super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (widthSize /2F), MeasureSpec.EXACTLY));
        }
    }
}
