/*
 * Copies the fields that every migrated object shares from a legacy Task: its uuid, the given
 * source, and insert and update times converted into zoneId. The two overloads are identical apart
 * from the type of the target.
 */
package com.solveren.shared.datastore.migrator.utils;

import com.solveren.common.utils.DateUtils;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.Source;
import com.lorbebex.noom.trainer.goals.Task;

import javax.annotation.Nonnull;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class ConversionUtils {
    public static void populateCommonFields(@Nonnull Assignment assignment, @Nonnull Task task,
                                            @Nonnull Source source, @Nonnull ZoneId zoneId) {
        ZonedDateTime timeInserted = DateUtils.getZonedDateTimeFromCalendar(task.getTime(), zoneId);
        // Update time is the task's score-changed timestamp when the stats and that timestamp both
        // exist. Otherwise it falls back to the insert time, so a task without stats gets equal
        // insert and update times.
        ZonedDateTime timeUpdated = task.getTaskStats() != null && task.getTaskStats().getScoreChangedTimestamp() != null
                ? DateUtils.getZonedDateTimeFromCalendar(task.getTaskStats().getScoreChangedTimestamp(), zoneId)
                : timeInserted;

        assignment.setUuid(task.getUuid());
        assignment.setSource(source);
        assignment.setTimeInserted(timeInserted);
        assignment.setTimeUpdated(timeUpdated);
    }

    public static void populateCommonFields(@Nonnull Action action, @Nonnull Task task,
                                            @Nonnull Source source, @Nonnull ZoneId zoneId) {
        ZonedDateTime timeInserted = DateUtils.getZonedDateTimeFromCalendar(task.getTime(), zoneId);
        // Same fallback as the assignment overload; change both overloads together so actions and
        // assignments stay consistent.
        ZonedDateTime timeUpdated = task.getTaskStats() != null && task.getTaskStats().getScoreChangedTimestamp() != null
                ? DateUtils.getZonedDateTimeFromCalendar(task.getTaskStats().getScoreChangedTimestamp(), zoneId)
                : timeInserted;

        action.setUuid(task.getUuid());
        action.setSource(source);
        action.setTimeInserted(timeInserted);
        action.setTimeUpdated(timeUpdated);
    }
}
