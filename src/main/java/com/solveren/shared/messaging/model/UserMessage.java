/*
 * Base type for user-to-user messages exchanged as JSON with a messageType property naming the
 * concrete class. MESSAGE selects UserNormalMessage and MEAL_MESSAGE selects UserMealMessage, as
 * set by their JsonTypeName annotations. The base class holds the sender and recipient access
 * codes, the text, an image URL, a read flag, a server timestamp and a comment list that both
 * constructors start empty.
 */
package com.solveren.shared.messaging.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "messageType"
)
@JsonSubTypes({
        @JsonSubTypes.Type(value = UserNormalMessage.class),
        @JsonSubTypes.Type(value = UserMealMessage.class),
})
public abstract class UserMessage {

    private UUID uuid;
    private String fromAccessCode;
    private String toAccessCode;
    private String message;
    private String imageURL;
    private boolean isRead;
    private Calendar serverTimestamp;

    // List of comments for this UserMessage
    private List<UserMessageComment> comments;

    public UserMessage(){
        this.comments = new ArrayList<>();
    }

    // The timeCreated argument is stored as serverTimestamp.
    public UserMessage(UUID uuid, String fromAccessCode, String toAccessCode, String message,
                  String imageURL, boolean isRead, Calendar timeCreated) {
        this.uuid = uuid;
        this.fromAccessCode = fromAccessCode;
        this.toAccessCode = toAccessCode;
        this.message = message;
        this.imageURL = imageURL;
        this.isRead = isRead;
        this.serverTimestamp = timeCreated;
        this.comments = new ArrayList<>();
    }

    public Calendar getServerTimestamp() {
        return serverTimestamp;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getFromAccessCode() {
        return fromAccessCode;
    }

    public String getToAccessCode() {
        return toAccessCode;
    }

    public String getMessage() {
        return message;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public boolean getIsRead() {
        return isRead;
    }

    // Returns the live list, so changes the caller makes show up on this message.
    public List<UserMessageComment> getComments() {
        return comments;
    }

    // Appends to the current list; a null argument is ignored and duplicates are not filtered.
    public void addComments(List<UserMessageComment> comments) {
        if (comments != null) {
            this.comments.addAll(comments);
        }
    }

    // Replaces the list with a copy, so later changes to the argument do not reach this message;
    // unlike addComments, it has no null check.
    public void setComments(List<UserMessageComment> comments) {
        this.comments = new ArrayList<>(comments);
    }
}
