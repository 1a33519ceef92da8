/*
 * Fills the details view's average, minimum and maximum slots with either speed or pace. setData
 * stores the adapter, and redraw, also reachable through run, passes each value through
 * SpeedRendererHelper. The unit and speed-or-pace settings are read on every render, so a changed
 * setting shows on the next redraw.
 */
package com.solveren.android.exerciselogging.stats.renderers;

import android.content.Context;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.stats.StatisticsAdapter;
import com.solveren.android.exerciselogging.stats.StatisticsDetailsPaceItem;


public class SpeedOrPaceDetailsRenderer implements Runnable {

    private StatisticsDetailsPaceItem speedOrPaceDetailsDisplay;
    private StatisticsAdapter statisticsAdapter;
    private UserSettings userSettings;
    private SpeedRendererHelper speedRendererHelper;

    public SpeedOrPaceDetailsRenderer(StatisticsDetailsPaceItem speedOrPaceDetailsDisplay) {
        this.speedOrPaceDetailsDisplay = speedOrPaceDetailsDisplay;
        this.userSettings = new UserSettings(getApplicationContext());
        // The helper is created once and shared by all three conversions.
        this.speedRendererHelper = new SpeedRendererHelper(getApplicationContext());
    }

    public void setData(StatisticsAdapter statisticsAdapter) {
        this.statisticsAdapter = statisticsAdapter;
    }

    public void renderSpeedOrPaceDetails(StatisticsAdapter statisticsAdapter) {
        // Without an adapter all three values stay NaN and go to the helper unchanged, which
        // decides their text.
        double avgSpeed = Double.NaN, minSpeed = Double.NaN, maxSpeed = Double.NaN;
        if (statisticsAdapter != null) {
            avgSpeed = statisticsAdapter.getAvgSpeed();
            minSpeed = statisticsAdapter.getMinSpeed();
            maxSpeed = statisticsAdapter.getMaxSpeed();
        }

        // Both settings are read once per render and apply to all three values, so the slots never
        // mix units or modes.
        boolean useImperialUnits = userSettings.isDisplayingImperialUnits();
        boolean showPace = userSettings.isDisplayingPace();

        String avgSpeedOrPaceText = speedRendererHelper.convertSpeedOrPaceValues(avgSpeed, useImperialUnits, showPace, false);
        speedOrPaceDetailsDisplay.setAvgPaceText(avgSpeedOrPaceText);

        String minSpeedOrPaceText = speedRendererHelper.convertSpeedOrPaceValues(minSpeed, useImperialUnits, showPace, false);
        speedOrPaceDetailsDisplay.setMinPaceText(minSpeedOrPaceText);

        String maxSpeedOrPaceText = speedRendererHelper.convertSpeedOrPaceValues(maxSpeed, useImperialUnits, showPace, false);
        speedOrPaceDetailsDisplay.setMaxPaceText(maxSpeedOrPaceText);
    }

    private Context getApplicationContext() {
        return speedOrPaceDetailsDisplay.getContext().getApplicationContext();
    }

    public void redraw() {
        renderSpeedOrPaceDetails(statisticsAdapter);
    }

    public void run() {
        redraw();
    }

}
