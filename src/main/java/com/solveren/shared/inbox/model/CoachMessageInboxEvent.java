/*
 * Inbox event for a coach message with text and an image URL, typed USER_MESSAGE. Jackson builds
 * it through the constructor, which derives the inbox id from the type and the UUID and takes its
 * score from InboxEventScore.USER_MESSAGE.
 */
package com.solveren.shared.inbox.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.UUID;

import org.threeten.bp.ZonedDateTime;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonTypeName(value="USER_MESSAGE")
public class CoachMessageInboxEvent extends InboxEvent
{
    public final UUID uuid;
    public final String message;
    public final String imageURL;
    
    @JsonCreator
    public CoachMessageInboxEvent(@JsonProperty("uuid") UUID uuid,
                                  @JsonProperty("timeOfEvent") ZonedDateTime timeOfEvent,
                                  @JsonProperty("actorType") ActorType actorType,
                                  @JsonProperty("actorId") String actorId,
                                  @JsonProperty("eventDataId") String eventDataId,
                                  @JsonProperty("message") String message,
                                  @JsonProperty("imageURL") String imageURL)
    {
        // The literal USER_MESSAGE here, in @JsonTypeName and in getEventType must stay identical,
        // or the ids and type names would disagree.
        super(InboxEventId.createFromEventAndId("USER_MESSAGE", uuid.toString()), timeOfEvent, actorType, actorId, eventDataId, InboxEventScore.USER_MESSAGE.eventScore);
        this.uuid = uuid;
        this.message = message;
        this.imageURL = imageURL;
    }

    /**
     * Returns a constant rather than a field, so every instance reports the same type.
     */
    @Override
    public String getEventType()
    {
        return "USER_MESSAGE";
    }
}
