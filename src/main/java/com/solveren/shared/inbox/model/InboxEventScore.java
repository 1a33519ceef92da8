/*
 * Fixed score per event type, passed by each event's constructor into InboxEvent's scoreWeight.
 * Each of the 13 constants has a same-named InboxEventType string, and safeNameOf and safeValueOf
 * convert through EnumUtils.
 */
package com.solveren.shared.inbox.model;

import com.lorbebex.common.utils.EnumUtils;

public enum InboxEventScore {
	COACH_TASK(250),
	COACHEE_CHECKIN(50),
	DISENGAGED_USER(150),
	BP_TOO_HIGH(501),
	BG_TOO_HIGH(501),
	BG_TOO_LOW(500),
	HIGH_SODIUM_INTAKE(501),
	USER_MESSAGE(500),
    NEW_COACHEE(100),
    WEIGH_IN(10),
    GROUP_POST(200),
    GROUP_COMMENT(200),
    CUSTOM_CONTENT_COMPLETED(300),
    ;

    public static String safeNameOf(InboxEventScore type) {
        return EnumUtils.safeName(type);
    }

    public static InboxEventScore safeValueOf(String type) {
        return EnumUtils.safeValueOf(InboxEventScore.class, type);
    }

    public final int eventScore;
	
	InboxEventScore(int score) {
		this.eventScore = score;
	}
}
