/*
 * Represents a blood glucose reading flagged as too low. The reading fields and the uuid are
 * handed to BloodGlucoseInboxEvent. This class only supplies the BG_TOO_LOW type string and score,
 * and registers that type name with Jackson so stored JSON carrying that eventType comes back as
 * this class.
 */
package com.solveren.shared.inbox.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.UUID;

import org.threeten.bp.ZonedDateTime;

/**
 * Event generated when a coachee's blood glucose is too low
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonTypeName(InboxEventType.BG_TOO_LOW)
public class LowBloodGlucoseInboxEvent extends BloodGlucoseInboxEvent {
    @JsonCreator
    public LowBloodGlucoseInboxEvent(
            @JsonProperty("uuid") UUID uuid,
            @JsonProperty("timeOfEvent") ZonedDateTime timeOfEvent,
            @JsonProperty("actorType") ActorType actorType,
            @JsonProperty("actorId") String actorId,
            @JsonProperty("eventDataId") String eventDataId,
            @JsonProperty("glucoseMgDl") int glucoseMgDl,
            @JsonProperty("glucoseTimeSlot") String glucoseTimeSlot,
            @JsonProperty("source") String source
    ) {
        // The type and score constants are passed ahead of the reading values. BG_TOO_LOW scores
        // 500, while BG_TOO_HIGH scores 501, so the two glucose events carry different weights.
        super(
                uuid,
                InboxEventType.BG_TOO_LOW,
                InboxEventScore.BG_TOO_LOW.eventScore,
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
        return InboxEventType.BG_TOO_LOW;
    }

}
