/*
 * Carries the minimum, maximum and average speed, calories and climb of one exercise, with no
 * setters. It can be made empty, as a copy, from calculator results or from a stored protocol
 * buffer message, and fillProto writes all five values back.
 */
package com.solveren.android.exerciselogging.exercise;

public class ExerciseStatistics {

    private double minSpeed;
    private double maxSpeed;
    private double avgSpeed;
    private double calories;
    private double climb;

    /**
     * Speeds start as NaN so an unset speed differs from a real zero, while calories and climb
     * start at 0.
     */
    public ExerciseStatistics() {
        minSpeed = Double.NaN;
        maxSpeed = Double.NaN;
        avgSpeed = Double.NaN;
        calories = 0;
        climb = 0;
    }

    /**
     * Copies the five values field by field from the given instance.
     */
    public ExerciseStatistics(ExerciseStatistics prototype) {
        minSpeed = prototype.getMinSpeed();
        maxSpeed = prototype.getMaxSpeed();
        avgSpeed = prototype.getAvgSpeed();
        calories = prototype.getCalories();
        climb = prototype.getClimb();
    }

    /**
     * Reads the statistics sub-message of an exercise message, and every field replaces the
     * defaults set by the empty constructor, including the NaN speeds.
     */
    public static ExerciseStatistics createTrackStatisticsFromProto(Protos.ExerciseProto proto_track) {

        Protos.ExerciseStatisticsProto protoStatistics = proto_track.getStatistics();

        ExerciseStatistics trackStatistics = new ExerciseStatistics();
        trackStatistics.avgSpeed = protoStatistics.getAvgSpeed();
        trackStatistics.calories = protoStatistics.getCalories();
        trackStatistics.climb = protoStatistics.getClimb();
        trackStatistics.maxSpeed = protoStatistics.getMaxSpeed();
        trackStatistics.minSpeed = protoStatistics.getMinSpeed();

        return trackStatistics;
    }

    /**
     * The parameter order of calories, climb, average, maximum and minimum differs from the field
     * order, so callers must match it; ExerciseRecorder.getStatistics does.
     */
    static ExerciseStatistics createTrackStatisticsFromParams(double calories, double climb, double avgSpeed,
                                                              double maxSpeed, double minSpeed){

        ExerciseStatistics statistics = new ExerciseStatistics();
        statistics.calories = calories;
        statistics.climb = climb;
        statistics.avgSpeed = avgSpeed;
        statistics.maxSpeed = maxSpeed;
        statistics.minSpeed = minSpeed;
        return statistics;
    }

    /**
     * Writes all five values, NaN speeds included when nothing set them.
     */
    public void fillProto(Protos.ExerciseStatisticsProto.Builder protoTrackStatus) {
        protoTrackStatus.setAvgSpeed(avgSpeed);
        protoTrackStatus.setCalories(calories);
        protoTrackStatus.setClimb(climb);
        protoTrackStatus.setMaxSpeed(maxSpeed);
        protoTrackStatus.setMinSpeed(minSpeed);
    }


    public double getMinSpeed() {
        return minSpeed;
    }


    public double getMaxSpeed() {
        return maxSpeed;
    }


    public double getAvgSpeed() {
        return avgSpeed;
    }


    public double getCalories() {
        return calories;
    }

    public double getClimb() {
        return climb;
    }
}
