/*
 * Inbox event for a user finishing custom content, typed CUSTOM_CONTENT_COMPLETED. The task UUID
 * drives both the inbox id and the event data id. The actor type is fixed to USER, so the
 * constructor takes no actorType.
 */
package com.solveren.shared.inbox.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.UUID;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonTypeName(value="CUSTOM_CONTENT_COMPLETED")
public class CustomContentCompletedInboxEvent extends InboxEvent
{
    public final UUID taskUUID;
    public final String contentId;
    public final String title;
    public final LocalDate dateOfContent;
    
    @JsonCreator
    public CustomContentCompletedInboxEvent(@JsonProperty("taskUUID") UUID taskUUID,
                                  @JsonProperty("timeOfEvent") ZonedDateTime timeOfEvent,
                                  @JsonProperty("actorId") String actorId,
                                  @JsonProperty("contentId") String contentId,
                                  @JsonProperty("title") String title,
                                  @JsonProperty("dateOfContent") LocalDate dateOfContent)
    {
        // Reusing a taskUUID reuses the id, so completing the same task twice gives events with
        // equal ids; a null taskUUID fails here.
        super(InboxEventId.createFromEventAndId("CUSTOM_CONTENT_COMPLETED", taskUUID.toString()),
                timeOfEvent, ActorType.USER, actorId, taskUUID.toString(), InboxEventScore.CUSTOM_CONTENT_COMPLETED.eventScore);
        this.taskUUID = taskUUID;
        this.contentId = contentId;
        this.title = title;
        this.dateOfContent = dateOfContent;
    }
    
    @Override
    public String getEventType()
    {
        return "CUSTOM_CONTENT_COMPLETED";
    }
}
