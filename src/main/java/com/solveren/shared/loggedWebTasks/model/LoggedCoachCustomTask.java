/*
 * A LoggedWebTask that also carries its own uuid and the coach profile attached to it. The creator
 * constructor hands the shared properties to the parent constructor and keeps only the two extra
 * ones. challengeAndSurveyResults and getContentIdWithoutLanguageSuffix therefore come unchanged
 * from the parent.
 */
package com.solveren.shared.loggedWebTasks.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.shared.Platform;
import com.solveren.shared.profiles.model.NoomProfile;
import com.lorbebex.noom.trainer.goals.WebTaskContentType;

import java.util.Calendar;
import java.util.UUID;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class LoggedCoachCustomTask extends LoggedWebTask {

    public final UUID uuid;
    public final NoomProfile coachProfile;

    @JsonCreator
    public LoggedCoachCustomTask(
            @JsonProperty("source") Platform source,
            @JsonProperty("uuid") UUID uuid,
            @JsonProperty("coachProfile") NoomProfile coachProfile,
            @JsonProperty("date") Calendar date,
            @JsonProperty("timeUpdated") Calendar timeUpdated,
            @JsonProperty("title") String title,
            @JsonProperty("score") double score,
            @JsonProperty("contentId") String contentId,
            @JsonProperty("contentType") WebTaskContentType contentType
            ) {
        // Argument order must match the parent's signature; with two Calendars and two Strings
        // among them, a swap would still compile.
        super(source, date, timeUpdated, title, score, contentId, contentType);
        this.uuid = uuid;
        this.coachProfile = coachProfile;
    }
}
