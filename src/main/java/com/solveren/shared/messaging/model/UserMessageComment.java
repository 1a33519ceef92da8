/*
 * One comment on a UserMessage, linked to its parent by userMessageUuid. Values are fixed at
 * construction and only read back through getters, since there are no setters.
 */
package com.solveren.shared.messaging.model;

import java.util.Calendar;
import java.util.UUID;

public class UserMessageComment {

    private UUID uuid;
    private UUID userMessageUuid;
    private String fromAccessCode;
    private String message;
    private boolean isRead;
    private Calendar serverTimestamp;

    /**
     * Used when Jackson builds the object, since neither constructor is marked as a creator.
     */
    public UserMessageComment() {
    }

    public UserMessageComment(UUID uuid, UUID userMessageUuid, String fromAccessCode, String message, boolean isRead,
                              Calendar timeCreated) {
        this.uuid = uuid;
        this.userMessageUuid = userMessageUuid;
        this.fromAccessCode = fromAccessCode;
        this.message = message;
        this.isRead = isRead;
        // The timeCreated argument becomes serverTimestamp.
        this.serverTimestamp = timeCreated;
    }

    public UUID getUuid() {
        return uuid;
    }

    public UUID getUserMessageUuid() {
        return userMessageUuid;
    }

    public String getFromAccessCode() {
        return fromAccessCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public Calendar getServerTimestamp() {
        return serverTimestamp;
    }
}
