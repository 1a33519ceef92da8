/*
 * Immutable record of one logged exercise, tagged with the Platform it came from. Jackson reads it
 * through the annotated constructor and writes it from the public final fields. The static helper
 * is the only way shown to vary a value: it builds a new instance with a different start time.
 */
package com.solveren.shared.loggedExercises.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.shared.Platform;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;

import java.util.Calendar;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class LoggedExercise {
    public final Platform source;
    public final Calendar startTime;
    public final Calendar endTime;
    public final Calendar timeInserted;
    public final ExerciseType exerciseType;
    public final long timeSpentExercising;
    public final double distanceInMeters;
    public final double caloriesBurned;

    @JsonCreator
    public LoggedExercise(@JsonProperty("source") Platform source,
                          @JsonProperty("startTime") Calendar startTime,
                          @JsonProperty("endTime") Calendar endTime,
                          @JsonProperty("timeInserted") Calendar timeInserted,
                          @JsonProperty("exerciseType") ExerciseType exerciseType,
                          @JsonProperty("timeSpentExercising") long timeSpentExercising,
                          @JsonProperty("distanceInMeters") double distanceInMeters,
                          @JsonProperty("caloriesBurned") double caloriesBurned) {
        this.source = source;
        this.startTime = startTime;
        this.endTime = endTime;
        this.timeInserted = timeInserted;
        this.exerciseType = exerciseType;
        this.timeSpentExercising = timeSpentExercising;
        this.distanceInMeters = distanceInMeters;
        this.caloriesBurned = caloriesBurned;
    }

    // Copy the provided logged exercise but replace the start time with the provided time.
    public static LoggedExercise getLoggedExerciseWithAdjustedTime(LoggedExercise loggedExercise,
                                                                   Calendar adjustedTime) {
        // Every field except startTime is copied by reference. The result therefore shares the
        // same endTime and timeInserted Calendar objects with the original, and changing one of
        // those Calendars affects both. endTime is not moved to follow the new start, so the new
        // start and the old end may no longer fit together.
        return new LoggedExercise(
                loggedExercise.source,
                adjustedTime,
                loggedExercise.endTime,
                loggedExercise.timeInserted,
                loggedExercise.exerciseType,
                loggedExercise.timeSpentExercising,
                loggedExercise.distanceInMeters,
                loggedExercise.caloriesBurned
        );
    }
}
