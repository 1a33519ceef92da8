/*
 * Adapts a finished exercise to the statistics display. Average speed and calories come from the
 * exercise itself, and min, max and climb come from its recorded statistics. Values that only make
 * sense live are reported as NaN, or taken from the last stored point.
 */
package com.solveren.android.exerciselogging.stats;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.TrackPoint;

/**
 * Statistics of a stored exercise. It has no current speed; its current altitude is the one of its
 * last track point.
 */
public class StatisticsFromExercise implements StatisticsAdapter {
    private final Exercise exercise;

    public StatisticsFromExercise(Exercise exercise) {
        this.exercise = exercise;
    }

    public float getCurrentSpeed() {
        // NaN marks the value as absent; callers must test with Float.isNaN, because NaN never
        // equals itself.
        return Float.NaN;
    }

    public float getAvgSpeed() {
        return (float) exercise.getAvgSpeed();
    }

    public float getMinSpeed() {
        // Min, max and climb are read from the recorded statistics, but average speed and calories
        // from the exercise.
        return (float) exercise.getRecordedStatistics().getMinSpeed();
    }

    public float getMaxSpeed() {
        return (float) exercise.getRecordedStatistics().getMaxSpeed();
    }

    public float getClimb() {
        return (float) exercise.getRecordedStatistics().getClimb();
    }

    public float getCalories() {
        return (float) exercise.getCalories();
    }

    public float getCurrentAltitude() {
        // An exercise with an empty track has no last point, giving NaN rather than an exception.
        TrackPoint lastTrackPoint = exercise.getTrack().getLastTrackPoint();
        return (lastTrackPoint != null) ? (float) lastTrackPoint.getLocation().getAltitude() : Float.NaN;
    }
}
