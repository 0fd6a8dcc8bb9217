/*
 * Draws a horizontal progress bar. onSizeChanged records the view size and setProgress stores a
 * percentage and redraws. onDraw fills the whole area with the gray back paint, then draws a red
 * bar, or the setColor color, from the left edge in proportion to progress out of 100.
 */
package com.eldevan.appunionlib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.utils.UnionUtils;

@Keep
public class ProgressView extends View {
    private int mWidth;
    private int mHeight;
    private Paint mPaint;
    private Paint mBackPaint;
    /**
     * Read as a percentage by onDraw. It starts at 0, so only the background shows until
     * setProgress is called.
     */
    private int progress;

    public ProgressView(Context context) {
        this(context,null);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(10);
        mPaint.setColor(Color.RED);
        mBackPaint = new Paint();
        mBackPaint.setDither(true);
        mBackPaint.setAntiAlias(true);
        mBackPaint.setStrokeWidth(10);
        mBackPaint.setColor(UnionUtils.getColor(context,R.color.unionlib_color_window_bg_gray));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0,0,mWidth,mHeight,mBackPaint);
        // The bar width is mWidth*progress/100 in integer math, with the multiplication done
        // first. For example, width 400 and progress 25 gives 100 px, and progress 0 gives an
        // empty bar.
        canvas.drawRect(0,0,mWidth*progress/100,mHeight,mPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // onDraw reads these cached fields, not getWidth/getHeight, so they stay 0 and nothing is
        // drawn until the first size change.
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * invalidate schedules the next onDraw, which recomputes the bar width from this value.
     */
    public void setProgress(int progress){
        this.progress = progress;
        invalidate();
    }

}
