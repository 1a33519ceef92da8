/*
 * Static helpers that fade a view in or out by animating its alpha. Each builds an AlphaAnimation
 * with fill-after enabled, so the final alpha stays applied after it ends, then attaches it to the
 * view and starts it at once. Only fadeIn changes visibility, setting the view VISIBLE.
 */
package com.solveren.android.exerciselogging.tracking.music;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class MusicUiUtils {

    /**
     * Fade-in and fade-out lengths in milliseconds.
     */
    private final static int DRAWER_FADE_IN_DURATION = 300;
    private final static int DRAWER_FADE_OUT_DURATION = 1000;

    public static void fadeIn(View view) {
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(DRAWER_FADE_IN_DURATION);
        fadeIn.setFillAfter(true);
        fadeIn.setFillEnabled(true);
        view.setAnimation(fadeIn);
        fadeIn.startNow();
        view.setVisibility(View.VISIBLE);
    }

    public static void fadeOut(View view) {
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(DRAWER_FADE_OUT_DURATION);
        fadeOut.setFillAfter(true);
        fadeOut.setFillEnabled(true);

        view.setAnimation(fadeOut);
        fadeOut.startNow();
    }

    public static void fadeOutAfterDelay(View view, int duration, int delay) {
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(duration);
        // The start offset postpones the fade; with delay 2000 and duration 500 the view stays
        // opaque for 2 s and is fully transparent at 2.5 s.
        fadeOut.setStartOffset(delay);
        fadeOut.setFillAfter(true);
        fadeOut.setFillEnabled(true);
        view.setAnimation(fadeOut);
        fadeOut.startNow();
    }

}
