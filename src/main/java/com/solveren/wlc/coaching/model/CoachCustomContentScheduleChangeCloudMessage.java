/*
 * Holds the payload of a cloud message about a change to a coach's custom content schedule,
 * converted to and from JSON through JsonUtils. The no-argument constructor lets the JSON
 * deserializer create instances.
 */
package com.solveren.wlc.coaching.model;

import com.solveren.common.utils.JsonUtils;

import java.util.UUID;

public class CoachCustomContentScheduleChangeCloudMessage {
    private UUID scheduleUuid;

    public CoachCustomContentScheduleChangeCloudMessage() {}

    public CoachCustomContentScheduleChangeCloudMessage(UUID scheduleUuid) {
        this.scheduleUuid = scheduleUuid;
    }

    public String toJson() {
        return JsonUtils.toJsonNoRethrow(this);
    }

    public static CoachCustomContentScheduleChangeCloudMessage createFromJson(String json) {
        return JsonUtils.fromJsonNoRethrow(json, CoachCustomContentScheduleChangeCloudMessage.class);
    }

    public UUID getScheduleUuid() {
        return scheduleUuid;
    }
}
