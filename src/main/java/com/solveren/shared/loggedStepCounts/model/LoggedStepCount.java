/*
 * Immutable JSON record of one day's step total, tagged with the Platform it came from. The
 * creator constructor copies each named property onto a public final field, and Jackson writes the
 * same public fields back out.
 */
package com.solveren.shared.loggedStepCounts.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.shared.Platform;

import java.util.Calendar;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class LoggedStepCount {
    public final Platform source;
    public final Calendar date;
    public final Calendar timeUpdated;

    /**
     * Primitive, so a property missing from the JSON arrives as 0 under Jackson's default settings
     * rather than as null.
     */
    public final int targetSteps;
    public final int actualSteps;

    @JsonCreator
    public LoggedStepCount(
            @JsonProperty("source") Platform source,
            @JsonProperty("date") Calendar date,
            @JsonProperty("timeUpdated") Calendar timeUpdated,
            @JsonProperty("targetSteps") int targetSteps,
            @JsonProperty("actualSteps") int actualSteps) {
        this.source = source;
        this.date = date;
        this.timeUpdated = timeUpdated;
        this.targetSteps = targetSteps;
        this.actualSteps = actualSteps;
    }
}
