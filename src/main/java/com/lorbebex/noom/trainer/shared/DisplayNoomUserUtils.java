/*
 * Builds a plain-text dump of a user's attributes, followed by task content ids grouped by
 * priority, and returns it as a string.
 */
package com.lorbebex.noom.trainer.shared;

import com.solveren.common.utils.SqlDateUtils;
import com.lorbebex.noom.trainer.goals.content.PrioritizedTaskContent;
import com.lorbebex.noom.trainer.goals.content.TaskContent;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;

import java.util.Calendar;
import java.util.List;

public class DisplayNoomUserUtils {

    /**
     * Returns an empty string when noomUser is null; otherwise filteredContent must be non-null.
     * Each attribute becomes a line of the form "NAME: value". Calendar values are turned into SQL
     * date-time strings, and null values print as "null" through string concatenation.
     */
    public static String getAllNoomUserInfo(NoomUser noomUser, PrioritizedTaskContent filteredContent) {
        StringBuilder userInfoAsString = new StringBuilder();
        if (null != noomUser) {
            for (NoomUserAttribute noomUserAttribute : NoomUserAttribute.values()) {
                Object userAttributeValue = noomUser.getAttributeValue(noomUserAttribute);
                if (userAttributeValue instanceof Calendar) {
                    userAttributeValue = SqlDateUtils.getSQLDateTimeString((Calendar) userAttributeValue);
                }

                appendWithNewline(userInfoAsString, noomUserAttribute.name() + ": " + userAttributeValue);
            }

            for (PrioritizedTaskContent.Priority priority : PrioritizedTaskContent.Priority.values()) {
                // This extra newline puts a blank line before each priority block. The block's
                // header is the priority, then its number in parentheses, then " Priority Content
                // :".
                userInfoAsString.append('\n');

                appendWithNewline(userInfoAsString, priority + "(" + priority.getPriority() + ") Priority Content :");
                final List<TaskContent> contentByPriority = filteredContent.getContentByPriority(priority);
                for (TaskContent content : contentByPriority) {
                    appendWithNewline(userInfoAsString, content.contentId);
                }
            }

            // This final newline makes the text end with a blank line.
            userInfoAsString.append('\n');
        }

        return userInfoAsString.toString();
    }


    private static void appendWithNewline(StringBuilder builder, String value) {
        builder.append(value + "\n");
    }
}
