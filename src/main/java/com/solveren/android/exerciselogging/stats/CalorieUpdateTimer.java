package com.solveren.android.exerciselogging.stats;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.UiTimer;

/**
 * A utility class for updating the exercise with the currently burned calories every second.
 * Only activated for timed exercises, which compute calories solely based on the time spent exercising
 */
public class CalorieUpdateTimer implements Runnable {
    private UiTimer uiTimer;
    private final Exercise exercise;
    private final CalculatorUpdater calculatorUpdater;
    /**
     * The first update runs one second after start, then once every second.
     */
    private static final int UPDATE_PERIOD_IN_MILLIS = 1000;

    public CalorieUpdateTimer(Exercise exercise, CalculatorUpdater calculatorUpdater) {
        this.exercise = exercise;
        this.calculatorUpdater = calculatorUpdater;
    }

    /**
     * Only time-based calorie types create and schedule the timer. For other types uiTimer stays
     * null.
     */
    public void maybeStart() {
        if (isTimeBasedCalorieComputation()) {
            uiTimer = new UiTimer();
            uiTimer.schedule(this, UPDATE_PERIOD_IN_MILLIS, UPDATE_PERIOD_IN_MILLIS);
        }


    }

    /**
     * maybeStart must have run first for a time-based type; otherwise uiTimer is null and the
     * assertion line throws.
     */
    public void maybeStop() {
        if (isTimeBasedCalorieComputation()) {
            DebugUtils.assertTrue(uiTimer.isScheduled());
            uiTimer.stop();

            // once more in the end to make sure that the total is correct
            updateCaloriesBurntByTime();
        }
    }

    private boolean isTimeBasedCalorieComputation() {
        ExerciseType exerciseType = exercise.getExerciseType();
        return (exerciseType.getCalorieCalculationType() == ExerciseType.CalorieCalculationType.BY_TIME);
    }

    @Override
    public void run() {
        // Each timer tick pushes the current time spent exercising into the calorie update.
        updateCaloriesBurntByTime();
    }

    private void updateCaloriesBurntByTime() {
        calculatorUpdater.updateCaloriesBurnedByTime(exercise.getTimeSpentExercising());
    }
    
}
