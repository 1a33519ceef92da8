/*
 * Represents a blood pressure reading flagged as too high, with systolic and diastolic values, an
 * optional heart rate and the reading's source. The constructor keys the inbox id on the reading's
 * UUID and hands the fixed BP_TOO_HIGH score to InboxEvent. It then copies the readings into
 * public final fields that Jackson writes straight out.
 */
package com.solveren.shared.inbox.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.UUID;

import org.threeten.bp.ZonedDateTime;

/**
 * Event generated when a coachee's blood pressure is too high
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonTypeName(InboxEventType.BP_TOO_HIGH)
public class HighBloodPressureInboxEvent extends InboxEvent {
    public final UUID uuid;
    public final int systolicMMHg;
    public final int diastolicMMHg;
    /**
     * Boxed so that a reading without a heart rate can hold null, unlike the two pressure values,
     * which are primitive ints.
     */
    public final Integer heartRateBPM;
    public final String source;

    @JsonCreator
    public HighBloodPressureInboxEvent(
            @JsonProperty("uuid") UUID uuid,
            @JsonProperty("timeOfEvent") ZonedDateTime timeOfEvent,
            @JsonProperty("actorType") ActorType actorType,
            @JsonProperty("actorId") String actorId,
            @JsonProperty("eventDataId") String eventDataId,
            @JsonProperty("systolicMMHg") int systolicMMHg,
            @JsonProperty("diastolicMMHg") int diastolicMMHg,
            @JsonProperty("heartRateBPM") Integer heartRateBPM,
            @JsonProperty("source") String source
    ) {
        // uuid must be non-null, because its toString() runs inside the superclass call and a null
        // throws NullPointerException. Example id: "BP_TOO_HIGH_" followed by the UUID text.
        super(
                InboxEventId.createFromEventAndId(InboxEventType.BP_TOO_HIGH, uuid.toString()),
                timeOfEvent,
                actorType,
                actorId,
                eventDataId,
                InboxEventScore.BP_TOO_HIGH.eventScore
        );
        this.uuid = uuid;
        this.systolicMMHg = systolicMMHg;
        this.diastolicMMHg = diastolicMMHg;
        this.heartRateBPM = heartRateBPM;
        this.source = source;
    }

    @Override
    public String getEventType() {
        return InboxEventType.BP_TOO_HIGH;
    }
}
