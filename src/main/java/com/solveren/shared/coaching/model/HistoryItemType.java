/*
 * Names the kinds of entry that an IHistoryItem reports through getType; the note and task classes
 * return the first two.
 */
package com.solveren.shared.coaching.model;

import com.lorbebex.common.utils.EnumUtils;

public enum HistoryItemType {
    COACH_HISTORY_NOTE, COACH_TASK, INBOX_EVENT;

    public static String safeNameOf(CoachActionType actionType) {
        return EnumUtils.safeName(actionType);
    }

    public static CoachActionType safeValueOf(String name) {
        return EnumUtils.safeValueOf(CoachActionType.class, name);
    }
}
