/*
 * Derives task-performance attributes for a NoomUser from two task stores: the shared DataStore of
 * assignments and unconsumed actions, and the trainer's own TasksTable of Task objects. One pass
 * reads only the day before the task generation date and records weigh-in and exercise flags. A
 * second pass scores each of the five previous days and turns the most recent run of good or bad
 * days into streak lengths, threading one mutable aggregate object through per-day calls made
 * newest first, so their order matters.
 */
package com.lorbebex.noom.trainer.goals.client;

import android.content.Context;

import com.solveren.android.datastore.DataStore;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.Flag;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.solveren.shared.datastore.assignments.WeighInAssignment;
import com.solveren.shared.tasks.DailyTasks;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;
import com.lorbebex.noom.trainer.goals.generation.data.DataLoader;

import java.util.List;

import org.threeten.bp.LocalDate;

public class TaskDataLoader implements DataLoader {

    private Context appContext;

    // completion rate <= LOW_PERFORMANCE_SCORE is considered a bad day
    private static Flag<Double> LOW_PERFORMANCE_SCORE = Flag.setValue(0.3);

    // completion rate >= HIGH_PERFORMANCE_SCORE is considered a good day
    private static Flag<Double> HIGH_PERFORMANCE_SCORE = Flag.setValue(0.7);

    public TaskDataLoader(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public void populateAttributes(NoomUser noomUser) {
        populateYesterdayAttributes(noomUser);
        populateStreakAttributes(noomUser);
    }

    private void populateYesterdayAttributes(NoomUser noomUser) {
        // Converted to LocalDate for the DataStore lookup and back to a Calendar below for
        // TasksTable.
        LocalDate yesterday = DateUtils.getLocalDateFromCalendar(noomUser.getTaskGenerationDate()).plusDays(-1);
        DailyTasks yesterdaysNewDailyTasks = DataStore.getInstance(appContext).dailyTasks(yesterday);

        noomUser.setAttribute(NoomUserAttribute.YESTERDAY_HAD_WEIGH_IN, hasHadWeighIn(yesterdaysNewDailyTasks));
        noomUser.setAttribute(NoomUserAttribute.YESTERDAY_MISSED_WEIGH_IN, hasMissedWeighIn(yesterdaysNewDailyTasks));

        boolean hasMissedScheduledExercise = false;
        boolean hasHadAdjustSchedule = false;
        // The fully qualified name is the trainer's own DailyTasks, distinct from the shared
        // DailyTasks imported above; a null result leaves both exercise flags false.
        com.lorbebex.noom.trainer.goals.DailyTasks yesterdaysOldDailyTasks = TasksTable.getInstance(appContext).getTasksForDay(DateUtils.getCalendarFromLocalDate(yesterday));
        if (yesterdaysOldDailyTasks != null) {
            List<Task> yesterdaysTasks = TaskDecorator.unwrapDecorators(yesterdaysOldDailyTasks.getAllTasks());
            hasMissedScheduledExercise = hasMissedScheduledExercise(yesterdaysTasks);
            hasHadAdjustSchedule = hasHadAdjustSchedule(yesterdaysTasks);
        }
        noomUser.setAttribute(NoomUserAttribute.YESTERDAY_MISSED_SCHEDULED_EXERCISE, hasMissedScheduledExercise);
        noomUser.setAttribute(NoomUserAttribute.YESTERDAY_HAD_ADJUST_SCHEDULE, hasHadAdjustSchedule);
    }

    /**
     * Only the first weigh-in assignment is checked, and if one exists its score alone decides:
     * 0.95 gives true and 0.5 gives false even with a weigh-in action pending. Without such an
     * assignment, any unconsumed weigh-in action counts.
     */
    private boolean hasHadWeighIn(DailyTasks newDailyTasks) {
        for (Assignment assignment : newDailyTasks.getAssignments()) {
            if (!assignment.getType().equals(Assignment.getTypeName(WeighInAssignment.class))) {
                continue;
            }

            return assignment.getScore() > 0.9;
        }

        for (Action action : newDailyTasks.getUnconsumedActions()) {
            if (!action.getType().equals(Action.getTypeName(WeighInAction.class))) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * True only when the first weigh-in assignment scored below 0.001; with no weigh-in assignment
     * it is false, and a score such as 0.5 makes both this and hasHadWeighIn false.
     */
    private boolean hasMissedWeighIn(DailyTasks newDailyTasks) {
        boolean hasMissedWeighIn = false;

        for (Assignment assignment : newDailyTasks.getAssignments()) {
            if (!assignment.getType().equals(Assignment.getTypeName(WeighInAssignment.class))) {
                continue;
            }

            hasMissedWeighIn = assignment.getScore() < 0.001;
            break;
        }

        return hasMissedWeighIn;
    }

    private boolean hasMissedScheduledExercise(List<Task> tasks) {
        for (Task task : tasks) {
            if (task.getType() == Task.TaskType.DO_EXERCISE && task.isDone() == false) {
                return true;
            }
        }

        return false;
    }

    private boolean hasHadAdjustSchedule(List<Task> tasks) {
        for (Task task : tasks) {
            // The presence of a SCHEDULE_EXERCISE task is enough; its completion is not checked.
            if (task.getType() == Task.TaskType.SCHEDULE_EXERCISE) {
                return true;
            }
        }

        return false;
    }

    private void populateStreakAttributes(NoomUser noomUser) {
        LocalDate taskGenerationDate = DateUtils.getLocalDateFromCalendar(noomUser.getTaskGenerationDate());
        TasksTable table = TasksTable.getInstance(appContext);
        DataStore dataStore = DataStore.getInstance(appContext);

        TaskRelatedAggregateAttributes aggregateAttributes = new TaskRelatedAggregateAttributes();

        // Walks from yesterday back to five days ago, newest first, because updateAggregates only
        // extends a streak that began yesterday; a streak therefore ranges from 0 to 5.
        for (int daysAgo = 1; daysAgo <= 5; daysAgo++) {
            LocalDate date = taskGenerationDate.plusDays(-daysAgo);
            com.lorbebex.noom.trainer.goals.DailyTasks oldDailyTasks = table.getTasksForDay(DateUtils.getCalendarFromLocalDate(date));
            DailyTasks newDailyTasks = dataStore.dailyTasks(date);

            updateAggregates(daysAgo, aggregateAttributes, oldDailyTasks, newDailyTasks);
        }

        noomUser.setAttribute(NoomUserAttribute.GOOD_GOAL_DAYS_STREAK, aggregateAttributes.goodStreak);
        noomUser.setAttribute(NoomUserAttribute.BAD_GOAL_DAYS_STREAK, aggregateAttributes.badStreak);
    }

    /**
     * Scores one day as the mean over all its items, where tasks and assignments add their own
     * scores and each unconsumed action adds 1. For example, tasks scoring 1 and 0, one assignment
     * at 0.5 and one pending action give (1+0+0.5+1)/4 = 0.625, neither bad nor good. A day with
     * no items gives 0/0, NaN, which passes neither threshold.
     */
    private void updateAggregates(int daysAgo, TaskRelatedAggregateAttributes attributes, com.lorbebex.noom.trainer.goals.DailyTasks oldDailyTasks, DailyTasks newDailyTasks) {
        double score = 0;
        int itemCount = 0;
        if (oldDailyTasks != null) {
            List<Task> tasksForDay = TaskDecorator.unwrapDecorators(oldDailyTasks.getAllTasks());
            for (Task task : tasksForDay) {
                score += task.getScore();
                itemCount++;
            }
        }

        for (Assignment assignment : newDailyTasks.getAssignments()) {
            score += assignment.getScore();
            itemCount++;
        }

        score += newDailyTasks.getUnconsumedActions().size();
        score /= itemCount + newDailyTasks.getUnconsumedActions().size();

        // Yesterday alone decides which kind of streak, if any, starts; later days can only extend
        // or end it. With scores 0.8, 0.9, 0.5, 0.9 from yesterday back, the good streak is 2,
        // since the third day ends it and the fourth is ignored.
        if (daysAgo == 1) {
            if (score <= LOW_PERFORMANCE_SCORE.value()) {
                attributes.badStreak = 1;
                attributes.isBadStreak = true;
            } else if (score >= HIGH_PERFORMANCE_SCORE.value()) {
                attributes.goodStreak = 1;
                attributes.isGoodStreak = true;
            }
        } else if (attributes.isGoodStreak) {
            if (score >= HIGH_PERFORMANCE_SCORE.value()) {
                attributes.goodStreak++;
            } else {
                attributes.isGoodStreak = false;
            }
        } else if (attributes.isBadStreak) {
            if (score <= LOW_PERFORMANCE_SCORE.value()) {
                attributes.badStreak++;
            } else {
                attributes.isBadStreak = false;
            }
        }
    }

    /**
     * Running state shared across the per-day updateAggregates calls: the is flags say whether a
     * streak is still unbroken, and at most one is ever true because yesterday sets one or
     * neither.
     */
    private static class TaskRelatedAggregateAttributes {
        boolean isBadStreak = false;
        boolean isGoodStreak = false;
        int badStreak = 0;
        int goodStreak = 0;
    }
}
