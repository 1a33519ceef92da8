/*
 * Represents a day on which an actor's sodium intake ran too high. Unlike the reading-based
 * events, it takes no external id. The constructor builds one key from the actor id and the day
 * via getSodiumEventUID and uses it as the inbox id suffix, as the eventDataId and as the public
 * uid field, so all three always agree.
 */
package com.solveren.shared.inbox.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.solveren.common.utils.CustomJsonDeserializers;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;

/**
 * Event generated when a coachee's sodium intake is too high
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonTypeName(InboxEventType.HIGH_SODIUM_INTAKE)
public class HighSodiumIntakeInboxEvent extends InboxEvent {
    public final String uid;
    public final double sodiumIntakeInMg;

    @JsonDeserialize(using = CustomJsonDeserializers.LocalDateFromStoredCalendarDeserializer.class)
    public final LocalDate date;

    @JsonCreator
    public HighSodiumIntakeInboxEvent(
            @JsonProperty("timeOfEvent") ZonedDateTime timeOfEvent,
            @JsonProperty("actorType") ActorType actorType,
            @JsonProperty("actorId") String actorId,
            @JsonProperty("sodiumIntake") double sodiumIntakeInMg,
            @JsonProperty("date") LocalDate date
    ) {
        // Because the key is actor plus day, a second event for the same actor and day produces
        // the same inbox id.
        super(
                InboxEventId.createFromEventAndId(InboxEventType.HIGH_SODIUM_INTAKE, getSodiumEventUID(actorId, date)),
                timeOfEvent,
                actorType,
                actorId,
                getSodiumEventUID(actorId, date),
                InboxEventScore.HIGH_SODIUM_INTAKE.eventScore
        );
        this.uid = getSodiumEventUID(actorId, date);
        this.sodiumIntakeInMg = sodiumIntakeInMg;
        this.date = date;
    }

    @Override
    public String getEventType() {
        return InboxEventType.HIGH_SODIUM_INTAKE;
    }

    /**
     * Joins the access code and the ISO-8601 form of the date (yyyy-MM-dd) with an underscore.
     * date must be non-null, or toString() throws NullPointerException.
     */
    public static String getSodiumEventUID(String userAccessCode, LocalDate date) {
        String dateString = date.toString();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(userAccessCode).append("_").append(dateString);

        return stringBuilder.toString();
    }

}
