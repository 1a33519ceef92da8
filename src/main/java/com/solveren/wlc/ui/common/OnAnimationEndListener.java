package com.solveren.wlc.ui.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener for callers that only need to know when an animation ends, cancelled or not.
 */
public abstract class OnAnimationEndListener extends AnimatorListenerAdapter {

    public abstract void onEndOfAnimation(Animator animation);

    @Override
    public void onAnimationEnd(Animator animation) {
        onEndOfAnimation(animation);
    }
}
