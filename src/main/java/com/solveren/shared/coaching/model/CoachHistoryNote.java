/*
 * Represents a free-text note in a coach's history as one kind of IHistoryItem, built by Jackson
 * through the annotated constructor. The times are stored as zone-less LocalDateTime values.
 * getTimeStamp turns the server insert time into a ZonedDateTime so the note reports its time like
 * the other history items.
 */
package com.solveren.shared.coaching.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.shared.inbox.model.ActorType;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class CoachHistoryNote implements IHistoryItem {
    /**
     * The Nonnull and Nullable marks document intent only; the constructor does not enforce them,
     * so JSON that lacks a field still produces null.
     */
    @Nonnull public final ActorType actorType;
    @Nonnull public final String actorId;
    @Nonnull public final String coachAccessCode;
    @Nonnull public final UUID uuid;
    @Nonnull public final String note;
    /**
     * A wall-clock time with no zone attached.
     */
    @Nonnull public final LocalDateTime localTimeInserted;
    @Nullable public final LocalDateTime serverTimeInserted;
    @Nullable public final LocalDateTime serverTimeUpdated;

    @JsonCreator
    public CoachHistoryNote(@JsonProperty("actorType") ActorType actorType,
                            @JsonProperty("actorId") String actorId,
                            @JsonProperty("coachAccessCode") String coachAccessCode,
                            @JsonProperty("uuid") UUID uuid,
                            @JsonProperty("note") String note,
                            @JsonProperty("localTimeInserted") LocalDateTime localTimeInserted,
                            @JsonProperty("serverTimeInserted") LocalDateTime serverTimeInserted,
                            @JsonProperty("serverTimeUpdated") LocalDateTime serverTimeUpdated) {
        this.actorType = actorType;
        this.actorId = actorId;
        this.coachAccessCode = coachAccessCode;
        this.uuid = uuid;
        this.note = note;
        this.localTimeInserted = localTimeInserted;
        this.serverTimeInserted = serverTimeInserted;
        this.serverTimeUpdated = serverTimeUpdated;
    }

    @Override
    public ZonedDateTime getTimeStamp() {
        // serverTimeInserted is absent until the note has been stored
        if (serverTimeInserted == null) {
            return null;
        }
        // The stored time has no zone, so the JVM default zone is attached; the same note
        // therefore yields different instants on servers set to different zones.
        return ZonedDateTime.of(serverTimeInserted, ZoneId.systemDefault());
    }

    @Override
    public HistoryItemType getType() {
        return HistoryItemType.COACH_HISTORY_NOTE;
    }
}
