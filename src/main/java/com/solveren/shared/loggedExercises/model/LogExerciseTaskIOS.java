/*
 * Wraps one exercise record with two Calendar stamps and passes the nested exercise object through
 * to LogExerciseTaskDataIOS. Jackson fills all three values through the annotated constructor.
 */
package com.solveren.shared.loggedExercises.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class LogExerciseTaskIOS {
    public final Calendar timeUpdated;
    /**
     * The time field is read and written as a yyyy-MM-dd string, so any time of day is dropped.
     * timeUpdated has no such annotation and uses Jackson's default Calendar handling.
     */
    @JsonFormat(pattern = "yyyy-MM-dd", shape = JsonFormat.Shape.STRING)
    public final Calendar time;
    public final LogExerciseTaskDataIOS exercise;

    @JsonCreator
    public LogExerciseTaskIOS(@JsonProperty("timeUpdated") Calendar timeUpdated,
                                @JsonProperty("time") Calendar time,
                                @JsonProperty("exercise") LogExerciseTaskDataIOS exercise) {
        this.timeUpdated = timeUpdated;
        this.time = time;
        this.exercise = exercise;
    }
}
