/*
 * One selectable answer as a JSON pair of ID and display text, both copied unchanged by the
 * creator constructor into public final fields that Jackson also writes out.
 */
package com.solveren.shared.loggedWebTasks.model.contentdata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class Answer {
    public final String answerId;
    public final String answerText;

    @JsonCreator
    public Answer(
        @JsonProperty("answerId") String answerId,
        @JsonProperty("answerText") String answerText) {
        this.answerId = answerId;
        this.answerText = answerText;
    }
}
