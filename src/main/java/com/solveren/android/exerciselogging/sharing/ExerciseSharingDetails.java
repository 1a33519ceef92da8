/*
 * Holds the values a shared exercise post is built from. The start time, type, formatted duration
 * and distance, rounded calories and the distance flag are fixed at construction. The message,
 * general location, track points and signed id can be set afterwards. The has-methods tell callers
 * whether the optional location and signed id were ever supplied.
 */
package com.solveren.android.exerciselogging.sharing;

import com.solveren.android.exerciselogging.exercise.SignedExerciseId;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;

import java.util.ArrayList;

/**
 *
 * Stores all exercise information needed for sharing an exercise:
 * start time, type, duration, distance, calories, message, location, track points and signed id.
 *
 */
public class ExerciseSharingDetails {

    /**
     * Null until setMessage is called.
     */
    private String message;
    /**
     * Stays null when no location is known, which is the case hasGeneralLocation reports.
     */
    private SharedLocation generalLocation;
    /**
     * Starts as an empty list, so getTrackPoints never returns null unless setTrackPoints is
     * passed null.
     */
    private ArrayList<SharedLocation> trackPoints;
    /**
     * Null when the exercise has no signed id, which is the case hasSignedExerciseId reports.
     */
    private SignedExerciseId signedExerciseId;

    public final ExerciseType exerciseType;
    public final String timeSpentExercisingString;
    public final String distanceWithUnitString;
    public final int calories;
    public final long startTime;
    /**
     * When false, the message text shows only the duration and leaves out distanceWithUnitString.
     */
    public final boolean shouldShareDistance;



    public ExerciseSharingDetails(
            long startTime,
            ExerciseType exerciseType,
            String timeSpentExercisingString,
            String distanceWithUnitString,
            int calories,
            boolean shouldShareDistance) {
        this.startTime = startTime;
        this.exerciseType = exerciseType;
        this.timeSpentExercisingString = timeSpentExercisingString;
        this.distanceWithUnitString = distanceWithUnitString;
        this.calories = calories;
        this.shouldShareDistance = shouldShareDistance;
        // Callers can add points through the list returned by getTrackPoints, because the getter
        // hands back this same list object.
        trackPoints = new ArrayList<SharedLocation>();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean hasGeneralLocation() {
        return generalLocation != null;
    }

    public SharedLocation getGeneralLocation() {
        return generalLocation;
    }

    public void setGeneralLocation(SharedLocation generalLocation) {
        this.generalLocation = generalLocation;
    }

    public ArrayList<SharedLocation> getTrackPoints() {
        return trackPoints;
    }

    public void setTrackPoints(ArrayList<SharedLocation> trackPoints) {
        this.trackPoints = trackPoints;
    }

    public boolean hasSignedExerciseId() {
        return signedExerciseId != null;
    }

    public SignedExerciseId getSignedExerciseId() {
        return signedExerciseId;
    }

    public void setSignedExerciseId(SignedExerciseId signedExerciseId) {
        this.signedExerciseId = signedExerciseId;
    }

    /**
     * A bare latitude and longitude pair, with no altitude, accuracy or time.
     */
    public static class SharedLocation {

        public final double latitude;
        public final double longitude;

        public SharedLocation(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

    }

}
