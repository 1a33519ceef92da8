package com.lorbebex.noom.trainer.goals.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.host.AppStart;
import com.lorbebex.noom.trainer.DayOfTrainingUtils;
import com.lorbebex.noom.trainer.database.TaskContentTest;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.DailyTasks;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.WebTaskDecorator;
import com.lorbebex.resources.R;
import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.ui.tasklist.taskviews.TaskView;
import com.solveren.wlc.ui.tasklist.taskviews.TaskViewFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DailyTasksTest {

    private Context context;
    private Calendar today;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        today = Calendar.getInstance();
        // The trainer database outlives each test's application: training starts afresh today.
        DayOfTrainingUtils.resetTraining(context);
        TaskContentTest.loadTaskContentDatabase(context);
    }

    @Test
    public void todaysTasksAreGeneratedStoredAndCompletionIsCounted() {
        ClientTaskGenerator.updateTasks(context, today);

        DailyTasks tasks = TasksTable.getTasksForDay(context, today);
        assertNotNull("tasks stored for today", tasks);
        assertTrue(tasks.hasTaskByType(Task.TaskType.LOG_MULTI_MEAL));
        int doneBefore = tasks.getNumberOfCompleteTasks();
        TaskDecorator open = null;
        for (TaskDecorator task : tasks.getAllTasks()) {
            if (open == null && tasks.isRealTask(task) && !task.isDone()) {
                open = task;
            }
        }

        // A task's screen reports back with the task's uuid in its launch intent.
        Intent fromTask = new Intent().putExtra("com.lorbebex.noom.trainer.goals.decorator.uuidExtra", open.getUuid().toString());
        assertTrue(TaskDecorator.completeTaskFromIntent(fromTask, context));

        DailyTasks after = TasksTable.getTasksForDay(context, today);
        assertEquals(doneBefore + 1, after.getNumberOfCompleteTasks());
        assertEquals(1f, after.getTaskByUUID(open.getUuid()).getScore(), 0f);
        assertEquals(tasks.getTaskCount(), after.getTaskCount());
    }

    @Test
    public void afterTheRampTheDayGetsContentTasksFromTheDatabaseOnce() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, -5);
        SettingsTable.getInstance(context).saveSettingsValue(Setting.SettingName.FIRST_DAY_OF_TRAINING, DateUtils.getBeginningOfDay(start));

        ClientTaskGenerator.updateTasks(context, today);
        DailyTasks tasks = TasksTable.getTasksForDay(context, today);

        // Day 6 of the free curriculum: the content that may show on any day, none targeted at other days.
        List<TaskDecorator> web = tasks.getTasksByType(Task.TaskType.WEB);
        assertFalse(web.isEmpty());
        List<String> anyDay = Arrays.asList("willpowerTechniques", "smartGoals", "savvyShopping");
        for (TaskDecorator task : web) {
            assertTrue(((WebTaskDecorator) task).getContentId(), anyDay.contains(((WebTaskDecorator) task).getContentId()));
        }

        // Asking again for the same day adds nothing.
        ClientTaskGenerator.updateTasks(context, today);
        assertEquals(tasks.getTaskCount(), TasksTable.getTasksForDay(context, today).getTaskCount());
    }

    @Test
    public void eachRowOfTheDayLaysOutAndShowsItsFeedbackOnlyWhenAsked() {
        ClientTaskGenerator.updateTasks(context, today);
        DailyTasks tasks = TasksTable.getTasksForDay(context, today);
        assertTrue(tasks.hasTaskByType(Task.TaskType.STEPS));
        String great = context.getString(R.string.noom_task_feedback_text_great);

        for (TaskDecorator task : tasks.getAllTasks()) {
            // Made and bound as the day's task list makes each row, then measured as the list measures it.
            TaskView row = TaskViewFactory.createViewForTask(context, task);
            row.updateView(false);
            row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            row.layout(0, 0, 480, row.getMeasuredHeight());

            // Only a task with progress (the steps) shows the bar; feedback waits to be shown.
            assertEquals(task.getTitle(), task.showProgressBar(), row.findViewById(R.id.task_view_progress_bar).getVisibility() == View.VISIBLE);
            assertFalse(task.getTitle(), AppStart.visibleText(row).contains(great));
            row.showPointsAndFeedbackView(true);
            assertTrue(task.getTitle(), AppStart.visibleText(row).contains(great));
            row.showPointsAndFeedbackView(false);
            assertFalse(task.getTitle(), AppStart.visibleText(row).contains(great));
        }
    }
}
