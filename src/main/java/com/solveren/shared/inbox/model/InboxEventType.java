/*
 * Type strings that serve both as the JSON eventType discriminator and as the prefix of inbox ids
 * built by createFromEventAndId. Each value equals its constant's name. Because they are
 * compile-time constant strings, @JsonTypeName annotations can use them. Changing one changes
 * stored type names and ids, so existing JSON would no longer match.
 */
package com.solveren.shared.inbox.model;

/**
 * Constants for event types, kept as simple strings.
 */
public final class InboxEventType {
    public static final String BG_TOO_LOW = "BG_TOO_LOW";
    public static final String BG_TOO_HIGH = "BG_TOO_HIGH";
    public static final String BP_TOO_HIGH = "BP_TOO_HIGH";
    public static final String HIGH_SODIUM_INTAKE = "HIGH_SODIUM_INTAKE";
    public static final String DISENGAGED_USER = "DISENGAGED_USER";
    public static final String COACHEE_CHECKIN = "COACHEE_CHECKIN";
    public static final String COACH_TASK = "COACH_TASK";
    public static final String USER_MESSAGE = "USER_MESSAGE";
    public static final String NEW_COACHEE = "NEW_COACHEE";
    public static final String WEIGH_IN = "WEIGH_IN";
    public static final String GROUP_POST = "GROUP_POST";
    public static final String GROUP_COMMENT = "GROUP_COMMENT";
    public static final String CUSTOM_CONTENT_COMPLETED = "CUSTOM_CONTENT_COMPLETED";
}
