/*
 * Records a weigh-in with the current and previous weight in kilograms. Unlike most events here,
 * it has no @JsonCreator: Jackson builds it through the empty constructor, and the weights are
 * private fields exposed only through getters.
 */
package com.solveren.shared.inbox.model;

import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.UUID;

import org.threeten.bp.ZonedDateTime;

@JsonTypeName(InboxEventType.WEIGH_IN)
public class WeighInInboxEvent extends InboxEvent {
    private float weightInKg;
    private float previousWeightInKg;

    // Empty constructor for deserialization
    public WeighInInboxEvent() {
    }

    /**
     * The UUID only shapes the inbox id, such as "WEIGH_IN_" followed by its text, and is not
     * kept. It must be non-null, or toString() throws NullPointerException.
     */
    public WeighInInboxEvent(UUID uuid, ZonedDateTime timeOfEvent, ActorType actorType, String actorId, String eventDataId, float weightInKg, float previousWeightInKg) {
        super(
                InboxEventId.createFromEventAndId(InboxEventType.WEIGH_IN, uuid.toString()),
                timeOfEvent,
                actorType,
                actorId,
                eventDataId,
                InboxEventScore.WEIGH_IN.eventScore
        );

        this.weightInKg = weightInKg;
        this.previousWeightInKg = previousWeightInKg;
    }

    public float getWeightInKg() {
        return weightInKg;
    }

    public float getPreviousWeightInKg() {
        return previousWeightInKg;
    }

    @Override
    public String getEventType() {
        return InboxEventType.WEIGH_IN;
    }
}
