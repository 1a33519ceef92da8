/*
 * Base for blood-glucose inbox events: subclasses pass in the event type, and the inbox id
 * combines that type with the UUID string.
 */
package com.solveren.shared.inbox.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.UUID;

import org.threeten.bp.ZonedDateTime;

/**
 * With public-only field visibility, Jackson picks up the public final fields declared here.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public abstract class BloodGlucoseInboxEvent extends InboxEvent
{
    public final UUID uuid;
    
    public final int glucoseMgDl;

    /**
     * the "time slot" during which this event occurred
     */
    public final String glucoseTimeSlot;

    /**
     * the source of the event
     */
    public final String source;

    public BloodGlucoseInboxEvent(UUID uuid, String eventType, int eventScore, ZonedDateTime timeOfEvent, ActorType actorType, String userAccessCode, String eventDataId, int glucoseMgDl, String glucoseTimeSlot, String source)
    {
        // uuid must be non-null, since toString is called on it; userAccessCode is passed on as
        // the actor id.
        super(InboxEventId.createFromEventAndId(eventType, uuid.toString()), timeOfEvent, actorType, userAccessCode, eventDataId, eventScore);
        this.uuid = uuid;
        this.glucoseMgDl = glucoseMgDl;
        this.glucoseTimeSlot = glucoseTimeSlot;
        this.source = source;
    }
}
