/*
 * Draws a download indicator over a rounded-rectangle background. onDraw checks the state:
 * showDownloader or downloading adds a filled circle with a ring at mRingRadius, and a positive
 * mProgress adds a clockwise arc from the top. showDownloadView and onStartDownload compute radii
 * and stroke widths from the current view size, so they give non-zero sizes only once the view has
 * been laid out. reset returns the view to drawing only the background.
 */
package com.eldevan.appunionlib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.utils.UnionUtils;

@Keep
public class UnionProgressView extends View {

    /**
     * The ring stroke width is mRingRadius divided by this.
     */
    private static final int RING_SCALE = 10;
    /**
     * The ring radius is the shorter side divided by this, e.g. 200 px gives 80 px.
     */
    public static final float RADIUS_SCALE = 2.5f;

    /**
     * -1 means no progress. onDraw draws the arc only for values above 0, and 100 gives a full
     * circle.
     */
    private int mProgress = -1;
    private Paint mProgressPaint;
    private float mProgressRadius;
    private float mRingRadius;
    private RectF oval;

    private boolean showDownloader;//是否显示下载视图

    private Paint mRingPaintBg;
    private Paint mBackgroundPaint;
    private float backgroundRounded;
    private RectF backgroundRect;
    private Paint mInnerCirclePaint;
    private Context mContext;
    private boolean downloading = false;

    public UnionProgressView(Context context) {
        super(context);
        init(context);
    }

    public UnionProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UnionProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    private void init(Context context) {
        mContext = context;
        showDownloader = false;
        backgroundRounded = context.getResources().getDimension(R.dimen.unionlib_html_module_round);
        initVariable();
    }

    private void initVariable() {
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(UnionUtils.getColor(mContext, R.color.unionlib_color_transparent_four));
        backgroundRect = new RectF();


        int ringColor = UnionUtils.getColor(mContext, R.color.unionlib_color_transparent_full);
        mRingPaintBg = new Paint();
        mRingPaintBg.setAntiAlias(true);
        mRingPaintBg.setDither(true);
        mRingPaintBg.setColor(ringColor);
        mRingPaintBg.setStyle(Paint.Style.STROKE);
        // SRC writes this paint's color and alpha straight into the layer instead of blending, so
        // the shape replaces the background beneath it. The hardware layer set below gives these
        // modes an offscreen buffer to act on.
        mRingPaintBg.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        mInnerCirclePaint = new Paint();
        mInnerCirclePaint.setAntiAlias(true);
        mInnerCirclePaint.setDither(true);
        mInnerCirclePaint.setColor(UnionUtils.getColor(mContext, R.color.unionlib_color_inner_circle));
        mInnerCirclePaint.setStyle(Paint.Style.FILL);
        mInnerCirclePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));


        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setDither(true);
        mProgressPaint.setColor(ringColor);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public boolean downloading() {
        return this.downloading;
    }


    public int getProgress() {
        return mProgress;
    }


    public float getRingRadius() {
        return Math.min(getWidth(), getHeight()) / RADIUS_SCALE;
    }

    PaintFlagsDrawFilter paintFlagsDrawFilter;

    @Override
    protected void onDraw(Canvas canvas) {
        // Created on first draw and reused afterwards; it adds anti-aliasing and bitmap filtering
        // to every draw call on the canvas.
        if (paintFlagsDrawFilter == null)
            paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(paintFlagsDrawFilter);
        // The background rect is refreshed from the current size on every frame, so size changes
        // need no separate hook.
        backgroundRect.top = 0f;
        backgroundRect.bottom = getHeight();
        backgroundRect.right = getWidth();
        backgroundRect.left = 0f;
        canvas.drawRoundRect(backgroundRect, backgroundRounded, backgroundRounded, mBackgroundPaint);
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // The circles use whatever radius showDownloadView last computed; it stays 0 until that
        // method has run.
        if (showDownloader || downloading) {
            canvas.drawCircle(centerX, centerY, mRingRadius, mInnerCirclePaint);
            canvas.drawCircle(centerX, centerY, mRingRadius, mRingPaintBg);
        }
        if (mProgress > 0) {
            if (oval == null)
                oval = new RectF();
            oval.left = centerX - mProgressRadius;
            oval.top = centerY - mProgressRadius;
            oval.right = oval.left + 2 * mProgressRadius;
            oval.bottom = oval.top + 2 * mProgressRadius;
            // The sweep starts at -90 degrees (12 o'clock) and grows by 3.6 degrees per percent,
            // so progress 25 gives a 90 degree arc ending at 3 o'clock.
            canvas.drawArc(oval, -90, 360 * ((float) mProgress / 100), false, mProgressPaint);
        }
    }

    public void onStartDownload() {
        showDownloader = false;
        downloading = true;
        // For a 200x200 view: ringParWidth is 8, the arc radius is 80 - 16 = 64 and the stroke is
        // 32. The arc band therefore spans radii 48 to 80, inside the ring radius.
        float ringParWidth = Math.min(getWidth(), getHeight()) / 25F;
        mProgressRadius = Math.min(getWidth(), getHeight()) / RADIUS_SCALE - ringParWidth * 2;
        mProgressPaint.setStrokeWidth(ringParWidth * 4);
        postInvalidate();
    }

    /**
     * Clears both flags and sets progress back to -1, so only the background is drawn.
     * postInvalidate allows calls from threads other than the UI thread.
     */
    public void reset() {
        showDownloader = false;
        downloading = false;
        mProgress = -1;
        postInvalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        postInvalidate();
    }


    public void showDownloadView(boolean show) {
        this.showDownloader = show;
        mRingRadius = getRingRadius();
        // Example: a ring radius of 80 gives an 8 px stroke.
        mRingPaintBg.setStrokeWidth(mRingRadius / RING_SCALE);
        mRingPaintBg.setColor(UnionUtils.getColor(mContext, R.color.unionlib_color_transparent_full));
        postInvalidate();

    }



}
