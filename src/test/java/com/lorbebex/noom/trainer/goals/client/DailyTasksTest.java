/*
 * Tests of the daily task list. ClientTaskGenerator.updateTasks creates and stores the tasks for a
 * day, and TasksTable.getTasksForDay reads them back. On top of that the tests check completion,
 * content chosen by day of training, the daily step sync, task row views, the weight-loss plan
 * setup flow and the step updater's listener. setUp resets training so that today is day one, and
 * it loads the task content database the generator draws on. A later day of training is simulated
 * by saving an earlier FIRST_DAY_OF_TRAINING before generating.
 */
package com.lorbebex.noom.trainer.goals.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;
import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.database.ActivityCache;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.calorific.SettingsTableHelper;
import com.lorbebex.host.AppStart;
import com.lorbebex.noom.coachredesign.DailyPedometerTaskSyncBroadcastReceiver;
import com.lorbebex.noom.coachredesign.PedometerTaskLiveUpdater;
import com.lorbebex.noom.trainer.DayOfTrainingUtils;
import com.lorbebex.noom.trainer.database.TaskContentTest;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.DailyTasks;
import com.lorbebex.noom.trainer.goals.PedometerTask;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.decorator.PedometerTaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.WebTaskDecorator;
import com.lorbebex.resources.R;
import com.solveren.android.foodlogging.userprofiles.UserProfileTable;
import com.solveren.common.android.ui.horizontalpicker.WeightPicker;
import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.ui.tasklist.taskviews.TaskView;
import com.solveren.wlc.ui.tasklist.taskviews.TaskViewFactory;
import com.solveren.wlc.ui.tasklist.taskviews.fourdayramp.SetupWeightLossActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        // The current moment, passed as the day both for generating and for reading tasks back.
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
        // Counted before any change, so the check after completion is relative to whatever the
        // generator marked done.
        int doneBefore = tasks.getNumberOfCompleteTasks();
        TaskDecorator open = null;
        for (TaskDecorator task : tasks.getAllTasks()) {
            // Picks the first real task that is not yet done; if there is none, open stays null
            // and the next step throws.
            if (open == null && tasks.isRealTask(task) && !task.isDone()) {
                open = task;
            }
        }

        // A task's screen reports back with the task's uuid in its launch intent.
        Intent fromTask = new Intent().putExtra("com.lorbebex.noom.trainer.goals.decorator.uuidExtra", open.getUuid().toString());
        // Returns true when the task named by the uuid was found and completed.
        assertTrue(TaskDecorator.completeTaskFromIntent(fromTask, context));

        DailyTasks after = TasksTable.getTasksForDay(context, today);
        assertEquals(doneBefore + 1, after.getNumberOfCompleteTasks());
        // A completed task scores 1; the task is read from the store again, not from the list held
        // before.
        assertEquals(1f, after.getTaskByUUID(open.getUuid()).getScore(), 0f);
        // Completing a task neither adds nor removes tasks.
        assertEquals(tasks.getTaskCount(), after.getTaskCount());
    }

    @Test
    public void afterTheRampTheDayGetsContentTasksFromTheDatabaseOnce() {
        // Training that started 5 days ago makes today day 6, counting the start as day one.
        startTrainingDaysAgoAndUpdateTasks(5);
        DailyTasks tasks = TasksTable.getTasksForDay(context, today);

        // Day 6 of the free curriculum: the content that may show on any day, none targeted at other days.
        List<TaskDecorator> web = tasks.getTasksByType(Task.TaskType.WEB);
        assertFalse(web.isEmpty());
        List<String> anyDay = Arrays.asList("willpowerTechniques", "smartGoals", "savvyShopping");
        for (TaskDecorator task : web) {
            // The content id is the failure message, so a failure names the stray content.
            assertTrue(((WebTaskDecorator) task).getContentId(), anyDay.contains(((WebTaskDecorator) task).getContentId()));
        }

        // Asking again for the same day adds nothing.
        ClientTaskGenerator.updateTasks(context, today);
        // The second run for the same day stores no extra tasks.
        assertEquals(tasks.getTaskCount(), TasksTable.getTasksForDay(context, today).getTaskCount());
    }

    @Test
    public void theLastFreeDayGetsItsEndOfFreeContentMessage() {
        // 14 days back makes today day 15 of training.
        startTrainingDaysAgoAndUpdateTasks(14);

        // The message the generator always shows when it is targeted at the day.
        boolean shown = false;
        for (TaskDecorator task : TasksTable.getTasksForDay(context, today).getTasksByType(Task.TaskType.WEB)) {
            // |= keeps the flag true once the message has been seen.
            shown |= "endOfFreeContent".equals(((WebTaskDecorator) task).getContentId());
        }
        assertTrue(shown);
    }

    private void startTrainingDaysAgoAndUpdateTasks(int days) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, -days);
        // The start of that day is stored, so the day of training counts whole days.
        SettingsTable.getInstance(context).saveSettingsValue(Setting.SettingName.FIRST_DAY_OF_TRAINING, DateUtils.getBeginningOfDay(start));
        ClientTaskGenerator.updateTasks(context, today);
    }

    @Test
    public void theDailyStepSyncFillsInAPastDayAndKeepsTheCurrentStepGoal() {
        // Both days are taken from the start of today, so yesterday is midnight at the start of
        // yesterday.
        Calendar twoDaysAgo = DateUtils.getShiftedByDays(DateUtils.getBeginningOfDay(today), -2);
        Calendar yesterday = DateUtils.getShiftedByDays(twoDaysAgo, 1);
        SettingsTable.getInstance(context).saveSettingsValue(Setting.SettingName.FIRST_DAY_OF_TRAINING, twoDaysAgo);
        // The current step target, which the sync must leave alone.
        SettingsTableHelper.setPedometerTargetSteps(context, 7000);
        // Two days ago asked for 5000 steps; yesterday the user walked 3000 steps and opened no tasks.
        PedometerTaskDecorator earlier = new PedometerTaskDecorator(new PedometerTask(5000), context);
        earlier.setTime(twoDaysAgo);
        TasksTable.getInstance(context).insertTask(earlier, false);
        ActivityCache steps = ActivityCache.getInstance(ActivityMonitorDatabase.getInstance(context));
        // The cache's current day is set to yesterday, the 3000 steps are recorded on it, and then
        // the current day moves on to today.
        steps.updateCurrentDayIfNecessary(yesterday);
        steps.updateTotalStepCount(3000);
        steps.updateCurrentDayIfNecessary(today);

        // The sync reports true here, having had a past day to fill in.
        assertTrue(DailyPedometerTaskSyncBroadcastReceiver.syncPedometerTasksToActualStepsForPreviousDays(context));

        // Yesterday had no stored task before the sync; now it has a steps task.
        assertTrue(TasksTable.getTasksForDay(context, yesterday).hasTaskByType(Task.TaskType.STEPS));
        assertEquals(7000, SettingsTableHelper.getPedometerTargetSteps(context));
    }

    @Test
    public void eachRowOfTheDayLaysOutAndShowsItsFeedbackOnlyWhenAsked() {
        ClientTaskGenerator.updateTasks(context, today);
        DailyTasks tasks = TasksTable.getTasksForDay(context, today);
        assertTrue(tasks.hasTaskByType(Task.TaskType.STEPS));
        // The feedback text that marks a row's feedback as visible.
        String great = context.getString(R.string.noom_task_feedback_text_great);

        for (TaskDecorator task : tasks.getAllTasks()) {
            // Made and bound as the day's task list makes each row, then measured as the list measures it.
            TaskView row = TaskViewFactory.createViewForTask(context, task);
            row.updateView(false);
            // Exactly 480 px wide and free in height, then laid out at its measured height.
            row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            row.layout(0, 0, 480, row.getMeasuredHeight());

            // Only a task with progress (the steps) shows the bar; feedback waits to be shown.
            assertEquals(task.getTitle(), task.showProgressBar(), row.findViewById(R.id.task_view_progress_bar).getVisibility() == View.VISIBLE);
            // AppStart.visibleText gathers the text the row shows, so the feedback counts only
            // while it is shown.
            assertFalse(task.getTitle(), AppStart.visibleText(row).contains(great));
            row.showPointsAndFeedbackView(true);
            assertTrue(task.getTitle(), AppStart.visibleText(row).contains(great));
            row.showPointsAndFeedbackView(false);
            assertFalse(task.getTitle(), AppStart.visibleText(row).contains(great));
        }
    }

    @Test
    public void theWeightLossPlanTaskTakesWeightTargetAndIntensityAndStartsThePlan() {
        AppStart.giveTheDeviceAPhoneId();
        ClientTaskGenerator.updateTasks(context, today);
        TaskDecorator task = TasksTable.getTasksForDay(context, today).getFirstTaskByType(Task.TaskType.SETUP_WEIGHT_LOSS_PLAN);
        // A plain activity for the task to start its screen from; its shadow records the intent.
        Activity coach = Robolectric.buildActivity(Activity.class).setup().get();
        task.doAction(coach);
        SetupWeightLossActivity setup = Robolectric.buildActivity(SetupWeightLossActivity.class,
                shadowOf(coach).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // 90 kg now; the target page then offers 3 kg less.
        ((WeightPicker) setup.findViewById(R.id.setup_screen_weight_picker)).setCurrentValueInKg(90f);
        // The picker reports the value once it lays out, as after the user's scroll.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(setup).clickMenuItem(R.id.action_next);
        shadowOf(Looper.getMainLooper()).idle();
        // The target page offers 90 − 3 = 87 kg.
        assertEquals(87f, ((WeightPicker) setup.findViewById(R.id.setup_screen_weight_picker)).getCurrentValueInKg(), 0.1f);
        shadowOf(setup).clickMenuItem(R.id.action_next);
        shadowOf(Looper.getMainLooper()).idle();

        // The intensity page lists its three rates (items between dividers); "Hard" is 2 lb a week.
        ViewGroup intensities = (ViewGroup) setup.findViewById(R.id.program_intensity_vertical_picker);
        assertEquals(Arrays.asList("Easy", "Average", "Hard"), AppStart.visibleText(intensities));
        // Index 4 is the child for Hard, counting the dividers among the children.
        AppStart.tap(intensities.getChildAt(4));
        shadowOf(setup).clickMenuItem(R.id.action_next);
        // Next on the last page ends the setup.
        assertTrue(setup.isFinishing());

        // 3 kg at 0.91 kg a week: a 3-week plan from 90 kg, and the task is done.
        WeightlossSettings plan = new WeightlossSettings(context);
        assertTrue(plan.isWeightLossProgramInProgress());
        assertEquals(90f, plan.getStartWeight(), 0.1f);
        assertEquals(3f, plan.getWeightLossGoalInKg(), 0.1f);
        // 3 kg at 0.907 kg a week is about 3.3 weeks; the stored duration is exactly 3.
        assertEquals(3f, plan.getWeightLossProgramDurationInWeeks(), 0f);
        // The profile stores the weekly rate in kilograms: 2 lb ≈ 0.907 kg.
        assertEquals(0.907f, new UserProfileTable(context).getLatestProfile().getWeightLossGoal(), 0.001f);
        // The plan task itself is now scored as complete.
        assertEquals(1f, TasksTable.getTasksForDay(context, today).getTaskByUUID(task.getUuid()).getScore(), 0f);
    }

    @Test
    public void theStepUpdaterLeftBeforeItsServiceBindsLeavesNoListenerBehind() {
        new ActivityMonitorSettings(context).setIsActivityMonitorActive(true);
        // The second argument is null; register and unregister are called without it being used in
        // this test.
        PedometerTaskLiveUpdater updater = new PedometerTaskLiveUpdater(context, null);
        // The task list shows and is left at once: the step service has not bound yet.
        updater.register();
        updater.unregister();

        // false means the updater was not among the accelerometer listeners when the test ended.
        assertFalse(ActivityMonitorController.getInstance(context).removeAccelerometerListener(updater));
    }
}
