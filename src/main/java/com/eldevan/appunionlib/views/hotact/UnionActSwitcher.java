/*
 * Animated image slot for the hot-activity rotator. It is an ImageSwitcher whose factory builds
 * two rounded, stretch-to-fit image views. A new icon can be loaded into the hidden view and slid
 * in with the in/out animations, or the visible view can be refilled in place without a
 * transition.
 */
package com.eldevan.appunionlib.views.hotact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.image.ImageLoader;
import com.eldevan.appunionlib.utils.UnionUtils;
import com.eldevan.appunionlib.views.UnionImageView;

public class UnionActSwitcher extends ImageSwitcher implements ViewSwitcher.ViewFactory {

  private float radius;

  public UnionActSwitcher(Context context, AttributeSet attrs) {
    super(context, attrs);
    initSwitcher();
  }


  public UnionActSwitcher(Context context) {
    this(context, null);
  }

  /**
   * setFactory adds the two image views straight away, so getNextView and getCurrentView return
   * image views only after this runs. The radius read here is reused by every image load.
   */
  private void initSwitcher() {
    radius = getResources().getDimension(R.dimen.unionlib_html_module_round);
    setFactory(this);
    setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.unionlib_hot_act_switcher_in));
    setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.unionlib_hot_act_switcher_out));

  }

  /**
   * 加载下一图片
   *
   * @param url String
   */
  public void loadNextImage(String url) {
    // Fills the hidden view first and only then swaps, so the incoming view already has its URL
    // when the animation starts.
    ImageView nextView = (ImageView) getNextView();
    ImageLoader.loadCornerImage(getContext(), url, radius, nextView);
    showNext();
  }

  /**
   * 加载当前图片
   *
   * @param url String
   */
  public void loadCurrentImage(String url) {
    // Used for the initial fill: it replaces the visible image in place, with no animation.
    ImageView currentView = (ImageView) getCurrentView();
    ImageLoader.loadCornerImage(getContext(), url, radius, currentView);
  }


  @Override
  public View makeView() {
    ImageView iv = new UnionImageView(getContext());
    iv.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    iv.setScaleType(ImageView.ScaleType.FIT_XY);
    UnionUtils.setRoundOutline(iv);
    return iv;
  }
}
