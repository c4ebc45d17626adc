package com.zaltator.pupil.listener;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener whose methods do nothing, so a caller overrides only the one it needs.
 */
public class CustomAnimationListener implements Animation.AnimationListener {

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
