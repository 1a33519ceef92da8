/*
 * Adds a weekly exercise task to a day's task list, with a target in minutes taken from a
 * per-curriculum table keyed by curriculum week number. addTasksIfNeeded first skips days that
 * already hold such a task. It then either uses a forced minute count set by the debug methods, or
 * reads the user's curriculum assignment, works out the week from its start date and the day, and
 * looks up the target in CURRICULA_EXERCISE_SCHEDULES. The forced value is static, so once set it
 * applies to every later call in the process until it is cleared.
 */
package com.lorbebex.noom.trainer.goals.decorator.generator;

import android.content.Context;

import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.NumberUtils;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.shared.curriculum.CurriculumAssignment;
import com.solveren.shared.curriculum.CurriculumUtils;
import com.solveren.wlc.curriculum.CurriculumSettings;
import com.lorbebex.noom.trainer.goals.DailyTasks;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.decorator.WeeklyExerciseTaskDecorator;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;

import org.threeten.bp.LocalDate;

public class WeeklyExerciseTaskDecoratorGenerator {

    /**
     * Minutes of weekly exercise by curriculum week, shared by several curricula below; each
     * putAll gives every week produced by NumberUtils.range the same target.
     */
    private static final Map<Integer, Integer> WEEKLY_EXERCISE_SCHEDULE =
            new CollectionUtils.MapBuilder<Integer, Integer>()
            .putAll(NumberUtils.range(7, 9), 30)
            .putAll(NumberUtils.range(10, 12), 60)
            .putAll(NumberUtils.range(13, 14), 90)
            .putAll(NumberUtils.range(15, 16), 120)
            .put(17, 150)
            .getMap();

    private static final Map<Integer, Integer> NDPP_WEEKLY_EXERCISE_SCHEDULES =
            new CollectionUtils.MapBuilder<Integer, Integer>()
                    .put(5, 60)
                    .put(6, 90)
                    .put(7, 120)
                    .put(8, 150)
                    .getMap();

    private static final Map<Integer, Integer> OP_WEEKLY_EXERCISE_SCHEDULES =
            new CollectionUtils.MapBuilder<Integer, Integer>()
                    .put(10, 60)
                    .put(11, 90)
                    .put(12, 120)
                    .put(13, 150)
                    .getMap();

    private static final Map<Integer, Integer> HW_WEEKLY_EXERCISE_SCHEDULES =
            new CollectionUtils.MapBuilder<Integer, Integer>()
                    .putAll(NumberUtils.range(5, 6), 30)
                    .putAll(NumberUtils.range(7, 8), 60)
                    .putAll(NumberUtils.range(9, 10), 90)
                    .putAll(NumberUtils.range(11, 12), 120)
                    .put(13, 150)
                    .getMap();

    /**
     * Curricula missing from this map never get the task, because the lookup below returns early
     * for them.
     */
    private static final Map<Curriculum, Map<Integer, Integer>> CURRICULA_EXERCISE_SCHEDULES =
            new CollectionUtils.MapBuilder<Curriculum, Map<Integer, Integer>>()
            .put(Curriculum.DBM, WEEKLY_EXERCISE_SCHEDULE)
            .put(Curriculum.DBMKO, WEEKLY_EXERCISE_SCHEDULE)
            .put(Curriculum.CDH, WEEKLY_EXERCISE_SCHEDULE)
            .put(Curriculum.HTN, WEEKLY_EXERCISE_SCHEDULE)
            .put(Curriculum.PHTN, WEEKLY_EXERCISE_SCHEDULE)
            .put(Curriculum.NDPP, NDPP_WEEKLY_EXERCISE_SCHEDULES)
            .put(Curriculum.NDPPV2, NDPP_WEEKLY_EXERCISE_SCHEDULES)
            .put(Curriculum.OP, OP_WEEKLY_EXERCISE_SCHEDULES)
            .put(Curriculum.HW, HW_WEEKLY_EXERCISE_SCHEDULES)
            .getMap();

    /**
     * When non-null, replaces the whole curriculum lookup: every day without the task gets one
     * with this many minutes, even for a user with no curriculum assignment.
     */
    private static Integer DEBUG_FORCE_MINUTES_OF_EXERCISE_TODAY = null;

    public static void addTasksIfNeeded(DailyTasks dailyTasks, Context appContext) {
        // the weekly exercise task is already there for this day
        if (dailyTasks.hasTaskByType(Task.TaskType.WEEKLY_EXERCISE)) {
            return;
        }

        Integer minutesTargetForWeek = DEBUG_FORCE_MINUTES_OF_EXERCISE_TODAY;
        if (minutesTargetForWeek == null) { // not in a debug mode
            CurriculumSettings curriculumSettings = new CurriculumSettings(appContext);
            CurriculumAssignment curriculumAssignment = curriculumSettings.getCurriculumAssignment();

            // Users without an assignment, or on a curriculum not listed in the table, get no
            // task.
            if (curriculumAssignment == null ||
                    !CURRICULA_EXERCISE_SCHEDULES.containsKey(curriculumAssignment.curriculum)){
                return;
            }

            LocalDate startDateTime = curriculumAssignment.startDate;
            if (startDateTime == null) {
                return;
            }
            Calendar startDate = DateUtils.getCalendarFromLocalDate(startDateTime);
            Calendar today = dailyTasks.getDay();
            // A null week number means no curriculum week could be found for this day, so no task
            // is added.
            Integer weekNumber = CurriculumUtils.getCurriculumWeekNumber(startDate, today);
            if (weekNumber == null) {
                return;
            }

            Integer maybeMinutesTargetForWeek = CURRICULA_EXERCISE_SCHEDULES.get(curriculumAssignment.curriculum).get(weekNumber);
            // For weeks with no entry, the last listed target carries on past the table's end: an
            // NDPP user in week 10 (largest key 8) gets 150 minutes. Weeks before or between
            // listed keys, such as NDPP week 3, get no task.
            if (maybeMinutesTargetForWeek == null){
                Set<Integer> keyInts = CURRICULA_EXERCISE_SCHEDULES.get(curriculumAssignment.curriculum).keySet();
                // Sorting a copy of the keys puts the largest week number in the last element.
                Integer[] keyArray = keyInts.toArray(new Integer[keyInts.size()]);
                Arrays.sort(keyArray);
                Integer largestWeekNumber = keyArray[keyArray.length-1];

                // if larger that largest week number we will use the largest week number value or we will not use any value
                if (weekNumber>largestWeekNumber) {
                    maybeMinutesTargetForWeek = CURRICULA_EXERCISE_SCHEDULES.get(curriculumAssignment.curriculum).get(largestWeekNumber);
                } else {
                    return;
                }
            }
            minutesTargetForWeek = maybeMinutesTargetForWeek;
        }

        if (minutesTargetForWeek != null) {
            Calendar today = dailyTasks.getDay();
            dailyTasks.addTask(new WeeklyExerciseTaskDecorator(
                    appContext,
                    today,
                    minutesTargetForWeek));


        }
    }

    /**
     * Sets the static override that addTasksIfNeeded reads first; it lasts until cleared or the
     * process ends.
     */
    public static void debugForceWeeklyExerciseMinutesForCurrentSession(int minutes) {
        DEBUG_FORCE_MINUTES_OF_EXERCISE_TODAY = minutes;
    }

    public static void debugClearWeeklyExerciseMinutesForCurrentSession() {
        DEBUG_FORCE_MINUTES_OF_EXERCISE_TODAY = null;
    }

}
