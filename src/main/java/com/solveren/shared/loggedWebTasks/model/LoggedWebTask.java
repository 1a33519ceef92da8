/*
 * Immutable record of one logged web task: source Platform, day, update time, title, score and the
 * content it refers to, built by Jackson through the creator constructor. Question results live in
 * a separate mutable field that is filled after construction. The content ID is stored as given,
 * and getContentIdWithoutLanguageSuffix derives the base ID on demand by delegating to
 * TaskContent.
 */
package com.solveren.shared.loggedWebTasks.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.shared.Platform;
import com.solveren.shared.loggedWebTasks.model.contentdata.AnsweredQuestion;
import com.lorbebex.noom.trainer.goals.WebTaskContentType;
import com.lorbebex.noom.trainer.goals.content.TaskContent;

import java.util.Calendar;
import java.util.List;

import javax.annotation.Nullable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class LoggedWebTask {
    @Nullable
    public List<AnsweredQuestion> challengeAndSurveyResults = null;

    public final Platform source;
    public final Calendar date;
    public final Calendar timeUpdated;
    public final String title;
    public final double score;
    public final String contentId;
    public final WebTaskContentType contentType;

    @JsonCreator
    public LoggedWebTask(
            @JsonProperty("source") Platform source,
            @JsonProperty("date") Calendar date,
            @JsonProperty("timeUpdated") Calendar timeUpdated,
            @JsonProperty("title") String title,
            @JsonProperty("score") double score,
            @JsonProperty("contentId") String contentId,
            @JsonProperty("contentType") WebTaskContentType contentType
    ) {

        this.source = source;
        this.date = date;
        this.timeUpdated = timeUpdated;
        this.title = title;
        this.score = score;
        this.contentId = contentId;
        this.contentType = contentType;
    }


    /**
     * Strips the language suffix from a content ID
     * @return contentIdWithoutLanguageSuffix
     */
    public String getContentIdWithoutLanguageSuffix(){
        // Recomputed on every call from the stored contentId; nothing is cached on the instance.
        return TaskContent.getContentIdWithoutLanguageSuffix(contentId);
    }
}
