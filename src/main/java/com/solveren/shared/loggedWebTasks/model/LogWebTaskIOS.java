/*
 * Describes one completed web task in the JSON shape this class maps: identity (uuid, _type),
 * timestamps, titles, score, content reference and an optional coach profile, all passed through
 * the creator constructor. challengeAndSurveyResults sits outside the constructor and is filled
 * through its public field instead. Compared with LoggedWebTask, the day is keyed time rather than
 * date, and there is no source Platform, but there are uuid, _type, completedTitle and
 * coachProfile.
 */
package com.solveren.shared.loggedWebTasks.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.solveren.common.utils.UUIDDeserializer;
import com.solveren.shared.loggedWebTasks.model.contentdata.AnsweredQuestion;
import com.solveren.shared.profiles.model.NoomProfile;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.WebTaskContentType;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class LogWebTaskIOS {
    @Nullable
    public List<AnsweredQuestion> challengeAndSurveyResults = null;

    @JsonDeserialize(using=UUIDDeserializer.class)
    public final UUID uuid;
    public final Task.TaskType _type;
    public final Calendar timeUpdated;

    @JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd")
    public final Calendar time;

    public final String title;
    public final String completedTitle;
    /**
     * Not final, unlike its neighbours, so it can still be changed after construction.
     */
    public double score;

    public final String contentId;
    public final WebTaskContentType contentType;

    @Nullable
    public final NoomProfile coachProfile;

    @JsonCreator
    public LogWebTaskIOS(
            @JsonProperty("uuid") UUID uuid,
            @JsonProperty("_type") Task.TaskType _type,
            @JsonProperty("timeUpdated") Calendar timeUpdated,
            @JsonProperty("time") Calendar time,
            @JsonProperty("title") String title,
            @JsonProperty("completedTitle") String completedTitle,
            @JsonProperty("score") double score,
            @JsonProperty("contentId") String contentId,
            @JsonProperty("contentType") WebTaskContentType contentType,
            @Nullable @JsonProperty("coachProfile") NoomProfile coachProfile
            ){
        this.uuid = uuid;
        this._type = _type;
        this.timeUpdated = timeUpdated;
        this.time = time;
        this.title = title;
        this.completedTitle = completedTitle;
        this.score = score;
        this.contentId = contentId;
        this.contentType = contentType;
        this.coachProfile = coachProfile;
    }
}
