package com.solveren.wlc.ui.common;

import android.animation.Animator;

/**
 * Animator listener for callers that only need to know when an animation ends, cancelled or not.
 */
public abstract class OnAnimationEndListener implements Animator.AnimatorListener {

    public abstract void onEndOfAnimation(Animator animation);

    @Override
    public void onAnimationEnd(Animator animation) {
        onEndOfAnimation(animation);
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
