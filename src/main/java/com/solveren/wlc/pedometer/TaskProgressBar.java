/*
 * Provides a compound view made of a progress bar, a circle marker riding along it, and two text
 * footers. init inflates the layout into this view and keeps references to the children.
 * setProgress picks done or not-done drawables and colors, sets the bar, and places the circle at
 * once and again after the next layout, because widths read before layout may be zero.
 */
package com.solveren.wlc.pedometer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

public class TaskProgressBar extends RelativeLayout {

    private ProgressBar progressBar;
    private View circle;
    private View container;
    private CustomFontView progress;
    private CustomFontView target;

    public TaskProgressBar(Context context) {
        super(context);
        init();
    }

    public TaskProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TaskProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so all child fields are assigned before any other method runs.
     */
    private void init() {
        RelativeLayout.inflate(getContext(), R.layout.progress_bar_layout, this);
        progressBar = (ProgressBar) findViewById(R.id.task_progress_bar);
        circle = findViewById(R.id.task_progress_bar_circle);
        container = findViewById(R.id.progress_bar_container);
        progress = (CustomFontView) findViewById(R.id.task_progress_bar_progress);
        target = (CustomFontView) findViewById(R.id.task_progress_bar_target);
    }

    public void setProgress(final int progress, final int max, int progressMessageId, boolean taskIsDone) {
        int progressResource = R.drawable.task_progress_bar_fill;
        int progressBackground = R.drawable.task_progress_bar_background;
        if (taskIsDone) {
            progressResource = R.drawable.task_progress_bar_fill_task_done;
            progressBackground = R.drawable.task_progress_bar_background_task_done;
            // The target color is changed only in the done case.
            target.setTextColorId(R.color.grey_light);
        }
        progressBar.setProgressDrawable(getContext().getResources().getDrawable(progressResource));
        progressBar.setBackgroundResource(progressBackground);

        progressBar.setMax(max);
        progressBar.setProgress(progress);

        int circleResId;
        if (taskIsDone) {
            circleResId = R.drawable.progress_bar_circle_task_done;
        } else {
            circleResId = R.drawable.progress_bar_circle;
        }
        circle.setBackgroundResource(circleResId);

        // Reposition the circle once the container has its final size.
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateProgressCircle(progress, max);
                // The listener removes itself, so each setProgress call moves the circle once
                // after the next layout change; each call adds a new listener.
                container.removeOnLayoutChangeListener(this);
            }
        });
        // Shows the larger of progress and max, so progress 12000 against max 10000 displays
        // "12000".
        target.setText(Integer.valueOf(Math.max(progress, max)).toString());
        // progressMessageId must be a format string that takes the progress value as its argument.
        this.progress.setText(getContext().getString(progressMessageId, progress));
        int progressTextColorId = taskIsDone ? R.color.grey_dark : R.color.primary_color;
        this.progress.setTextColorId(progressTextColorId);
        updateProgressCircle(progress, max);
    }

    /**
     * These accessors expose the inner views so callers can restyle them after setProgress.
     */
    public CustomFontView rightFooter() {
        return target;
    }

    public CustomFontView leftFooter() {
        return progress;
    }

    public View circle() {
        return circle;
    }

    public ProgressBar progressBar() {
        return progressBar;
    }

    private void updateProgressCircle(float progress, float max) {
        // With a bar 300 wide, progress 50 and max 100 give 150; progress 100 gives 300, which the
        // check below clamps to 300 minus the circle width so the circle stays inside the bar.
        float fromLeft = progressBar.getWidth() * progress / max;
        // If max is 0, a positive progress gives infinity, which is clamped here; 0 over 0 gives
        // NaN, which fails this test and casts to a margin of 0.
        if (fromLeft > progressBar.getWidth() - circle.getWidth()) {
            fromLeft = progressBar.getWidth() - circle.getWidth();
        }

        // The new params copy the circle's current ones, and only leftMargin is changed to move
        // the circle.
        LayoutParams params = new LayoutParams(circle.getLayoutParams());
        params.leftMargin = (int) fromLeft;
        circle.setLayoutParams(params);
    }
}
