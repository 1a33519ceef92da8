/*
 * Represents a blood glucose reading flagged as too high. The reading fields and the uuid are
 * handed to BloodGlucoseInboxEvent. This class only supplies the BG_TOO_HIGH type string and
 * score, and registers that type name with Jackson so stored JSON carrying that eventType comes
 * back as this class.
 */
package com.solveren.shared.inbox.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.UUID;

import org.threeten.bp.ZonedDateTime;

/**
 * Event generated when a coachee's blood glucose is too high
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonTypeName(InboxEventType.BG_TOO_HIGH)
public class HighBloodGlucoseInboxEvent extends BloodGlucoseInboxEvent {
    @JsonCreator
    public HighBloodGlucoseInboxEvent(
            @JsonProperty("uuid") UUID uuid,
            @JsonProperty("timeOfEvent") ZonedDateTime timeOfEvent,
            @JsonProperty("actorType") ActorType actorType,
            @JsonProperty("actorId") String actorId,
            @JsonProperty("eventDataId") String eventDataId,
            @JsonProperty("glucoseMgDl") int glucoseMgDl,
            @JsonProperty("glucoseTimeSlot") String glucoseTimeSlot,
            @JsonProperty("source") String source
    ) {
        // The type and score constants are passed ahead of the reading values. Passing the
        // BG_TOO_LOW pair instead would make this identical to the low-glucose event, since the
        // classes differ only in those constants.
        super(
                uuid,
                InboxEventType.BG_TOO_HIGH,
                InboxEventScore.BG_TOO_HIGH.eventScore,
                timeOfEvent,
                actorType,
                actorId,
                eventDataId,
                glucoseMgDl,
                glucoseTimeSlot,
                source
        );
    }

    @Override
    public String getEventType() {
        return InboxEventType.BG_TOO_HIGH;
    }

}
