/*
 * TaskProgressBar for recipe rows. On each progress change it hides the right footer and greys the
 * left footer text. It can swap in a new fill drawable and a new circle background, and it shows a
 * light grey track only while progress is below max.
 */
package com.solveren.android.foodlogging.recipes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.solveren.wlc.pedometer.TaskProgressBar;
import com.lorbebex.resources.R;

public class RecipeProgressBar extends TaskProgressBar {
    public RecipeProgressBar(Context context) {
        super(context);
    }

    public RecipeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecipeProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setProgress(int progress, int max, int progressMessageId, int progressbarDrawableResId, int circleDrawableResId) {
        // The method returns early when both progress and max already match the bar. Drawables,
        // footers and background are then left as they were.
        if (progress == progressBar().getProgress() && max == progressBar().getMax()) {
            return;
        }
        super.setProgress(progress, max, progressMessageId, false);
        rightFooter().setVisibility(INVISIBLE);
        leftFooter().setTextColorId(R.color.grey);
        // A resource id of 0 means the current fill drawable is kept. The circle below follows the
        // same rule.
        if (progressbarDrawableResId != 0) {
            Drawable drawable = getContext().getResources().getDrawable(progressbarDrawableResId);
            progressBar().setProgressDrawable(drawable);
        }
        if (circleDrawableResId != 0) {
            circle().setBackgroundResource(circleDrawableResId);
        }
        // Example: 100 of 100 removes the grey track, and 60 of 100 shows it.
        showBackground(progress < max);
    }

    public void showBackground(boolean showBackground) {
        if (showBackground) {
            progressBar().setBackgroundResource(R.drawable.progress_bar_background_grey_light);
        } else {
            progressBar().setBackgroundResource(0);
        }
    }
}
