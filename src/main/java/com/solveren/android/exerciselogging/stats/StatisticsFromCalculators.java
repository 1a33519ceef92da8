/*
 * Feeds the statistics display with live values by asking the recorder's speed, climb and calorie
 * calculators at the moment of each call. Nothing is cached, so repeated reads follow the workout
 * as it is recorded. Each result is narrowed to float to match the StatisticsAdapter signatures.
 */
package com.solveren.android.exerciselogging.stats;

import com.solveren.android.exerciselogging.exercise.ExerciseRecorder;

/**
 * Live statistics of the workout being recorded, read from the recorder's calculators.
 */
public class StatisticsFromCalculators implements StatisticsAdapter {
    /**
     * Calculators are fetched from the recorder on every call rather than kept, so whichever ones
     * it holds at that moment are used.
     */
    private final ExerciseRecorder exerciseRecorder;

    public StatisticsFromCalculators(ExerciseRecorder exerciseRecorder) {
        this.exerciseRecorder = exerciseRecorder;
    }

    public float getCurrentSpeed() {
        // The current speed is live here, unlike the stored-exercise adapter, which has none.
        return (float) exerciseRecorder.getSpeedCalculator().getSpeed();
    }

    public float getAvgSpeed() {
        return (float) exerciseRecorder.getSpeedCalculator().getAvgSpeed();
    }

    public float getMinSpeed() {
        return (float) exerciseRecorder.getSpeedCalculator().getMinSpeed();
    }

    public float getMaxSpeed() {
        return (float) exerciseRecorder.getSpeedCalculator().getMaxSpeed();
    }

    public float getClimb() {
        return (float) exerciseRecorder.getClimbCalculator().getClimb();
    }

    public float getCalories() {
        return (float) exerciseRecorder.getCalorieCalculator().getCalories();
    }

    /**
     * Altitude comes from the climb calculator, so it sits alongside the total climb.
     */
    public float getCurrentAltitude() {
        return (float) exerciseRecorder.getClimbCalculator().getCurrentAltitude();
    }
}
