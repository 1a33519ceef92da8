/*
 * Shows the time spent exercising as hours, minutes and seconds, rewriting the text at most once
 * per whole second. setTrack swaps the exercise and resets the throttle, and redraw or run renders
 * from the stored exercise.
 */
package com.solveren.android.exerciselogging.stats.renderers;

import android.widget.TextView;

import com.solveren.android.common.ViewUtils;
import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.utils.DurationDetails;

public class DurationRenderer implements Runnable {

    private TextView durationView = null;
    private long previousDurationInMilliSecs = 0;
    private Exercise track = null;

    public DurationRenderer(TextView durationView) {
        this.durationView = durationView;
    }

    public void setTrack(Exercise track) {
        this.track = track;
        // Resetting to 0 makes the next redraw render as soon as more than 999 ms have been spent.
        this.previousDurationInMilliSecs = 0;
    }

    public void renderOnce(Exercise exercise) {
        if (exercise == null) {
            // Without an exercise a placeholder is shown, with no throttling.
            setDurationText("-:--:-");
        } else {
            long durationInMilliSecs = exercise.getTimeSpentExercising();
            // Throttle: with the previous value 5000, a duration of 5999 is skipped (a difference
            // of 999). A duration of 6400 renders and stores 6000, rounded down to the second, so
            // 6999 is skipped and 7000 renders next.
            if (durationInMilliSecs - previousDurationInMilliSecs > 999) {
                previousDurationInMilliSecs = (durationInMilliSecs / 1000) * 1000;
                renderDuration(durationInMilliSecs);
            }
        }
    }

    private void renderDuration(long durationInMilliSecs) {
        String duration = DurationDetails.getDurationStringHoursMinSec(durationInMilliSecs);
        setDurationText(duration);
    }

    private void setDurationText(String durationText) {
        ViewUtils.setTextIfChanged(durationView, durationText);
    }

    public void redraw() {
        renderOnce(track);
    }

    public void run() {
        redraw();
    }
}
