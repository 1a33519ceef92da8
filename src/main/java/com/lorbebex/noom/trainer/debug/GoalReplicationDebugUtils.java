/*
 * Fills in today's task list with one test task for each task type that has none yet.
 * setAllGoalsForToday reads today's tasks from TasksTable and walks every TaskType value. For each
 * type without a task, createTestTask builds one from fixed sample values; the task is wrapped by
 * TaskDecorator.decorateTask and inserted. Types with no case of their own get a GenericTask.
 */
package com.lorbebex.noom.trainer.debug;

import android.content.Context;

import com.solveren.android.exerciselogging.scheduler.ScheduledWorkout;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseTypeDatabase;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.DailyTasks;
import com.lorbebex.noom.trainer.goals.DoScheduledWorkoutTask;
import com.lorbebex.noom.trainer.goals.GenericTask;
import com.lorbebex.noom.trainer.goals.GetNoomTask;
import com.lorbebex.noom.trainer.goals.LogMealTask;
import com.lorbebex.noom.trainer.goals.LogMultiMealTask;
import com.lorbebex.noom.trainer.goals.PedometerTask;
import com.lorbebex.noom.trainer.goals.ReadArticleTask;
import com.lorbebex.noom.trainer.goals.SetOrAdjustWorkoutScheduleTask;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.WebTask;
import com.lorbebex.noom.trainer.goals.WebTaskContentType;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.noom.trainer.goals.deprecated.WeighInTask;

import java.util.Calendar;

public class GoalReplicationDebugUtils {

    public static void setAllGoalsForToday(Context applicationContext) {
        TasksTable tasksTable = TasksTable.getInstance(applicationContext);

        DailyTasks currentTasks = tasksTable.getTasksForDay(Calendar.getInstance());

        // Iterate over the available Task Types and create a new task of each type
        for (Task.TaskType taskType : Task.TaskType.values()) {

            // A null DailyTasks means nothing is stored for today yet, so every type gets a test
            // task; otherwise only types with no existing task are filled.
            if (currentTasks == null || currentTasks.getFirstTaskByType(taskType) == null) {
                // We didn't find a task of this type, else we can assume we have at least one task for this day

                Task testTask = createTestTask(taskType);
                // The decorated form, built with the application context, is what gets stored, not
                // the bare task returned by createTestTask.
                tasksTable.insertTask(TaskDecorator.decorateTask(testTask, applicationContext), false);
            }
        }
    }

    // --==[ Private Methods ]==--

    /**
     * @param taskType The task type of the task you want to create for testing.
     * @return Returns a test task of {@code taskType}.
     */
    private static Task createTestTask(Task.TaskType taskType) {

        Task task = null;

        // Every case assigns a freshly constructed task, and any type not listed falls to default,
        // so the method never returns null.
        switch (taskType) {
            case STEPS: {
                task = new PedometerTask(100);
                break;
            }

            case LOG_MULTI_MEAL: {
                task = new LogMultiMealTask(1);
                break;
            }

            case LOG_MEAL: {
                TimeSlot timeSlot = TimeSlot.BREAKFAST;
                boolean shouldBeSimple = true;
                boolean shouldBePlanned = true;
                task = new LogMealTask(timeSlot, shouldBeSimple, shouldBePlanned);
                break;
            }

            case DO_EXERCISE: {
                // The workout uses the default exercise type and the current time as its Calendar;
                // the remaining arguments are fixed values.
                ScheduledWorkout fakeScheduledWorkOut = new ScheduledWorkout(
                        ExerciseTypeDatabase.DEFAULT_EXERCISE_TYPE, Calendar.getInstance(), 1, 2.0, 3L);
                task = new DoScheduledWorkoutTask(fakeScheduledWorkOut);
                break;
            }

            case SCHEDULE_EXERCISE: {
                task = new SetOrAdjustWorkoutScheduleTask();
                break;
            }

            case WEIGH_IN: {
                task = new WeighInTask();
                break;
            }

            case GET_NOOM_GOAL: {
                task = new GetNoomTask();
                break;
            }

            case WEB: {
                // These values are fixed literals, so every web test task carries the same content
                // id, URI, title and completion message.
                String contentId = "testContentId";
                String webGoalURI = "testGoalURI";
                WebTaskContentType webTaskContentType = WebTaskContentType.ARTICLE;
                String webGoalTitle = "testTitle";
                String webGoalCompletionMessage = "testCompletionMessage";

                task = new WebTask(contentId, webGoalURI, webTaskContentType, webGoalTitle, webGoalCompletionMessage);
                break;
            }

            case READ_ARTICLE: {
                task = new ReadArticleTask(1);
                break;
            }

            default: {
                task = new GenericTask();
            }
        }

        return task;
    }

}
