/*
 * Gives all three AnimationListener callbacks empty bodies. Because the class is abstract, it is
 * used through subclasses that fill in only the events they react to.
 */
package com.zaltator.pupil.listener;

import android.view.animation.Animation;

/**
 * 动画监听, 只需覆盖用到的方法.
 */
public abstract class CustomAnimationListener implements Animation.AnimationListener {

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
