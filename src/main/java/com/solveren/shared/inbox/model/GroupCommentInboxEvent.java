/*
 * Carries a new comment on a group post as an inbox event, which Jackson can build from JSON
 * through the annotated constructor. The constructor derives the inbox id from the comment number,
 * fixes the GROUP_COMMENT score, then stores the comment fields as public finals so they serialize
 * directly.
 */
package com.solveren.shared.inbox.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import org.threeten.bp.ZonedDateTime;

/**
 * Event generated on a new comment on a Group Post.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonTypeName(InboxEventType.GROUP_COMMENT)
public class GroupCommentInboxEvent extends InboxEvent {
    public final int commentId;
    public final String commentText;
    public final String commentAccessCode;
    /**
     * postId links the comment back to its post but is not part of the id, so two comments on one
     * post still get distinct ids.
     */
    public final int postId;

    /**
     * Example: commentId 7 yields inbox id "GROUP_COMMENT_7", because createFromEventAndId joins
     * the type string and the number with an underscore.
     */
    @JsonCreator
    public GroupCommentInboxEvent(@JsonProperty("commentId") int commentId, @JsonProperty("timeOfEvent") ZonedDateTime timeOfEvent,
                                  @JsonProperty("actorType") ActorType actorType, @JsonProperty("actorId") String actorId,
                                  @JsonProperty("eventDataId") String eventDataId, @JsonProperty("commentText") String commentText,
                                  @JsonProperty("commentAccessCode") String commentAccessCode, @JsonProperty("postId") int postId) {
        // By making the inbox Id based on the comment Id only, posts + comments can be diffrenciated by different Ids.
        super(
            InboxEventId.createFromEventAndId(
                InboxEventType.GROUP_COMMENT,
                Integer.toString(commentId)),
            timeOfEvent,
            actorType,
            actorId,
            eventDataId,
            InboxEventScore.GROUP_COMMENT.eventScore
        );
        this.commentId = commentId;
        this.commentText = commentText;
        this.commentAccessCode = commentAccessCode;
        this.postId = postId;
    }

    @Override
    public String getEventType() {
        return InboxEventType.GROUP_COMMENT;
    }
}
