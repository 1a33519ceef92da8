package com.solveren.android.exerciselogging.stats;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseSettings;
import com.solveren.android.exerciselogging.tracking.location.CompactLocation;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.CardioTrainer.manualinput.Intensity;
import com.lorbebex.CardioTrainer.stats.CalorieCalculator;
import com.lorbebex.common.android.utils.DebugUtils;

/** Uses the SpeedCalculator and ClimbCalculator to add track points.
 * Also updates the calories burned.
 */
public class CalculatorUpdater {
    /**
     * Protected fields and the no-argument constructor leave exercise and all calculators null.
     * Any method here would then throw unless a subclass sets them.
     */
    protected CalorieCalculator calorieCalculator;
    protected SpeedCalculator speedCalculator;
    protected ClimbCalculator climbCalculator;
    private Exercise exercise;
    protected CalculatorUpdater() { }

    public CalculatorUpdater(Exercise exercise,
                             SpeedCalculator speedCalculator,
                             ClimbCalculator climbCalculator,
                             CalorieCalculator calorieCalculator) {
        this.exercise = exercise;
        this.speedCalculator = speedCalculator;
        this.climbCalculator = climbCalculator;
        this.calorieCalculator = calorieCalculator;
    }

    /** Reset calorieCalculator, climbCalculator and speedCalculator */
    public void reset() {
        calorieCalculator.reset();
        climbCalculator.reset();
        speedCalculator.reset();
    }



    /** Called to reset the current Speed, e.g. after a gap in the GPS signal,
     * so that a new current speed does not include the time/distance processed
     * in the gap.
     */
    public void resetCurrentSpeed() {
        speedCalculator.resetCurrentSpeed();
    }

    /**
     * Adds a new track point to the speedCalculator, calorieCalculator and climbCalculator.
     * @param location The location to add.
     * @param timeSpentExercisingSoFar The time spend exercising so far.
     * @param distanceSoFar The distance so far.
     */


    public void addNewPoint(CompactLocation location, long timeSpentExercisingSoFar,
                            float distanceSoFar) {
            // This is the only path that feeds the climb calculator, because it passes a non-null
            // location.
            updateTrackStatistics(location, timeSpentExercisingSoFar, distanceSoFar);
    }

    /**
     * To be used instead of addNewPoint when a location is not available (such as when using the pedometer)
     * @param timeSpentExercisingSoFar The time spend exercising so far.
     * @param distanceSoFar The distance so far.
     */
    public void addNewPedometerData(long timeSpentExercisingSoFar, float distanceSoFar) {
            // No location is passed, so climb does not change and calories use the climb gathered
            // so far.
            updateTimeAndDistance(timeSpentExercisingSoFar, distanceSoFar);
    }

    public void updateTimeAndDistance(long timeSpentExercisingSoFar, float distanceSoFar) {
        updateTrackStatistics(null, timeSpentExercisingSoFar, distanceSoFar);
    }

    protected void updateTrackStatistics(CompactLocation location,
                                         long timeSpentExercisingSoFar,
                                         float distanceSoFar) {

        // statistics are only updated when there is an exercise
        if (exercise != null) {
            ExerciseSettings settings = exercise.getSettings();

            // update speeds
            speedCalculator.addLocation(new SpeedCalculator.DurationAndDistance(
                    timeSpentExercisingSoFar, distanceSoFar));

            // Calories use the climb from before this point, because the climb calculator is fed
            // only afterwards. Swapping the order would count this point's climb one update
            // earlier. Time and distance passed here are running totals.
            calorieCalculator.updateCalories(
                    timeSpentExercisingSoFar,
                    settings.getWeight(),
                    settings.getExerciseType(),
                    distanceSoFar,
                    climbCalculator.getClimb(), Intensity.medium); // update calories
            // Null comes from pedometer updates, which carry no altitude.
            if (location != null) {
                climbCalculator.addLocation(location);
            }


        }
    }

    /**
     * Updates the calories burntByTime. This is called periodically for exercises that compute
     * calories by the total time spent exercising. At the end of the exercise one more call is made
     * after the timer has been stopped to ensure that the full total is being taken into account
     * @param timeSpentExercisingSoFarInMillis The time spent exercising so far. (Excluding stopped times)
     */
    public void updateCaloriesBurnedByTime(long timeSpentExercisingSoFarInMillis) {
        // Unlike updateTrackStatistics, this has no null check, so a null exercise throws here.
        ExerciseSettings settings = exercise.getSettings();
        ExerciseType exerciseType = settings.getExerciseType();
        // Only exercise types whose calories are computed by time are expected here.
        DebugUtils.assertTrue(exerciseType.getCalorieCalculationType() == ExerciseType.CalorieCalculationType.BY_TIME);

        calorieCalculator.updateCalories(
                timeSpentExercisingSoFarInMillis,
                settings.getWeight(),
                exerciseType,
                0,
                climbCalculator.getClimb(),
                Intensity.medium);
    }

}
