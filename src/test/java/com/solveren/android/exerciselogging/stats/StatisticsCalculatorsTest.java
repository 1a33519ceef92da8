/*
 * Pins down the rules of SpeedCalculator and CalorieCalculator with hand-worked numbers. The speed
 * test feeds cumulative time and distance samples through at and follows the current, average,
 * maximum and minimum speeds through warm-up, a faster stretch and both kinds of reset. The
 * calorie test calls updateCalories again and again on one calculator, which shows that each call
 * sets the total rather than adding to it: distance-based walking, extra climb, MET-based
 * aerobics, and a custom type that keeps its earlier total.
 */
package com.solveren.android.exerciselogging.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseTypeDatabase;
import com.lorbebex.CardioTrainer.manualinput.Intensity;
import com.lorbebex.CardioTrainer.stats.CalorieCalculator;

import org.junit.Test;

/**
 * Rules of the speed and calorie calculators a workout's statistics come from.
 */
public class StatisticsCalculatorsTest {

    /**
     * Samples are cumulative: elapsed seconds turned into milliseconds, and meters covered since
     * the start.
     */
    private static SpeedCalculator.DurationAndDistance at(long seconds, double meters) {
        return new SpeedCalculator.DurationAndDistance(seconds * 1000, meters);
    }

    @Test
    public void speedNeedsTenSecondsOfDataAndResettingKeepsTheAverage() {
        SpeedCalculator speed = new SpeedCalculator();
        assertTrue(Double.isNaN(speed.getAvgSpeed()));
        speed.addLocation(at(0, 0));
        assertTrue(Double.isNaN(speed.getAvgSpeed())); // no time yet: no division by zero
        speed.addLocation(at(5, 15));
        // At 5 s there is less than ten seconds of data, so the current and maximum speeds are
        // still NaN.
        assertTrue(Double.isNaN(speed.getSpeed()));
        assertTrue(Double.isNaN(speed.getMaxSpeed()));
        for (int s = 10; s <= 40; s += 5) {
            // Samples run from 10 s to 40 s, each 5 s apart; speeds are reported in km/h.
            speed.addLocation(at(s, s * 3.0)); // 3 m/s = 10.8 km/h
        }
        assertEquals(10.8, speed.getSpeed(), 0.01);
        assertEquals(10.8, speed.getAvgSpeed(), 0.01);
        // From 40 s and 120 m to 50 s and 180 m is 60 m in 10 s: 6 m/s, or 21.6 km/h.
        speed.addLocation(at(50, 180)); // 6 m/s over the last 10 s
        assertTrue(speed.getMaxSpeed() > 10.8);
        assertEquals(10.8, speed.getMinSpeed(), 0.01);

        speed.resetCurrentSpeed();
        assertTrue(Double.isNaN(speed.getSpeed()));
        // 180 m over 50 s is 3.6 m/s, that is 12.96 km/h; resetting the current speed leaves the
        // average alone.
        assertEquals(3.6 * 180 / 50, speed.getAvgSpeed(), 0.01); // whole distance over whole time
        speed.reset();
        assertTrue(Double.isNaN(speed.getAvgSpeed()));
        assertTrue(Double.isNaN(speed.getMaxSpeed()));
    }

    @Test
    public void caloriesFollowDistanceClimbOrMetsAndCustomTypesKeepTheirTotal() {
        ExerciseType walking = ExerciseTypeDatabase.DEFAULT_EXERCISE_TYPE;
        CalorieCalculator calories = new CalorieCalculator();

        // Zero time and distance give zero calories.
        calories.updateCalories(0, 70, walking, 0, 0, Intensity.medium);
        assertEquals(0, calories.getCalories(), 1e-9);
        calories.updateCalories(600000, 70, walking, 1000, 0, Intensity.medium);
        // The table's coefficient is per mile and pound.
        assertEquals(0.53 / 1609.344 / 0.45359237 * 70 * 1000, calories.getCalories(), 1e-6);
        double flat = calories.getCalories();
        calories.updateCalories(600000, 70, walking, 1000, 20, Intensity.medium);
        // The same walk with a climb of 20 gives more calories.
        assertTrue(calories.getCalories() > flat);

        ExerciseType aerobics = ExerciseTypeDatabase.getDefaultExerciseTypeForCategory(ExerciseType.Category.AEROBICS);
        calories.updateCalories(30 * 60000, 70, aerobics, 0, 0, Intensity.high);
        // MET rule: 10 × 3.5 × 70 / 200 = 12.25 per minute, times 30 = 367.5. This replaces the
        // walking total instead of adding to it.
        assertEquals(3.5 * 10 * 70 / 200.0 * 30, calories.getCalories(), 1e-6);

        ExerciseType custom = ExerciseTypeDatabase.getDefaultExerciseTypeForCategory(ExerciseType.Category.CUSTOM);
        double before = calories.getCalories();
        calories.updateCalories(3600000, 70, custom, 5000, 0, Intensity.high);
        // A custom type leaves the 367.5 unchanged, even with an hour and 5000 m given.
        assertEquals(before, calories.getCalories(), 1e-9);
    }
}
