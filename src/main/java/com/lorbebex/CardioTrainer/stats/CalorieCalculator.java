package com.lorbebex.CardioTrainer.stats;

import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.CardioTrainer.manualinput.Intensity;

/**
 * Computes total calories burnt for an exercise.
 */
public class CalorieCalculator {

    private double calories;

    public CalorieCalculator() {
        calories = 0;
    }

    public double getCalories() {
        return calories;
    }

    public void reset() {
        calories = 0;
    }

    /**
     * @param duration Duration in milliseconds
     * @param weight Weight in kilograms
     * @param exerciseType the type of exercise performed
     * @param distance distance in meters
     * @param climb climb in meters
     * @param intensity intensity of the exercise
     */
    public void updateCalories(long duration, double weight, ExerciseType exerciseType, double distance, double climb, Intensity intensity) {
        // Custom exercises leave the previous total untouched; it is neither recomputed nor reset.
        if (exerciseType.getCategory().equals(ExerciseType.Category.CUSTOM)) {
            return;
        }

        // The result replaces the stored total rather than adding to it, so duration and distance
        // must be totals for the whole exercise.
        if (exerciseType.getCalorieCalculationType() == ExerciseType.CalorieCalculationType.BY_TIME) {
            calories = calculateCaloriesWithMets(getMets(exerciseType, intensity), weight, duration);
        } else {
            calories = calculateCaloriesWithDistance(duration, weight, exerciseType, distance, climb);
        }
    }

    /**
     * Calories ~ distance
     *
     * @param duration duration in milliseconds
     * @param weightInKilograms weight in kilograms
     * @param exerciseType the type of exercise performed
     * @return calories burnt
     */
    private double calculateCaloriesWithDistance(long duration, double weightInKilograms, ExerciseType exerciseType, double distanceInMeters, double climb) {
        // Calories for horizontal movement
        double horizontalCalories = exerciseType.getDistanceCoefficient() * weightInKilograms * distanceInMeters;
        // Incline coefficient
        double inclineFactor = 1;
        // The guard avoids division by zero. With no distance or no duration, the incline factor
        // stays 1 and only horizontal movement counts.
        if (duration > 0 && distanceInMeters > 0) {
            // Meters per millisecond times 3600 gives km/h, then /1.609 gives mph. For example,
            // 1609 m in 600000 ms is about 9.65 km/h, which is 6.0 mph.
            double speedInMPH = distanceInMeters / duration * 3600 / 1.609; // This is speed in miles per hour
            // Climb as a percentage of distance, divided by 4. For example, 20 m up over 1000 m is
            // 2%, giving 0.5.
            double grade = 100 * climb / distanceInMeters / 4;
            inclineFactor += exerciseType.getInclineCoefficient1() * grade;
            inclineFactor += exerciseType.getInclineCoefficient2() * grade * speedInMPH;
        }
        return horizontalCalories * inclineFactor;
    }

    /**
     * Calories ~ MET
     * 3.5 - the calories per time that burned from a metabolic equivalent of a task
     * 200 - normalization coefficient, so that the per kg per hr value for 1MET becomes 1 kcal/kg-hr
     *
     * @param mets metabolic equivalent of a task
     * @param weightInKilograms weight in kilograms
     * @param durationInMilliseconds duration in milliseconds
     * @return calories burnt
     */
    protected double calculateCaloriesWithMets(double mets, double weightInKilograms, long durationInMilliseconds) {
        double durationInMinutes = durationInMilliseconds / (1000.0 * 60.0);
        // Example: 8 METs, 70 kg and 30 minutes give 3.5*8*70/200*30 = 294 kcal.
        return 3.5 * mets * weightInKilograms / 200.0 * durationInMinutes;
    }

    private Double getMets(ExerciseType exerciseType, Intensity intensity) {
        double[] intensities = exerciseType.getMets();
        // The mets array needs one entry per Intensity value, in declaration order. A shorter
        // array throws ArrayIndexOutOfBoundsException.
        return intensities[intensity.ordinal()];
    }
}
