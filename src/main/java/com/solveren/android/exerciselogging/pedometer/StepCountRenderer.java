/*
 * Fills one statistics display with a step count: the live count while an attached pedometer is
 * running, otherwise an estimate from the exercise distance, otherwise a dash. The setters only
 * store references, and nothing changes on screen until redraw is called.
 */
package com.solveren.android.exerciselogging.pedometer;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.stats.StatisticsItem;
import com.lorbebex.resources.R;

public class StepCountRenderer {

	private StatisticsItem stepCountDisplay;
	private Pedometer pedometer;
	private Exercise exercise;
	private UserSettings userSettings; 
	
	public StepCountRenderer(StatisticsItem stepCountDisplay) {
		this.stepCountDisplay = stepCountDisplay;
		
		userSettings = new UserSettings(stepCountDisplay.getContext());
		
		this.stepCountDisplay.setTitle(getString(R.string.statistics_label_steps));
	}
	
	public void setPedometer(Pedometer pedometer) {
		this.pedometer = pedometer;
	}
	
	private void renderStepCount(Pedometer pedometer) {
		if (pedometer != null && pedometer.isRunning()) {
			stepCountDisplay.setValue(String.valueOf(pedometer.getStepCount()));
		} else if (exercise != null) {
			stepCountDisplay.setValue(Integer.toString(getStepCountFromDistance()));
		}
		else {	
			stepCountDisplay.setValue("-");
		}
	}
	
	private int getStepCountFromDistance() {
		// Divides distance by stride length and rounds to the nearest whole step; for example, 750
		// over a stride of 0.75 gives 1000.
		return (int) Math.round(exercise.getDistance() / userSettings.getStrideLength());
	}

	public void redraw() {
		renderStepCount(pedometer);
	}
	
	private String getString(int resid) {
		return stepCountDisplay.getContext().getString(resid);
	}

	public void setExercise(Exercise exercise) {
		this.exercise = exercise;
	}
}
