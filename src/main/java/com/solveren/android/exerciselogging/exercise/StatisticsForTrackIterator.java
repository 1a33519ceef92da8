/*
 * Feeds the statistics calculators from a TimeDistanceTrackIterator that the caller advances.
 * After each call to next on the iterator, calling updateCalculators reads the iterator's current
 * state and forwards the matching data to a CalculatorUpdater. The caller owns the iterator and
 * must advance it before each update, otherwise the same point is fed again.
 */
package com.solveren.android.exerciselogging.exercise;

import com.solveren.android.exerciselogging.stats.CalculatorUpdater;
import com.solveren.android.exerciselogging.stats.ClimbCalculator;
import com.solveren.android.exerciselogging.stats.SpeedCalculator;
import com.solveren.android.exerciselogging.tracking.location.CompactLocation;
import com.lorbebex.CardioTrainer.stats.CalorieCalculator;

public class StatisticsForTrackIterator {

    private final TimeDistanceTrackIterator timeDistanceTrackIterator;
    private CalculatorUpdater calculatorUpdater;

    public StatisticsForTrackIterator(Exercise track, TimeDistanceTrackIterator timeDistanceTrackIterator,
        SpeedCalculator speedCalculator, ClimbCalculator climbCalculator, CalorieCalculator calorieCalculator) {

        this.timeDistanceTrackIterator = timeDistanceTrackIterator;

        // The updater wraps the speed, climb and calorie calculators for this track. It is reset
        // right away so that accumulated values start from zero for this iteration.
        calculatorUpdater = new CalculatorUpdater(track, speedCalculator, climbCalculator, calorieCalculator);
        calculatorUpdater.reset();
    }

    /**
     * Dispatches on the iterator's current state. Any state not listed here, such as the end of an
     * interval, leaves the calculators unchanged.
     */
    public void updateCalculators() {

        // update running statistics
        TrackIterator.State state = timeDistanceTrackIterator.getState();
        switch (state) {
            case NEW_PEDOMETER_POINT:
                onNewPedometerPointAdded();
                break;
            case NEW_POINT:
                onNewPointAdded();
                break;
            case NEW_INTERVAL_STARTED:
                onNewIntervalStarted();
                break;
            default:
                break;
        }
    }

    /**
     * Only the current speed is cleared at an interval start. Totals such as distance and calories
     * carry on across intervals.
     */
    private void onNewIntervalStarted() {
        calculatorUpdater.resetCurrentSpeed();
    }

    /**
     * Step-counter points carry no location, so only the iterator's running time and distance
     * reach the calculators.
     */
    private void onNewPedometerPointAdded() {
        calculatorUpdater.addNewPedometerData(timeDistanceTrackIterator.getTimeSpentExercising(), timeDistanceTrackIterator.getDistance());
    }

    /**
     * GPS points also pass their location, together with the running totals from the accumulator.
     */
    private void onNewPointAdded() {
        CompactLocation location = timeDistanceTrackIterator.getTrackPoint().getLocation();
        calculatorUpdater.addNewPoint(location, timeDistanceTrackIterator.getTimeSpentExercising(), timeDistanceTrackIterator.getDistance());
    }

}
