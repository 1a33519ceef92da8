/*
 * Makes sure a day's task list contains the tasks the plan requires, writing any missing ones
 * straight into TasksTable for the day held by dailyTasks. maybeAddMissingTasks runs three
 * independent checks (setup plan, step goal, multi-meal logging) and reports whether any of them
 * wrote to the table.
 */
package com.lorbebex.noom.coach;

import android.content.Context;

import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;
import com.lorbebex.calorific.SettingsTableHelper;
import com.lorbebex.calorific.replication.CalorificReplicationService;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.BaseTask;
import com.lorbebex.noom.trainer.goals.DailyTasks;
import com.lorbebex.noom.trainer.goals.LogMultiMealTask;
import com.lorbebex.noom.trainer.goals.PedometerStepTaskCalculator;
import com.lorbebex.noom.trainer.goals.PedometerTask;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;

import java.util.Calendar;

public class AddRequiredTasksHelper {

	private final Context appContext;
	private final DailyTasks dailyTasks;

	public AddRequiredTasksHelper(Context appContext, DailyTasks dailyTasks) {
		this.appContext = appContext;
		this.dailyTasks = dailyTasks;
	}

	public boolean maybeAddMissingTasks() {
		if (dailyTasks == null) { return false; }
		boolean tasksUpdated = false;
		// The non-short-circuit |= makes all three checks run, even after an earlier one has
		// reported a change.
		tasksUpdated |= maybeInsertSetupOrRevisePlanTask();
		tasksUpdated |= maybeAddPedometerTask();
		tasksUpdated |= maybeSwitchToLogMultiMealTask();
		return tasksUpdated;
	}

	private boolean maybeInsertSetupOrRevisePlanTask() {
		// While no weight-loss program is running, this returns true on every call, because the
		// setup task is inserted each time, even when one already exists.
		boolean needToAddSetupTask = !new WeightlossSettings(appContext).isWeightLossProgramInProgress();
		if (needToAddSetupTask) {
			TaskDecorator setup = dailyTasks.getFirstTaskByType(Task.TaskType.SETUP_WEIGHT_LOSS_PLAN);
			if (setup != null) {
				// An existing setup task is reused with its score reset to zero instead of being
				// created anew.
				setup.setScore(0.f);
				insertTask(appContext, setup);
			} else {
				insertTask(appContext, new BaseTask(Task.TaskType.SETUP_WEIGHT_LOSS_PLAN, 15));
			}
		}
		return needToAddSetupTask;
	}

	private void insertTask(Context appContext, Task setup) {
		insertTask(appContext, TaskDecorator.decorateTask(setup, appContext));
	}

	private void insertTask(Context appContext, final TaskDecorator setup) {
		// Stamps the task with the dailyTasks day, so it is stored under that day rather than the
		// current date.
		setup.setTime(dailyTasks.getDay());
		TasksTable.getInstance(appContext).insertTask(setup, false);
	}

	private boolean maybeAddPedometerTask() {
		if (dailyTasks.hasTaskByType(Task.TaskType.STEPS)) { return false; }
		PedometerStepTaskCalculator pedometerStepTaskCalculator = new PedometerStepTaskCalculator();
		// The step goal is computed for the current date, not for the dailyTasks day. It is also
		// saved as the pedometer target, and a server sync is scheduled before the task is
		// inserted.
		Calendar todaysDate = Calendar.getInstance();
		int newTargetSteps = pedometerStepTaskCalculator.getStepGoalForDate(appContext, todaysDate);
		SettingsTableHelper.setPedometerTargetSteps(appContext, newTargetSteps);
		CalorificReplicationService.scheduleDelayedSyncToServer(appContext);
		insertTask(appContext, new PedometerTask(newTargetSteps));
		return true;
	}

	private boolean maybeSwitchToLogMultiMealTask() {
		if (dailyTasks.hasTaskByType(Task.TaskType.LOG_MULTI_MEAL)) { return false; }
		int numberOfMealsToLog = SettingsTableHelper.getMealsToLog(appContext).size();
		insertTask(appContext, new LogMultiMealTask(numberOfMealsToLog));

		// After the combined meal task is inserted, every LOG_MEAL task in dailyTasks is deleted
		// by UUID, replacing the single-meal tasks.
		TasksTable tasksTable = TasksTable.getInstance(appContext);
		for (TaskDecorator taskDecorator : dailyTasks.getAllTasks()) {
			if (taskDecorator.getType() == Task.TaskType.LOG_MEAL) {
				tasksTable.deleteTaskByUuid(taskDecorator.getUuid());
			}
		}
		return true;
	}

}
