package com.solveren.shared.inbox.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import org.threeten.bp.ZonedDateTime;

/**
 * Event generated on a new assigned coachee.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonTypeName(InboxEventType.NEW_COACHEE)
public class NewCoacheeInboxEvent extends InboxEvent {
    public final String coacheeAccessCode;

    /**
     * coachAccessCode only feeds the id; no field keeps it. The coachee code doubles as both
     * actorId and eventDataId.
     */
    @JsonCreator
    public NewCoacheeInboxEvent(@JsonProperty("coachAccessCode") String coachAccessCode,
                                @JsonProperty("coacheeAccessCode") String coacheeAccessCode,
                                @JsonProperty("timeOfEvent") ZonedDateTime timeOfEvent,
                                @JsonProperty("actorType") ActorType actorType) {
        super(
                makeUniqueId(coachAccessCode, coacheeAccessCode),
                timeOfEvent,
                actorType,
                coacheeAccessCode, // for a new coachee event actorId is just the coachee access code
                coacheeAccessCode, // for a new coachee event evendDataId is also just the coacheeAccessCode
                InboxEventScore.NEW_COACHEE.eventScore
        );
        this.coacheeAccessCode = coacheeAccessCode;
    }

    @Override
    public String getEventType() {
        return InboxEventType.NEW_COACHEE;
    }

    /**
     * Both codes are in the id, e.g. "NEW_COACHEE_c1_u9". The same coachee under another coach
     * gets a separate event, while a repeat for the same pair reuses the id.
     */
    private static InboxEventId makeUniqueId(String coachAccessCode, String coacheeAccessCode) {
        // Unique ID is concatenation of coachid + coacheeId
        return InboxEventId.createFromEventAndId(
                InboxEventType.NEW_COACHEE,
                coachAccessCode + "_" + coacheeAccessCode);
    }
}
