package com.eldevan.appunionlib.listener;

import android.animation.AnimatorListenerAdapter;

/**
 * 属性动画监听的空实现，子类只需覆写 onAnimationEnd
 */
public class AnimatorEndAdapter extends AnimatorListenerAdapter {
}
