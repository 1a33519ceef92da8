/*
 * Inbox event for a coach task with a note and a due time, typed COACH_TASK. Its inbox id comes
 * from the type and the UUID, and its score from InboxEventScore.COACH_TASK.
 */
package com.solveren.shared.inbox.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.solveren.common.utils.CustomJsonDeserializers;

import java.util.UUID;

import org.threeten.bp.ZonedDateTime;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonTypeName(value="COACH_TASK")
public class CoachTaskInboxEvent extends InboxEvent
{

    public final UUID uuid;
    public final String taskNote;
    
    /**
     * Only timeDue uses the stored-calendar deserializer; timeOfEvent carries no such annotation
     * here.
     */
    @JsonDeserialize(using=CustomJsonDeserializers.ZonedDateTimeFromStoredCalendarDeserializer.class)
    public final ZonedDateTime timeDue;
    
    @JsonCreator
    public CoachTaskInboxEvent(@JsonProperty("uuid") UUID uuid,
                               @JsonProperty("timeOfEvent") ZonedDateTime timeOfEvent,
                               @JsonProperty("actorType") ActorType actorType,
                               @JsonProperty("actorId") String actorId,
                               @JsonProperty("eventDataId") String eventDataId,
                               @JsonProperty("taskNote") String taskNote,
                               @JsonProperty("timeDue") ZonedDateTime timeDue)
    {
        // A null uuid fails on toString before any field is set. The same UUID always gives the
        // same inbox id.
        super(InboxEventId.createFromEventAndId("COACH_TASK", uuid.toString()), timeOfEvent, actorType, actorId, eventDataId, InboxEventScore.COACH_TASK.eventScore);
        this.uuid = uuid;
        this.taskNote = taskNote;
        this.timeDue = timeDue;
    }

    @Override
    public String getEventType()
    {
        return "COACH_TASK";
    }
}
