/*
 * Carries a new group post as an inbox event, built either by Jackson through the annotated
 * constructor or directly by callers. The constructor builds the inbox id from the type and post
 * number and passes the fixed GROUP_POST score up to InboxEvent. It keeps the text, image link,
 * post kind and post access code as public final fields that serialize as they are.
 */
package com.solveren.shared.inbox.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.solveren.shared.groups.model.post.GroupPostData;

import org.threeten.bp.ZonedDateTime;

/**
 * Event generated on a new Group Post.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonTypeName(InboxEventType.GROUP_POST)
public class GroupPostInboxEvent extends InboxEvent {
    public final int postId;
    public final String postText;
    public final String imageURL;
    /**
     * postType is the enum from GroupPostData, so incoming JSON must name one of that enum's
     * constants.
     */
    public final GroupPostData.Type postType;
    public final String postAccessCode;

    @JsonCreator
    public GroupPostInboxEvent(@JsonProperty("postId") int postId, @JsonProperty("timeOfEvent") ZonedDateTime timeOfEvent,
                               @JsonProperty("actorType") ActorType actorType, @JsonProperty("actorId") String actorId,
                               @JsonProperty("eventDataId") String eventDataId, @JsonProperty("postText") String postText,
                               @JsonProperty("imageURL") String imageURL, @JsonProperty("postType") GroupPostData.Type postType,
                               @JsonProperty("postAccessCode") String postAccessCode) {
        // Example: postId 12 gives inbox id "GROUP_POST_12", so rebuilding the event for the same
        // post reproduces the same id.
        super(
            InboxEventId.createFromEventAndId(
                InboxEventType.GROUP_POST,
                Integer.toString(postId)),
            timeOfEvent,
            actorType,
            actorId,
            eventDataId,
            InboxEventScore.GROUP_POST.eventScore
        );
        this.postId = postId;
        this.postText = postText;
        this.imageURL = imageURL;
        this.postType = postType;
        this.postAccessCode = postAccessCode;
    }

    @Override
    public String getEventType() {
        return InboxEventType.GROUP_POST;
    }
}
