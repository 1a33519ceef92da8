/*
 * Chooses the step target for a date. With smart step off, or with no STEPS task found for the
 * previous day, it returns the target from settings. Otherwise it adjusts yesterday's target by
 * how yesterday's actual steps compared with it.
 */
package com.lorbebex.noom.trainer.goals;

import android.content.Context;

import com.lorbebex.calorific.SettingsTableHelper;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.decorator.PedometerTaskDecorator;

import java.util.Calendar;

public class PedometerStepTaskCalculator {
	public int getStepGoalForDate(Context appContext, Calendar date) {
		int stepGoal;
		if (!getSmartStepIsActive(appContext)) {
			stepGoal = getStepGoalSetting(appContext);
		} else {
			PedometerTaskDecorator previousTomorrowStepGoal = getPreviousDaysWalkGoal(appContext, date);
			if (previousTomorrowStepGoal == null){
				stepGoal = getStepGoalSetting(appContext);
			} else {
				int lastTargetSteps = previousTomorrowStepGoal.getTargetSteps();
				int actualSteps = previousTomorrowStepGoal.getActualSteps();
				stepGoal = calculateNewStepGoal(lastTargetSteps, actualSteps);
			}
		}
		return stepGoal;
	}
	
	/**
	 * Beating the target by 500 or more raises it by 300, meeting it raises it by 150, and any
	 * shortfall lowers it by 300 with a floor of 500. For target 8000, 8600 steps give 8300, 8100
	 * give 8150 and 7900 give 7700. Target 700 with 100 steps gives 500.
	 */
	private int calculateNewStepGoal(int lastTargetSteps, int actualSteps) {
		int stepGoal;

		if (actualSteps >= (lastTargetSteps + 500)) {
			stepGoal = lastTargetSteps + 300;
		} else if (actualSteps >= lastTargetSteps){
			stepGoal = lastTargetSteps + 150;
		} else if (actualSteps <= (lastTargetSteps - 500)){
			stepGoal = Math.max(500, lastTargetSteps - 300);
		} else if (actualSteps < lastTargetSteps){
			stepGoal = Math.max(500, lastTargetSteps - 300);
		}
		else { // it should not get here
			stepGoal = lastTargetSteps;
		}
		
		return stepGoal;
	}
	
	private boolean getSmartStepIsActive(Context appContext) {
		return SettingsTableHelper.getSmartStepActive(appContext);
	}

	private int getStepGoalSetting(Context appContext) {
		return SettingsTableHelper.getPedometerTargetSteps(appContext);
	}

	private PedometerTaskDecorator getPreviousDaysWalkGoal(Context appContext, Calendar dayOfInterest) {
		// Clones the date before subtracting a day, so the caller's Calendar is left unchanged.
		Calendar previousDay = (Calendar)dayOfInterest.clone();
		previousDay.add(Calendar.DAY_OF_YEAR, -1);
		DailyTasks previousDaysGoals = TasksTable.getTasksForDay(appContext, previousDay);
		if (previousDaysGoals == null) {
			return null;
		}
		
		// Returns null when that day has no STEPS task. The unchecked cast requires that task to
		// be a PedometerTaskDecorator.
		return previousDaysGoals.getFirstTaskByType(Task.TaskType.STEPS);
	}
}
