/*
 * Immutable record of a presence change for one access code, built by Jackson from the annotated
 * constructor. state and action are free strings, so no set of allowed values is enforced here.
 */
package com.solveren.shared.coaching.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;

public class CoachPresenceEvent {
    public final String accessCode;
    public final String state;
    public final String action;
    /**
     * Has no format annotation, so Jackson's default Calendar handling applies.
     */
    public final Calendar eventTime;

    @JsonCreator
    public CoachPresenceEvent(@JsonProperty("accessCode") String accessCode,
                              @JsonProperty("state") String state,
                              @JsonProperty("action") String action,
                              @JsonProperty("eventTime") Calendar eventTime) {
        this.accessCode = accessCode;
        this.state = state;
        this.action = action;
        this.eventTime = eventTime;
    }
}
