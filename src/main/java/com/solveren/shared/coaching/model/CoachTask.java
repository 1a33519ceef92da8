/*
 * Represents a task in a coach's history as one kind of IHistoryItem, built by Jackson through the
 * annotated constructor. Its two times are read with a custom deserializer for values stored as
 * calendars. getTimeStamp reports the completion time.
 */
package com.solveren.shared.coaching.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.solveren.common.utils.CustomJsonDeserializers;
import com.solveren.shared.inbox.model.ActorType;

import java.util.UUID;

import org.threeten.bp.ZonedDateTime;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class CoachTask implements IHistoryItem {

    public final UUID uuid;
    public final ActorType actorType;
    public final String actorId;
    public final String coachAccessCode;
    public final String note;
    /**
     * A primitive, so a missing JSON property becomes false.
     */
    public final boolean complete;

    /**
     * Jackson merges field and creator-parameter annotations for the same property, so an incoming
     * timeDue goes through the stored-calendar deserializer.
     */
    @JsonDeserialize(using = CustomJsonDeserializers.ZonedDateTimeFromStoredCalendarDeserializer.class)
    public final ZonedDateTime timeDue;

    @JsonDeserialize(using = CustomJsonDeserializers.ZonedDateTimeFromStoredCalendarDeserializer.class)
    public final ZonedDateTime timeCompleted;

    @JsonCreator
    public CoachTask(@JsonProperty("uuid") UUID uuid,
                     @JsonProperty("actorType") ActorType actorType,
                     @JsonProperty("actorId") String actorId,
                     @JsonProperty("coachAccessCode") String coachAccessCode,
                     @JsonProperty("note") String note,
                     @JsonProperty("complete") boolean complete,
                     @JsonProperty("timeDue") ZonedDateTime timeDue,
                     @JsonProperty("timeCompleted") ZonedDateTime timeCompleted) {

        this.uuid = uuid;
        this.actorType = actorType;
        this.actorId = actorId;
        this.coachAccessCode = coachAccessCode;
        this.note = note;
        this.complete = complete;
        this.timeDue = timeDue;
        this.timeCompleted = timeCompleted;
    }

    @Override
    public HistoryItemType getType() {
        return HistoryItemType.COACH_TASK;
    }

    @Override
    public ZonedDateTime getTimeStamp() {
        // Returns timeCompleted directly, so a task with no completion time reports null rather
        // than falling back to its due time.
        return timeCompleted;
    }
}
