/*
 * Contract shared by the details and sidebar renderers: setData hands over the exercise,
 * statistics and pedometer, redraw refreshes once, and startUpdating and stopUpdating control
 * periodic refresh.
 */
package com.solveren.android.exerciselogging.stats.renderers;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.pedometer.Pedometer;
import com.solveren.android.exerciselogging.stats.StatisticsAdapter;

/**
 * A renderer that can update a statistics view.
 */

public interface StatisticsRenderer {
    public void setData(Exercise track, StatisticsAdapter statisticsAdapter, Pedometer pedometer);
    public void startUpdating();
    public void stopUpdating();
    public void redraw();
}
