/*
 * Pairs one access code with its list of LoggedDay records, as an immutable value that Jackson
 * builds through the annotated constructor and writes from the public fields. The list is stored
 * as given, not copied.
 */
package com.solveren.shared.coaching.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class UserLoggedDays {
    public final String accessCode;
    public final List<LoggedDay> loggedDays;

    @JsonCreator
    public UserLoggedDays(@JsonProperty("accessCode") String accessCode,
                          @JsonProperty("loggedDays") List<LoggedDay> loggedDays) {
        this.accessCode = accessCode;
        this.loggedDays = loggedDays;
    }
}
