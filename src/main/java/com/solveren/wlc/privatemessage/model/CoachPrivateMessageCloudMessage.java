/*
 * Wraps a single message UUID and converts the object to JSON and back through
 * JsonUtils.toJsonNoRethrow and fromJsonNoRethrow.
 */
package com.solveren.wlc.privatemessage.model;

import com.solveren.common.utils.JsonUtils;

import java.util.UUID;

public class CoachPrivateMessageCloudMessage {

    /**
     * Nothing here calls this constructor directly, as the warning suppression notes, and
     * messageUuid stays null when it is used.
     */
    @SuppressWarnings("unused")
    public CoachPrivateMessageCloudMessage() {}

    public CoachPrivateMessageCloudMessage(UUID messageUuid) {
        this.messageUuid = messageUuid;
    }

    public String toJson() {
        return JsonUtils.toJsonNoRethrow(this);
    }

    public static CoachPrivateMessageCloudMessage createFromJson(String json) {
        return JsonUtils.fromJsonNoRethrow(json, CoachPrivateMessageCloudMessage.class);
    }

    private UUID messageUuid;

    public UUID getMessageUuid() {
        return messageUuid;
    }
}
