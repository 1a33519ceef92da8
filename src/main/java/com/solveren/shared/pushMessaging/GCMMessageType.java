package com.solveren.shared.pushMessaging;

/**
 * Enumeration of Google Cloud Messaging message types, each with the data key
 * that identifies it in a message payload.
 */
public enum GCMMessageType {
    COACH_PRIVATE_MESSAGE("coachPrivateMessageCloudMessage"),
    COACH_CUSTOM_CONTENT_SCHEDULE_CHANGE("coachCustomContentScheduleChangeCloudMessage"),
    GROUPS_MESSAGE("groupsCloudMessage"),
    CLIENT_LOCAL_DATA_UPLOAD_REQUEST("triggerLocalDataUpload");

    public final String dataKey;

    /**
     * Each constant fixes its data key here, and the final field cannot be reassigned afterwards.
     */
    private GCMMessageType(String dataKey) {
        this.dataKey = dataKey;
    }
}
