/*
 * Turns meals and exercises logged outside the day's existing tasks into extra tasks, and uses the
 * static activeExtraTask UUID to tell the task list which task to surface next. The logging
 * methods either insert a new extra task through addExtraTask or point activeExtraTask at a
 * matching task that already exists. maybeUpdateUi later reads that UUID, adds the task to the
 * given DailyTasks and controller if the filter shows it, then clears the UUID. Because the UUID
 * is static, one instance can mark a task and a different instance can display it. The two JSON
 * helpers store and restore the extra-task flag.
 */
package com.lorbebex.noom.coachredesign;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManager;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.exercise.ExerciseInfo;
import com.solveren.android.exerciselogging.scheduler.ScheduledWorkout;
import com.solveren.common.utils.DateUtils;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.noom.coach.DailyTaskListController;
import com.lorbebex.noom.coach.TaskListFilter;
import com.lorbebex.noom.setup.SetupUtils;
import com.lorbebex.noom.trainer.database.NoomDatabase;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.DailyTasks;
import com.lorbebex.noom.trainer.goals.DoScheduledWorkoutTask;
import com.lorbebex.noom.trainer.goals.LogMealTask;
import com.lorbebex.noom.trainer.goals.LogMultiMealTask;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.decorator.DoScheduledWorkoutTaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.LogMealTaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.LogMultiMealTaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A helper class which adds "extra task" to the daily task list
 * as attached tasks when extra credit is detected.
 * <p/>
 * For example if you log a meal that was not a part of a task,
 * that meal will be added as a task.
 * <p/>
 * After working with the controller, the active extra task is cleared so that
 * the next updateUi call doesn't try animating again.
 */
public class ExtraTaskHelper {
    public static final String EXTRA_WEB_TASK_JSON = "EXTRA_WEB_TASK_JSON";

    /**
     * Static, so it is shared by every ExtraTaskHelper; null means no task is waiting to be shown.
     * markAsActiveExtraTask sets it, and maybeUpdateUi or clearActiveExtraTask resets it.
     */
    public static UUID activeExtraTask = null;
    private final Context appContext;
    private final TasksTable tasksTable;
    /**
     * Read once in the constructor, so finishing setup later does not enable extra credit for an
     * existing instance; the two delete methods do not check it.
     */
    private final boolean allowExtraCredit;

    public ExtraTaskHelper(Context appContext) {
        this.appContext = appContext;
        tasksTable = new TasksTable(appContext, NoomDatabase.getInstance(appContext));
        allowExtraCredit = SetupUtils.isSetupComplete(appContext);
    }

    /**
     * Add the active extra task to the dailyTasksListController
     * if it passes the task list filter.
     *
     * @param dailyTasksListController The controller of tasks to add the task to
     * @param dailyTasks               The tasks for today
     * @return True if the ui was changed and you should animate the task score
     */
    public boolean maybeUpdateUi(DailyTaskListController dailyTasksListController, DailyTasks dailyTasks) {
        boolean updated = false;

        // The task is read back from the tasks table by UUID, so a marked task must already have
        // been inserted, which addExtraTask does before marking.
        if(allowExtraCredit && activeExtraTask != null) {
            TaskDecorator task = tasksTable.getTaskByUuid(activeExtraTask);

            // extra web tasks start from a zero score
            if (task.getType() == Task.TaskType.WEB && task.isExtraTask()) {
                task.setScore(0.0f);
                task.updatePreviousScore();
            }

            // hasTask stops a duplicate entry when the task is already in the day's list; adding
            // it lets the filter below see it among today's tasks.
            if (!dailyTasks.hasTask(task)) {
                dailyTasks.addTask(task);
            }

            TaskListFilter taskFilter = new TaskListFilter(appContext);
            List<TaskDecorator> todaysTasks = dailyTasks.getAllTasks();
            List<TaskDecorator> tasksToShow = taskFilter.getTasksToShow(todaysTasks);

            // Only tasks the filter would display are passed to the controller, but the active
            // task is cleared and true is returned either way.
            if (tasksToShow.contains(task)) {
                dailyTasksListController.addExtraTaskOrMoveToTop(task);
            }

            // clear the active task now that we've shown it
            // so that it isn't animated again
            clearActiveExtraTask();
            updated = true;
        }
        return updated;
    }

    public void clearActiveExtraTask() {
        ExtraTaskHelper.activeExtraTask = null;
    }

    /**
     * Days with no stored tasks (null) are skipped. Example: a day with breakfast and lunch
     * log-meal tasks gets a dinner entry, so no slot matches and a new extra dinner task is
     * inserted and marked; a lunch entry would only mark the existing lunch task.
     */
    public void maybeAddLoggedMealAsTask(FoodEntry loggedMeal) {
        if(allowExtraCredit) {
            Calendar extraTaskDate = loggedMeal.getDateConsumed();
            DailyTasks dailyTasks = TasksTable.getTasksForDay(appContext, extraTaskDate);
            if (dailyTasks != null) {
                List<LogMealTaskDecorator> allLogMealTasks = dailyTasks.getTasksByType(Task.TaskType.LOG_MEAL);
                for (LogMealTaskDecorator logMealTask : allLogMealTasks) {
                    // Stops at the first task for the same time slot, so nothing new is inserted
                    // for a slot that already has a task.
                    if (loggedMeal.getTimeSlot() == logMealTask.getMeal()) {
                        markAsActiveExtraTask(logMealTask);
                        return;
                    }
                }
                // A day with no log-meal tasks at all is handled through the multi-meal task
                // instead of single-meal tasks.
                if (allLogMealTasks.isEmpty()) {
                    addOrMarkMultiMealTask(dailyTasks);
                } else {
                    LogMealTaskDecorator extraLogMealTask = new LogMealTaskDecorator(new LogMealTask(loggedMeal.getTimeSlot(), false, false), appContext);
                    addExtraTask(extraLogMealTask, extraTaskDate, true);
                }
            }
        }
    }

    /**
     * With no multi-meal task, an extra one is built with 1 and marked active; an existing one is
     * marked only when it already counts a meal, otherwise nothing happens.
     */
    private void addOrMarkMultiMealTask(DailyTasks dailyTasks) {
        LogMultiMealTaskDecorator multiMealTask = (LogMultiMealTaskDecorator) dailyTasks.getFirstTaskByType(Task.TaskType.LOG_MULTI_MEAL);

        if (multiMealTask == null) {
            LogMultiMealTaskDecorator extraLogMultiMealTask = new LogMultiMealTaskDecorator(new LogMultiMealTask(1), appContext);
            addExtraTask(extraLogMultiMealTask, dailyTasks.getDay(), true);
        } else if (multiMealTask.getNumberOfMealsInTask() > 0) {
            // only mark the task active if it already counts at least one meal.
            markAsActiveExtraTask(multiMealTask);
        }
    }

    public void maybeAddExerciseAsTask(Exercise exercise) {
        if(allowExtraCredit) {
            // Exercises under 1 calorie, including 0, never create or mark a task.
            if (exercise.getCalories() < 1) {
                return;
            }
            // The task day comes from the exercise's end time, so an exercise that runs past
            // midnight counts for the later day.
            Calendar extraTaskDate = Calendar.getInstance();
            extraTaskDate.setTimeInMillis(exercise.getEndTime());
            DailyTasks dailyTasks = TasksTable.getTasksForDay(appContext, extraTaskDate);
            if (dailyTasks != null) {
                DoScheduledWorkoutTaskDecorator existingTaskForExercise = getExistingTaskForExercise(dailyTasks, exercise);
                if (existingTaskForExercise == null) {
                    DoScheduledWorkoutTaskDecorator extraExerciseTask = createExerciseTask(exercise);
                    // A past-day exercise is still inserted but not marked, so the task list does
                    // not animate it.
                    boolean showTaskAddedNotification = exercise.occurredToday();
                    addExtraTask(extraExerciseTask, extraTaskDate, showTaskAddedNotification);
                } else if (exercise.occurredToday()) {
                    markAsActiveExtraTask(existingTaskForExercise);
                }
            }
        }
    }

    /**
     * The task is removed only when it is an extra task and no exercise of that type remains on
     * that day, so tasks that were not created as extra and tasks still backed by another exercise
     * stay. If the exercise being deleted is still in the history when this runs, the list is
     * non-empty and the task is kept.
     */
    public void maybeDeleteExerciseAsTask(Exercise exercise) {
        ExerciseHistoryManager ehm = ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(appContext);
        Calendar extraTaskDate = DateUtils.getCalendarFromTimeInMillis(exercise.getEndTime());
        DailyTasks dailyTasks = TasksTable.getTasksForDay(appContext, extraTaskDate);
        if (dailyTasks != null) {
            DoScheduledWorkoutTaskDecorator taskBeingDeleted = getExistingTaskForExercise(dailyTasks, exercise);
            List<ExerciseInfo> exercisesOfThisTypeOnDate = ehm.getExercisesForDateWithType(extraTaskDate, exercise.getExerciseType());
            if ((taskBeingDeleted != null) && (taskBeingDeleted.isExtraTask()) && (exercisesOfThisTypeOnDate.isEmpty())) {
                tasksTable.deleteTaskByUuid(taskBeingDeleted.getUuid());
            }
        }
    }

    public void deleteAllExerciseExtraTasks() {
        tasksTable.deleteAllExtraTasksForType(Task.TaskType.DO_EXERCISE);
    }

    /**
     * The task is flagged, dated and inserted before it is marked, so the UUID stored in
     * activeExtraTask can be found by maybeUpdateUi.
     */
    private void addExtraTask(TaskDecorator extraTask, Calendar date, boolean markAsActive) {
        extraTask.setExtraTask(true);
        extraTask.setTime(date);
        tasksTable.insertTask(extraTask, false);
        if (markAsActive) {
            markAsActiveExtraTask(extraTask);
        }
    }

    private static void markAsActiveExtraTask(TaskDecorator webTaskDecorator) {
        ExtraTaskHelper.activeExtraTask = webTaskDecorator.getUuid();
    }

    /**
     * Returns the first DO_EXERCISE task whose type matches, or null; the cast relies on every
     * DO_EXERCISE task in the list being a DoScheduledWorkoutTaskDecorator.
     */
    private DoScheduledWorkoutTaskDecorator getExistingTaskForExercise(DailyTasks dailyTasks, Exercise exercise) {
        for (int i = 0; i < dailyTasks.getTaskCount(); i++) {
            TaskDecorator task = dailyTasks.getTask(i);
            if (task.getType() == Task.TaskType.DO_EXERCISE) {
                DoScheduledWorkoutTaskDecorator doScheduledWorkoutTask = (DoScheduledWorkoutTaskDecorator) task;
                if (doScheduledWorkoutTask.isForExerciseType(exercise.getExerciseType())) {
                    return doScheduledWorkoutTask;
                }
            }
        }
        return null;
    }

    private DoScheduledWorkoutTaskDecorator createExerciseTask(Exercise exercise) {
        Calendar startTime = Calendar.getInstance();
        startTime.setTimeInMillis(exercise.getStartTime());
        double distance = exercise.getDistance();
        // NaN distance is replaced with 0 so the workout is built with a number.
        if(Double.isNaN(distance)) {
            distance = 0;
        }
        ScheduledWorkout scheduledWorkout = new ScheduledWorkout(
                exercise.getExerciseType(), startTime, 0, distance,
                exercise.getTimeSpentExercising());
        return new DoScheduledWorkoutTaskDecorator(new DoScheduledWorkoutTask(scheduledWorkout), appContext);
    }

    /**
     * Writes the key only when the flag is true, so a missing key stands for false.
     */
    public static void maybeWriteIsExtraCreditToJson(Task task, JSONObject jsonObj) throws JSONException {
        // the value is only written when the task is an extra task
        if (task.isExtraTask()) {
            jsonObj.put("isExtraTask", true);
        }
    }

    /**
     * When the key is absent the task's current flag is left as it is rather than reset to false.
     */
    public static void readIsExtraCreditFromJson(Task task, JSONObject jsonObj) throws JSONException {
        if (jsonObj.has("isExtraTask")) {
            task.setExtraTask(jsonObj.getBoolean("isExtraTask"));
        }
    }
}
