/*
 * Holds one exercise record as it arrives in JSON. Jackson builds it through the annotated
 * constructor, matching each JSON key to the parameter of the same name, and writes it back out
 * from the public final fields only. Nothing can change an instance once it is built, and nothing
 * here checks or converts the values.
 */
package com.solveren.shared.loggedExercises.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class LogExerciseTaskDataIOS {
    public final Calendar startTime;
    public final String exerciseType;
    public final long durationInMillis;
    public final double distanceInMeters;
    public final double calories;

    @JsonCreator
    public LogExerciseTaskDataIOS(@JsonProperty("startTime") Calendar startTime,
                                    @JsonProperty("exerciseType") String exerciseType,
                                    @JsonProperty("durationInMillis") long durationInMillis,
                                    @JsonProperty("distanceInMeters") double distanceInMeters,
                                    @JsonProperty("calories") double calories) {
        this.startTime = startTime;
        this.exerciseType = exerciseType;
        this.durationInMillis = durationInMillis;
        this.distanceInMeters = distanceInMeters;
        this.calories = calories;
    }
}
