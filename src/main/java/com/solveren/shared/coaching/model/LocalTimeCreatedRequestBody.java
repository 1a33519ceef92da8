/*
 * Wraps a single zoned creation time as a JSON object with one localTimeCreated property. Jackson
 * builds it through the annotated constructor and writes the public field.
 */
package com.solveren.shared.coaching.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.threeten.bp.ZonedDateTime;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class LocalTimeCreatedRequestBody {
    public final ZonedDateTime localTimeCreated;

    @JsonCreator
    public LocalTimeCreatedRequestBody(@JsonProperty("localTimeCreated") ZonedDateTime localTimeCreated) {
        this.localTimeCreated = localTimeCreated;
    }
}
