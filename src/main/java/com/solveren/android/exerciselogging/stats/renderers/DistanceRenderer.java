/*
 * Shows an exercise's distance with a km or miles label taken from the user's unit setting.
 * setTrack stores the exercise and redraw renders it, recomputing both the unit label and the
 * value each time so a changed setting appears on the next redraw.
 */
package com.solveren.android.exerciselogging.stats.renderers;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.stats.StatisticsItem;
import com.solveren.android.exerciselogging.utils.Utils;
import com.lorbebex.resources.R;

public class DistanceRenderer {

    private Context appContext;
    private StatisticsItem distanceDisplay;
    private UserSettings userSettings;
    private Exercise track;

    public DistanceRenderer(StatisticsItem distanceDisplay) {
        appContext = distanceDisplay.getContext().getApplicationContext();
        this.distanceDisplay = distanceDisplay;
        distanceDisplay.setTitle(getString(R.string.statistics_label_distance));
        userSettings = new UserSettings(appContext);
    }

    public void setTrack(Exercise track) {
        this.track = track;
    }

    public void renderDistance(Exercise exercise) {
        distanceDisplay.setUnits(getUnit());
        distanceDisplay.setValue(getDistanceString(exercise));
    }

    /**
     * A null exercise is shown as distance 0. The value is formatted with two digits after the
     * decimal point by the shared utility, using the imperial flag from settings.
     */
    public String getDistanceString(Exercise exercise) {
        double distance = 0;
        if (exercise != null) {
            distance = exercise.getDistance();
        }
        return Utils.getDistanceWithTwoDigitsAfterDecimal(userSettings.isDisplayingImperialUnits(), distance);
    }

    /**
     * Only the label follows the setting here; the number itself is converted inside
     * getDistanceString.
     */
    public String getUnit() {
        return userSettings.isDisplayingImperialUnits() ?
                getString(R.string.statistics_label_distance_miles) :
                getString(R.string.statistics_label_distance_km);
    }

    private String getString(int resid) {
        return appContext.getString(resid);
    }

    public void redraw() {
        renderDistance(track);
    }



}
