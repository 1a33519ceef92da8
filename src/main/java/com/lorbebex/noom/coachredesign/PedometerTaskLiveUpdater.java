/*
 * Keeps the on-screen pedometer task and the day's total score current while steps arrive.
 * register binds a step-count service connection, with this object as its listener, only if it is
 * not already bound and the activity monitor is active. Each new step recomputes the pedometer
 * task score and the day's total, redraws the view and asks the controller to animate when points
 * rose. unregister flushes the activity cache if connected and always disconnects. Steps have no
 * visible effect until setStepProgressView has supplied a view.
 */
package com.lorbebex.noom.coachredesign;

import android.content.Context;

import com.solveren.wlc.ui.tasklist.taskviews.TaskView;
import com.lorbebex.activitymonitor.ActivityDay;
import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.RemoteStepCountServiceConnection;
import com.lorbebex.activitymonitor.database.ActivityCache;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;
import com.lorbebex.noom.coach.DailyTaskListController;
import com.lorbebex.noom.trainer.goals.DailyTasks;
import com.lorbebex.noom.trainer.goals.decorator.PedometerTaskDecorator;

public class PedometerTaskLiveUpdater implements ActivityMonitorController.ActivityMonitorListener {

    private final Context context;
    private final DailyTaskListController taskListController;
    private final RemoteStepCountServiceConnection stepCountServiceConnector;

    /**
     * Stays null until setStepProgressView is called; while null, step events are ignored.
     */
    private TaskView stepProgressView;


    public PedometerTaskLiveUpdater(Context context, DailyTaskListController taskListController) {
        this.context = context;
        this.taskListController = taskListController;
        this.stepCountServiceConnector = new RemoteStepCountServiceConnection(context, this);
    }

    public void setStepProgressView(TaskView view) {
        stepProgressView = view;
    }

    public void register() {
        if(!stepCountServiceConnector.isConnected()) {
            ActivityMonitorSettings settings = new ActivityMonitorSettings(context);
            if (settings.getIsActivityMonitorActive()) {
                stepCountServiceConnector.connect();
            }
        }
    }

    /**
     * The cache is flushed only while connected; disconnect runs even when not connected.
     */
    public void unregister() {
        if(stepCountServiceConnector.isConnected()) {
            ActivityMonitorDatabase db = ActivityMonitorDatabase.getInstance(context);
            ActivityCache activityCache = ActivityCache.getInstance(db);
            activityCache.flush();
        }
        // Also drops a bind still pending, with the listener that connect added.
        stepCountServiceConnector.disconnect();
    }

    @Override
    public void onNewStep(ActivityDay day, int oldStepCount, int newStepCount) {
        updateStepViewAndPoints();
    }

    /**
     * The cast assumes the view holds a pedometer task. The total is recomputed before the redraw,
     * and the animation runs only when getTotalPointDifference is positive, so steps that add no
     * points only redraw the view.
     */
    private void updateStepViewAndPoints() {
        if(stepProgressView!=null) {
            PedometerTaskDecorator pedometerTask = (PedometerTaskDecorator) stepProgressView.getTask();
            if (pedometerTask != null) {
                pedometerTask.updateCurrentScore();
                DailyTasks dailyTasks = taskListController.getDailyTasks();
                if(dailyTasks != null) {
                    dailyTasks.updateTotalScore();
                }
                stepProgressView.updateView(true);
                if (dailyTasks != null && dailyTasks.getTotalPointDifference() > 0) {
                    taskListController.updateAndAnimateTask(stepProgressView);
                }
            }
        }
    }
}
