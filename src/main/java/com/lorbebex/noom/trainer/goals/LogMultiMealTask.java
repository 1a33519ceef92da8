/*
 * A LOG_MULTI_MEAL task for logging a given number of meals, with an intro-mode flag. Its maximum
 * points grow with the meal count. Both values are written to JSON under "numberOfMealsToLog" and
 * "introModeEnabled" beside the Task fields.
 */
package com.lorbebex.noom.trainer.goals;

import org.json.JSONException;
import org.json.JSONObject;

public class LogMultiMealTask extends Task {
	private int numberOfMealsInTask;
	private boolean introModeEnabled;
	
	LogMultiMealTask() { }
	
	public LogMultiMealTask(int numberOfMealsToLog) {
		this.numberOfMealsInTask = numberOfMealsToLog;
	}

	@Override
	public TaskType getType() {
		return Task.TaskType.LOG_MULTI_MEAL;
	}
	
	public int getNumberOfMealsInTask() {
		return numberOfMealsInTask;
	}
	
	public void setNumberOfMealsInTask(int numberOfMealsInTask) {
		this.numberOfMealsInTask = numberOfMealsInTask;
	}

	@Override
	public int getMaxNoomPoints() {
		// 25 points per meal: 3 meals give 75, and a task with 0 meals is worth 0.
		return 25 * numberOfMealsInTask;
	}
	
	public void setIntroModeEnabled(boolean introModeEnabled) {
		this.introModeEnabled = introModeEnabled;
	}

	public boolean isIntroModeEnabled() {
		return this.introModeEnabled;
	}
	
	@Override
	public JSONObject toJsonObject() throws JSONException {
		JSONObject result = super.toJsonObject();
		result.put("numberOfMealsToLog", numberOfMealsInTask);
		result.put("introModeEnabled", introModeEnabled);
		
		return result;
	}

	@Override
	public void fromJsonObject(JSONObject root) throws JSONException {
		super.fromJsonObject(root);
		// "numberOfMealsToLog" is required, and its absence throws JSONException;
		// "introModeEnabled" defaults to false.
		this.numberOfMealsInTask = root.getInt("numberOfMealsToLog");
		this.introModeEnabled = root.optBoolean("introModeEnabled");
	}

}
