/*
 * Immutable JSON record of one day's step entry; the creator constructor copies each named
 * property onto a public final field with no checks.
 */
package com.solveren.shared.loggedStepCounts.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class LogStepCountTaskIOS {
    public final Calendar timeUpdated;
    /**
     * Read and written as a date-only yyyy-MM-dd string, so any time of day on the Calendar is not
     * carried in the JSON.
     */
    @JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd")
    public final Calendar time;

    public final int targetSteps;
    public final int steps;

    @JsonCreator
    public LogStepCountTaskIOS(
            @JsonProperty("timeUpdated") Calendar timeUpdated,
            @JsonProperty("time") Calendar time,
            @JsonProperty("targetSteps") int targetSteps,
            @JsonProperty("steps") int steps) {

        this.timeUpdated = timeUpdated;
        this.time = time;
        this.targetSteps = targetSteps;
        this.steps = steps;
    }
}
