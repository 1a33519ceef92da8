/*
 * Drives the coach screen for one date by loading that day's tasks from TasksTable, syncing their
 * step and meal targets with settings, and rendering them through DailyTaskListController and the
 * week status view. updateUi registers the tasks-generated receiver and walk updater and then runs
 * maybeUpdateTasksAndAnimate; a tasks-generated broadcast sets the refresh flag and reruns it.
 * After a reload the list animation triggers updateAndAnimateScore, whose async score result comes
 * back in onScoreUpdateFinished, which renders again and then refreshes the week view. The fields
 * date and dailyTasks are shared by all these steps, a null dailyTasks forces the next update to
 * reload, and unregisterReceiver undoes updateUi.
 */
package com.lorbebex.noom.coach;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.solveren.android.common.ViewUtils;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.android.AppConfiguration;
import com.solveren.wlc.path.WeekStatusViewController;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.activitymonitor.PeriodicAlarmReceiver;
import com.lorbebex.calorific.SettingsTableHelper;
import com.lorbebex.noom.coachredesign.ExtraTaskHelper;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.database.replication.TasksGeneratedBroadcastReceiver;
import com.lorbebex.noom.trainer.goals.DailyTasks;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.client.ClientTaskGenerator;
import com.lorbebex.noom.trainer.goals.client.UiTaskGenerator;
import com.lorbebex.noom.trainer.goals.content.TaskContentPreloadingUtils;
import com.lorbebex.noom.trainer.goals.decorator.LogMultiMealTaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.PedometerTaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.noom.trainer.notification.OfferNotificationManager;
import com.lorbebex.noom.trainer.scoring.ScoreUpdaterUtils;
import com.lorbebex.resources.R;

import java.util.Calendar;

public class NoomCoachActivityController implements TasksGeneratedBroadcastReceiver.OnTasksGeneratedListener,
        ScoreUpdaterUtils.ScoreUpdateListener {

    private final FragmentContext context;
    private final NoomTrainerSettings trainerSettings;
    private final DailyTaskListController dailyTaskListController;
    private WeekStatusViewController weekStatusViewController;
    private final TasksGeneratedBroadcastReceiver tasksGeneratedReceiver;
    private final CoachMessageDialogController dialogController;
    private final View loadingMessageView;

    /**
     * Day whose tasks are shown; replaced by restoreState and showTasksForDate, and saved under
     * "STATE_CURRENT_DATE" by onSaveInstanceState.
     */
    private Calendar date;

    //A flag to make sure that unregisterReceiver cannot crash if we didn't register them.
    private boolean areReceiversRegistered;
    /**
     * Cached tasks for date; null means the next maybeUpdateTasksAndAnimate reloads them from
     * TasksTable.
     */
    private DailyTasks dailyTasks;

    public NoomCoachActivityController(FragmentContext context, View rootView) {
        // Shows today's tasks by default.
        this(context, rootView, Calendar.getInstance());
    }

    public NoomCoachActivityController(FragmentContext context, View rootView, Calendar date) {
        this.context = context;
        this.date = date;
        trainerSettings = new NoomTrainerSettings(context);
        trainerSettings.maybeStartTraining();
        weekStatusViewController = new WeekStatusViewController(context, rootView, this);
        dailyTaskListController = new DailyTaskListController(context, rootView);
        tasksGeneratedReceiver = new TasksGeneratedBroadcastReceiver(this);
        OfferNotificationManager.scheduleOfferNotificationForNextDay(context);
        loadingMessageView = rootView.findViewById(R.id.loading_message);
        dialogController = new CoachMessageDialogController(context, trainerSettings, this);
    }

    public void restoreState(Bundle startingArguments, Bundle savedInstanceState) {
        // Only replaces date; no tasks are reloaded here.
        date = ActivityDataUtils.getDate(Calendar.getInstance(), startingArguments, savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outBundle) {
        outBundle.putSerializable("STATE_CURRENT_DATE", date);
    }

    public void updateUi() {
        registerReceiverAndUpdateViews();
    }

    public void maybeShowCoachDialog() {
        dialogController.maybeShowDialog();
    }

    /**
     * The flag is set only after the receiver and walk updater are registered, so
     * unregisterReceiver knows there is something to undo.
     */
    private void registerReceiverAndUpdateViews() {
        tasksGeneratedReceiver.register(context);
        AppConfiguration.get().setFirstSeenDayIfNotSet(context);
        maybeUpdateTasksAndAnimate();
        dailyTaskListController.registerWalkUpdater();
        dialogController.maybeShowJustUpgradedDialog();
        areReceiversRegistered = true;
        updateWeeklyViewAndLevelVisibility();
    }

    public void unregisterReceiver() {
        // Skips unregistering when updateUi was never called or unregister already ran; finishing
        // animations happens in every case.
        if (areReceiversRegistered) {
            tasksGeneratedReceiver.unregister(context);
            dailyTaskListController.unRegisterWalkUpdater();
            areReceiversRegistered = false;
        }
        dailyTaskListController.finishOngoingAnimations();
    }

    @Override
    public void onTasksGenerated() {
        TaskContentPreloadingUtils.preloadCoachContent(context);
        // Setting the flag forces the reload branch of maybeUpdateTasksAndAnimate even when the
        // cached tasks match the current training day.
        trainerSettings.setTasksUiNeedsRefresh(true);
        maybeUpdateTasksAndAnimate();

        PeriodicAlarmReceiver.scheduleNextPedometerAlarm(context);
    }

    /**
     * Targets and prompt flags are first synced on the cached tasks; then the list is reloaded
     * when there is no cache, the training day moved on (cached 3, settings 4) or the refresh flag
     * is set, and otherwise only the score is recomputed.
     */
    public void maybeUpdateTasksAndAnimate() {
        int dayOfTraining = trainerSettings.getDayOfTraining();
        maybeUpdateLogMealAndStepGoals(dailyTasks, context);
        maybeUpdateShownFlagForGoalsWithPromptUri();


        if ((dailyTasks == null) || (dayOfTraining != dailyTasks.dayOfTraining) || trainerSettings.getTasksUiNeedsRefresh()) {

            dailyTasks = TasksTable.getTasksForDay(context, date);

            if (dailyTasks != null) {
                dailyTasks.updatePreviousScores();
            }

            // The old rows are cleared before the reloaded tasks are pushed into the list.
            dailyTaskListController.clear();

            updateWeeklyViewAndLevelVisibility();

            new ExtraTaskHelper(context).clearActiveExtraTask();

            // maybeAddMissingTasks returns true when it added tasks, so the day is read again to
            // include them.
            if (new AddRequiredTasksHelper(context, dailyTasks).maybeAddMissingTasks()){
                dailyTasks = TasksTable.getTasksForDay(context, date);
            }

            trainerSettings.setTasksUiNeedsRefresh(false);

            ClientTaskGenerator.updateTasks(context, date);

            // TasksTable can yield null for a day; then the list stays empty and no scoring
            // starts.
            if (dailyTasks != null) {
                UiTaskGenerator.addTasksIfNeeded(dailyTasks, context);
                // Scoring starts only once the list update animation has finished.
                dailyTaskListController.updateView(dailyTasks, new DailyTaskListController.AnimationCompleteListener() {
                    @Override
                    public void onDailyTasksUpdateAnimationFinished() {
                        updateAndAnimateScore();
                    }
                });
            }
        } else {
            // Same tasks as before, so only the score is refreshed.
            updateAndAnimateScore();
        }
    }

    private void updateWeeklyViewAndLevelVisibility() {
        // Does nothing until tasks are loaded.
        if (dailyTasks != null) {
            boolean isStatusViewVisible = weekStatusViewController.updateView(dailyTasks);
            dailyTaskListController.adjustTaskListContainerHeight(isStatusViewVisible);
        }
    }

    public void showTasksForDate(Calendar day) {
        date = day;
        // Nulling the cache forces maybeUpdateTasksAndAnimate to reload for the new day, after any
        // running list animation is finished.
        dailyTasks = null;
        dailyTaskListController.finishOngoingAnimations();
        maybeUpdateTasksAndAnimate();
    }

    /**
     * Updates the extra-task UI, then scores the tasks asynchronously with this controller as
     * listener, so the result arrives in onScoreUpdateFinished; does nothing without tasks.
     */
    public void updateAndAnimateScore() {
        if (dailyTasks != null) {
            ExtraTaskHelper extraTaskHelper = new ExtraTaskHelper(context);
            extraTaskHelper.maybeUpdateUi(dailyTaskListController, dailyTasks);
            ScoreUpdaterUtils.updateAndStoreScoreAsync(context, dailyTasks, this);
        }
    }

    @Override
    public void onScoreUpdateFinished() {
        showLoadingMessage(false);
        if (dailyTasks != null) {
            dailyTaskListController.updateView(dailyTasks, new DailyTaskListController.AnimationCompleteListener() {
                @Override
                public void onDailyTasksUpdateAnimationFinished() {
                    // Reads the field when the animation ends, so it uses whatever tasks are
                    // current then.
                    onDailyTasksUpdateAnimationFinishedInternal(dailyTasks);
                }
            });
        }
    }

    private void onDailyTasksUpdateAnimationFinishedInternal(DailyTasks dailyTasks) {
        // After the scored list is shown, the week status is updated and the current scores are
        // stored as previous scores.
        if (dailyTasks != null) {
            boolean isWeekStatusViewVisible = weekStatusViewController.updateView(dailyTasks);
            dailyTasks.updatePreviousScores();

            dailyTaskListController.showOrHideExtraViews(isWeekStatusViewVisible);
        }
    }

    private void showLoadingMessage(boolean show) {
        // A missing loading view is logged to Crashlytics instead of failing.
        if (loadingMessageView == null) {
            Crashlytics.logException(new Throwable("loadingView is null"));
        } else {
            ViewUtils.setVisibilityIfChanged(loadingMessageView, show);
        }
    }

    /**
     * For each task with a prompt URI, copies the "prompt shown" state from the stored row with
     * the same UUID into the cached task.
     */
    private void maybeUpdateShownFlagForGoalsWithPromptUri() {
        if (dailyTasks != null) {
            TasksTable tasksTable = TasksTable.getInstance(context);
            for (TaskDecorator task : dailyTasks.getAllTasks()) {
                if (task.hasPromptUri()) {
                    TaskDecorator taskFromDB = tasksTable.getTaskByUuid(task.getUuid());
                    if (taskFromDB.wasPromptWebGoalShown()) {
                        task.setPromptWebTaskShown();
                    }
                }
            }
        }
    }

    public Calendar getDate() {
        return date;
    }

    /**
     * Serves to update mealsNeeded and targetSteps of a task if those values changed, so they are displayed correctly in the list
     *
     * @param dailyTasks       The tasks, to maybe update
     */
    public static void maybeUpdateLogMealAndStepGoals(DailyTasks dailyTasks, Context context) {
        // STEPS tasks are compared with the pedometer target in settings and LOG_MULTI_MEAL tasks
        // with the size of the meals-to-log list; mismatching tasks not in intro mode get the new
        // value and are written back with insertTask(task, false).
        if(dailyTasks != null){

            TasksTable tasksTable = TasksTable.getInstance(context);

            for (TaskDecorator task : dailyTasks.getAllTasks()) {
                if (task.getType() == Task.TaskType.STEPS) {
                    int numberOfTargetSteps = SettingsTableHelper.getPedometerTargetSteps(context);
                    PedometerTaskDecorator pedometerTask = (PedometerTaskDecorator) task;
                    if (!pedometerTask.isIntroModeEnabled() && pedometerTask.getTargetSteps() != numberOfTargetSteps) {
                        // A negative stored target is clamped, e.g. -1 becomes 0 in both the task
                        // and the settings.
                        if(numberOfTargetSteps < 0){
                            numberOfTargetSteps = 0;
                            SettingsTableHelper.setPedometerTargetSteps(context, numberOfTargetSteps);
                        }
                        pedometerTask.setTargetSteps(numberOfTargetSteps);
                        tasksTable.insertTask(pedometerTask, false);
                    }

                } else if (task.getType() == Task.TaskType.LOG_MULTI_MEAL) {
                    int numberOfMealsToLog = SettingsTableHelper.getMealsToLog(context).size();
                    LogMultiMealTaskDecorator logMultiMealGoal = (LogMultiMealTaskDecorator) task;

                    if (!logMultiMealGoal.isIntroModeEnabled() && logMultiMealGoal.getNumberOfMealsInTask() != numberOfMealsToLog) {
                        logMultiMealGoal.setNumberOfMealsInTask(numberOfMealsToLog);
                        tasksTable.insertTask(logMultiMealGoal, false);
                    }
                }
            }
        }
    }

}
