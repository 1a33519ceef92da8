/*
 * Keeps the compact sidebar up to date with four values: steps or elapsed time in a shared slot,
 * distance, calories, and speed or pace. A dynamic view always puts a step renderer on the shared
 * slot. A static view uses that slot for time instead, with a time title and "0:00:00" shown until
 * the first redraw. startUpdating redraws at once and then every UPDATE_PERIOD_IN_MILLIS through a
 * UiTimer until stopUpdating clears it.
 */
package com.solveren.android.exerciselogging.stats.renderers;

import android.content.Context;
import android.widget.TextView;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.pedometer.Pedometer;
import com.solveren.android.exerciselogging.pedometer.StepCountRenderer;
import com.solveren.android.exerciselogging.stats.StatisticsAdapter;
import com.solveren.android.exerciselogging.stats.StatisticsSidebarItem;
import com.solveren.android.exerciselogging.stats.StatisticsSidebarView;
import com.lorbebex.common.android.utils.UiTimer;
import com.lorbebex.resources.R;

/**
 * A renderer that updates a sidebar.
 */
public class StatisticsSidebarRenderer implements StatisticsRenderer, Runnable {
    /**
     * Redraw period in milliseconds, so 1000 means once per second.
     */
    private static int UPDATE_PERIOD_IN_MILLIS = 1000;

    private boolean isDynamic;
    private UiTimer timer;
    private StepCountRenderer stepCountRenderer;
    private DistanceRenderer distanceRenderer;
    private CalorieRenderer calorieRenderer;
    private SpeedRenderer speedRenderer;
    private DurationRenderer durationRenderer;

    public StatisticsSidebarRenderer(StatisticsSidebarView statisticsSidebarView) {
        isDynamic = statisticsSidebarView.isDynamic();

        if (isDynamic) {
            // A dynamic view always shows steps in the shared slot, whatever the exercise type.
            stepCountRenderer = new StepCountRenderer(statisticsSidebarView.getTimeOrStepsDisplay());
        } else {
            StatisticsSidebarItem timeDisplay = statisticsSidebarView.getTimeOrStepsDisplay();

            TextView timeTextView = (TextView) timeDisplay.findViewById(R.id.statistic_value);

            Context context = statisticsSidebarView.getContext();
            timeDisplay.setTitle(context.getString(R.string.tracking_label_time));
            // Gives the slot a zero time to show before the first redraw.
            timeDisplay.setValue("0:00:00");

            durationRenderer = new DurationRenderer(timeTextView);
        }

        distanceRenderer = new DistanceRenderer(statisticsSidebarView.getDistanceDisplay());

        calorieRenderer = new CalorieRenderer(statisticsSidebarView.getCaloriesDisplay());

        speedRenderer = new SpeedRenderer(statisticsSidebarView.getPaceDisplay());


    }

    public void setData(Exercise track, StatisticsAdapter statisticsAdapter, Pedometer pedometer) {
        if (isDynamic) {
            // The pedometer and exercise are passed on only when the exercise type works with a
            // pedometer; otherwise the step renderer gets no data but is still redrawn.
            if (track.getExerciseType().doesWorkWithPedometer()) {
                stepCountRenderer.setPedometer(pedometer);
                stepCountRenderer.setExercise(track);
            }
        } else {
            durationRenderer.setTrack(track);
        }
        distanceRenderer.setTrack(track);
        calorieRenderer.setData(statisticsAdapter);
        speedRenderer.setData(statisticsAdapter);
    }

    public void startUpdating() {
        timer = new UiTimer();
        timer.schedule(this, 0, UPDATE_PERIOD_IN_MILLIS);
    }

    public void stopUpdating() {
        if (timer != null) {
            timer.stop();
            // Clearing the reference lets stopUpdating be called again without error when no timer
            // is running.
            timer = null;
        }
    }

    public void redraw() {
        if (isDynamic) {
            // In dynamic mode the constructor always creates stepCountRenderer, so no null check
            // is needed here.
            stepCountRenderer.redraw();
        } else {
            durationRenderer.redraw();
        }
        distanceRenderer.redraw();
        calorieRenderer.redraw();
        speedRenderer.redraw();
    }

    public void run() {
        // Called by the timer on each tick.
        redraw();
    }


}
