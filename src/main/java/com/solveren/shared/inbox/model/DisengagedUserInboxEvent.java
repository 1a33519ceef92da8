/*
 * Inbox event typed DISENGAGED_USER and tolerant of unknown JSON properties, with USER as the
 * fixed actor type and the coachee access code as both actor id and event data id. makeUniqueId
 * combines both access codes with both times, so a new last-open time gives a new id.
 */
package com.solveren.shared.inbox.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.solveren.common.utils.CustomJsonDeserializers;
import com.solveren.common.utils.SqlDateUtils;

import org.threeten.bp.ZonedDateTime;

/**
 * Event that a coachee of the coachAccessCode has become disengaged since timeOfLastOpen.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(value="DISENGAGED_USER")
public class DisengagedUserInboxEvent extends InboxEvent
{
    public final String coacheeAccessCode;

    /**
     * timeOfLastOpen must be present, since makeUniqueId calls toLocalDateTime on it during
     * construction.
     */
    @JsonDeserialize(using=CustomJsonDeserializers.ZonedDateTimeFromStoredCalendarDeserializer.class)
    public final ZonedDateTime timeOfLastOpen;

    @JsonCreator
    public DisengagedUserInboxEvent(@JsonProperty("coachAccessCode") String coachAccessCode,
                                 @JsonProperty("coacheeAccessCode") String coacheeAccessCode,
                                 @JsonProperty("timeOfEvent") ZonedDateTime timeOfEvent,
                                 @JsonProperty("timeOfLastOpen") ZonedDateTime timeOfLastOpen)
    {
        super(makeUniqueId(coachAccessCode, coacheeAccessCode, timeOfEvent, timeOfLastOpen), timeOfEvent,
                ActorType.USER, coacheeAccessCode, coacheeAccessCode, InboxEventScore.DISENGAGED_USER.eventScore);
        this.coacheeAccessCode = coacheeAccessCode;
        this.timeOfLastOpen = timeOfLastOpen;
    }
    
    @Override
    public String getEventType()
    {
        return "DISENGAGED_USER";
    }

    /**
     * Both times are turned into local date-times before formatting, which drops the zone, so the
     * same wall-clock time in two zones gives the same id part. Example: codes "c1" and "u7" give
     * "c1_u7_" followed by the two SQL date-time strings joined by "_".
     */
    private static InboxEventId makeUniqueId(String coachAccessCode, String coacheeAccessCode,
            ZonedDateTime timeOfEvent, ZonedDateTime timeOfLastOpen)
    {
        return InboxEventId.createFromEventAndId("DISENGAGED_USER",
                coachAccessCode + "_" +
                coacheeAccessCode + "_" +
                SqlDateUtils.getSQLDateTimeString(timeOfEvent.toLocalDateTime()) + "_" +
                SqlDateUtils.getSQLDateTimeString(timeOfLastOpen.toLocalDateTime()));
    }
}
