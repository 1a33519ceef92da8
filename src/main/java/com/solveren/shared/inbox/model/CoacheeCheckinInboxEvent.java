/*
 * Inbox event about a coachee's check-ins with a coach, typed COACHEE_CHECKIN and tolerant of
 * unknown JSON properties. makeUniqueId builds its id from both access codes and the event time.
 * The coachee access code serves as both the actor id and the event data id.
 */
package com.solveren.shared.inbox.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.solveren.common.utils.CustomJsonDeserializers;
import com.solveren.common.utils.DateUtils;

import org.threeten.bp.ZonedDateTime;

/**
 * Event that the coacheeAccessCode hasn't checked in to the coachAccessCode lately.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(value="COACHEE_CHECKIN")
public class CoacheeCheckinInboxEvent extends InboxEvent
{
    public final String coacheeAccessCode;

    @JsonDeserialize(using=CustomJsonDeserializers.ZonedDateTimeFromStoredCalendarDeserializer.class)
    public final ZonedDateTime timeOfLastCheckin;

    @JsonCreator
    public CoacheeCheckinInboxEvent(@JsonProperty("coachAccessCode") String coachAccessCode,
            @JsonProperty("coacheeAccessCode") String coacheeAccessCode,
            @JsonProperty("timeOfEvent") ZonedDateTime timeOfEvent,
            @JsonProperty("timeOfLastCheckin") ZonedDateTime timeOfLastCheckin,
            @JsonProperty("actorType") ActorType actorType)
    {
        // coachAccessCode is used only inside the id and is not kept as a field, so it cannot be
        // read back from the object.
        super(makeUniqueId(coachAccessCode, coacheeAccessCode, timeOfEvent), timeOfEvent,
                actorType, coacheeAccessCode, coacheeAccessCode, InboxEventScore.COACHEE_CHECKIN.eventScore);
        this.coacheeAccessCode = coacheeAccessCode;
        this.timeOfLastCheckin = timeOfLastCheckin;
    }
    
    @Override
    public String getEventType()
    {
        return "COACHEE_CHECKIN";
    }
    
    /**
     * Example: coach "c1", coachee "u7" and an event time whose calendar gives 1000 millis produce
     * the id part "c1_u7_1000". Two events for the same pair at the same instant therefore share
     * an id.
     */
    private static InboxEventId makeUniqueId(String coachAccessCode, String coacheeAccessCode, ZonedDateTime timeOfEvent)
    {
        return InboxEventId.createFromEventAndId("COACHEE_CHECKIN",
                coachAccessCode + "_" +
                coacheeAccessCode + "_" +
                DateUtils.getCalendarWithoutTimezoneFromZonedDateTime(timeOfEvent).getTimeInMillis());
    }
}
