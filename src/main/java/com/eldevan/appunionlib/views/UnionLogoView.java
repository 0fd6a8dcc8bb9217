/*
 * Compound logo view. It inflates a layout with a label and two arrow images into this
 * LinearLayout and gives each arrow a looping two-frame AnimationDrawable as its background.
 * startLeftAnimator and startRightAnimator each animate and show one arrow while stopping and
 * hiding the other. setLogoColor reads a JSON config from shared preferences to repaint the
 * rounded background and the label, and rebuilds both animations with a tint. setLayoutLeftMargin
 * moves the view inside a RelativeLayout parent.
 */
package com.eldevan.appunionlib.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.utils.SharedPrefsUtil;
import com.eldevan.appunionlib.utils.UnionUtils;

import org.json.JSONObject;

@Keep
public class UnionLogoView extends LinearLayout {

    private TextView tvUnion;
    private ImageView ivArrowLeft;
    private ImageView ivArrowRight;

    private AnimationDrawable animationDrawableLeft;
    private AnimationDrawable animationDrawableRight;

    private Context mContext;
    /**
     * Each frame shows for this many milliseconds, so one small-to-big cycle lasts 1 s.
     */
    private static final int ANIMATION_DURATION = 500;

    public UnionLogoView(Context context) {
        this(context, null, 0);
    }

    public UnionLogoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnionLogoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
    }

    private void initViews() {
        // attachToRoot true places the inflated children directly under this view, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(mContext).inflate(R.layout.unionlib_logo_view, this, true);
        setGravity(Gravity.CENTER);
        tvUnion = findViewById(R.id.tv_union);
        ivArrowLeft = findViewById(R.id.iv_arrow_left);
        ivArrowRight = findViewById(R.id.iv_arrow_right);

        // The animations are built untinted here; setLogoColor rebuilds them with the saved font
        // color.
        setLeftAnimator();
        setRightAnimator();
    }

    private void setLeftAnimator() {
        setLeftAnimator(null);

    }

    /**
     * Each call creates a new drawable and replaces the arrow's background. Any previously running
     * drawable is no longer shown, and the new one stays stopped until startLeftAnimator. setTint
     * needs API 21, hence the version check. A color string that Color.parseColor rejects, or a
     * null frame, lands in the catch and leaves the frames untinted.
     */
    private void setLeftAnimator(String fontColor) {
        animationDrawableLeft = new AnimationDrawable();
        Drawable smallFrame;
        Drawable bigFrame;
        smallFrame = UnionUtils.getDrawableById(mContext,R.mipmap.unionlib_logo_icon_left_small);
        bigFrame = UnionUtils.getDrawableById(mContext,R.mipmap.unionlib_logo_icon_left_big);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(fontColor)) {
                smallFrame.setTint(Color.parseColor(fontColor));
                bigFrame.setTint(Color.parseColor(fontColor));
            }
        } catch (Exception e) {
        }

        // Null frames are skipped, so the animation can end up with one frame or none.
        if (smallFrame != null)
            animationDrawableLeft.addFrame(smallFrame, ANIMATION_DURATION);
        if (bigFrame != null)
            animationDrawableLeft.addFrame(bigFrame, ANIMATION_DURATION);
        animationDrawableLeft.setOneShot(false);
        ivArrowLeft.setBackground(animationDrawableLeft);
    }

    private void setRightAnimator() {
        setRightAnimator(null);
    }

    /**
     * Same steps as setLeftAnimator(String), applied to the right arrow's frames.
     */
    private void setRightAnimator(String fontColor) {
        animationDrawableRight = new AnimationDrawable();
        Drawable smallFrame;
        Drawable bigFrame;
        smallFrame = UnionUtils.getDrawableById(mContext,R.mipmap.unionlib_logo_icon_right_small);
        bigFrame = UnionUtils.getDrawableById(mContext,R.mipmap.unionlib_logo_icon_right_big);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(fontColor)) {
                smallFrame.setTint(Color.parseColor(fontColor));
                bigFrame.setTint(Color.parseColor(fontColor));
            }
        } catch (Exception e) {
        }
        if (smallFrame != null)
            animationDrawableRight.addFrame(smallFrame, ANIMATION_DURATION);
        if (bigFrame != null)
            animationDrawableRight.addFrame(bigFrame, ANIMATION_DURATION);
        animationDrawableRight.setOneShot(false);
        ivArrowRight.setBackground(animationDrawableRight);
    }

    /**
     * Stops and hides the right arrow first, so after this call only the left arrow is shown. The
     * isRunning check keeps an already running animation from being restarted.
     */
    public void startLeftAnimator() {
        stopRightAnimator();
        if (animationDrawableLeft != null && !animationDrawableLeft.isRunning()) {
            animationDrawableLeft.start();
        }
        ivArrowLeft.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of startLeftAnimator: it hides the left arrow and then shows and runs the right one.
     */
    public void startRightAnimator() {
        stopLeftAnimator();
        if (animationDrawableRight != null && !animationDrawableRight.isRunning()) {
            animationDrawableRight.start();
        }
        ivArrowRight.setVisibility(VISIBLE);
    }

    private void stopLeftAnimator() {
        if (animationDrawableLeft != null && animationDrawableLeft.isRunning()) {
            animationDrawableLeft.stop();
        }
        ivArrowLeft.setVisibility(View.GONE);
    }

    private void stopRightAnimator() {
        if (animationDrawableRight != null && animationDrawableRight.isRunning()) {
            animationDrawableRight.stop();
        }
        ivArrowRight.setVisibility(View.GONE);
        invalidate();
    }

    @Override
    public boolean performClick() {

        return super.performClick();
    }

    // 根据保存的开屏logo配置适配背景和文字颜色
    public void setLogoColor() {
        try {
            // The saved value must be a JSON object string; an empty value means no config and
            // nothing changes. optString returns an empty string for a missing key, so that part
            // is skipped.
            String info = SharedPrefsUtil.getString(mContext, "sdk_start_logo", "");
            if (TextUtils.isEmpty(info)) return;
            JSONObject json = new JSONObject(info);
            String backgroundColor = json.optString("bgColor");
            if (!TextUtils.isEmpty(backgroundColor)) {
                GradientDrawable drawable = new GradientDrawable();
                // Bad JSON or a color Color.parseColor rejects jumps to the empty catch and skips
                // the later steps. For example, an invalid bgColor also leaves fontColor
                // unapplied.
                drawable.setColor(Color.parseColor(backgroundColor));
                drawable.setCornerRadius(mContext.getResources().getDimension(R.dimen.unionlib_start_logo_round));
                setBackground(drawable);
            }

            String fontColor = json.optString("fontColor");
            if (!TextUtils.isEmpty(fontColor)) {
                tvUnion.setTextColor(Color.parseColor(fontColor));
                setLeftAnimator(fontColor);
                setRightAnimator(fontColor);
            }
        } catch (Exception e) {
        }
    }


    @Keep
    public void setLayoutLeftMargin(int leftMargin) {
        // The cast requires the parent to be a RelativeLayout and layout params to be set already.
        // setLayoutParams then requests a layout with the new margin.
        RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams)this.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        this.setLayoutParams(layoutParams);
    }
}
