/*
 * Animation listener whose three callbacks do nothing, so a subclass overrides only the ones it
 * needs.
 */
package com.eldevan.appunionlib.listener;

import android.view.animation.Animation;

/**
 * 动画监听的空实现，子类只需覆写关心的方法
 */
public class AnimationEndAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
