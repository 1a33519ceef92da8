package com.solveren.shared.loggedWebTasks.model.contentdata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class AnsweredQuestion {
    /**
     * These two fields are package-private, so PUBLIC_ONLY detection alone would skip them. They are
     * read through the constructor and written back out through their explicit property annotations.
     */
    @JsonProperty("questionId")
    @Nullable
    String questionId;

    @JsonProperty("questionText")
    @Nullable
    String questionText;

    /**
     * Omitted from output when null, so a null list serializes as an absent key.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public final List<Answer> selectedAnswers;

    @JsonCreator
    public AnsweredQuestion(
        @JsonProperty("questionId") @Nullable String questionId,
        @JsonProperty("questionText") @Nullable String questionText,
        @JsonProperty("selectedAnswers") List<Answer> selectedAnswers) {
        this.questionId = questionId;
        this.questionText = questionText;
        this.selectedAnswers = selectedAnswers;
    }
}
