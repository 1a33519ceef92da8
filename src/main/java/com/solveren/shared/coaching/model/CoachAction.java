/*
 * Records one coaching action tied to a user access code and a coach access code, as an immutable
 * value that Jackson builds through the annotated constructor. It carries the action kind, the
 * zoned time on the acting side and the time the server inserted it.
 */
package com.solveren.shared.coaching.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.threeten.bp.ZonedDateTime;

/**
 * Only public fields are auto-detected, and these are exactly the five final fields that get
 * written out.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class CoachAction {
    public final String userAccessCode;
    public final String coachAccessCode;
    /**
     * Shape.STRING tells Jackson to write this enum as its name, which reads back into the type.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING)
    public final CoachActionType actionType;
    public final ZonedDateTime localTimeCreated;
    /**
     * Nothing here requires either time to be set; Jackson passes null to the constructor for a
     * missing property.
     */
    public final ZonedDateTime serverTimeInserted;

    @JsonCreator
    public CoachAction(@JsonProperty("userAccessCode") String userAccessCode,
                       @JsonProperty("coachAccessCode") String coachAccessCode,
                       @JsonProperty("actionType") CoachActionType actionType,
                       @JsonProperty("localTimeCreated") ZonedDateTime localTimeCreated,
                       @JsonProperty("serverTimeInserted") ZonedDateTime serverTimeInserted) {
        this.userAccessCode = userAccessCode;
        this.coachAccessCode = coachAccessCode;
        this.actionType = actionType;
        this.localTimeCreated = localTimeCreated;
        this.serverTimeInserted = serverTimeInserted;
    }
}
