/*
 * Lists the coach action kinds and delegates name conversion both ways to the EnumUtils helpers.
 */
package com.solveren.shared.coaching.model;

import com.lorbebex.common.utils.EnumUtils;

public enum CoachActionType {
    OPEN_USER_PAGE, START_MSG, SEND_MSG, CLICK_HISTORY_FINISH;

    public static String safeNameOf(CoachActionType actionType) {
        return EnumUtils.safeName(actionType);
    }

    public static CoachActionType safeValueOf(String name) {
        return EnumUtils.safeValueOf(CoachActionType.class, name);
    }
}
