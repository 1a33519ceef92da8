/*
 * A LOG_MEAL task worth at most 15 points. It covers one meal slot and carries the isHealthy and
 * requireDetails flags. These fields are written to JSON beside the Task fields. They are read
 * back from that layout, or from a legacy layout nested under "LogMealGoal" in which the slot is
 * an ordinal index instead of a name.
 */
package com.lorbebex.noom.trainer.goals;

import com.lorbebex.calorific.TimeSlot;

import org.json.JSONException;
import org.json.JSONObject;

public class LogMealTask extends Task {
	
	private TimeSlot meal;
	private boolean isHealthy;
	private boolean requireDetails;

	LogMealTask() { }
	
	public LogMealTask(TimeSlot meal, boolean isHealthy, boolean requireDetails) {
		this.meal = meal;
		this.isHealthy = isHealthy;
		this.requireDetails = requireDetails;
	}
	
	public TimeSlot getMeal(){
		return meal;
	}
	
	public boolean isHealthy(){
		return isHealthy;
	}
	
	public boolean requiresDetails(){
		return requireDetails;
	}

	@Override
	public TaskType getType() {
		return TaskType.LOG_MEAL;
	}
	
	public boolean equalsGoal(LogMealTask goal) {
		// Compares the meal slot alone, by reference, which is sound for enum constants; both
		// flags are ignored.
		return meal == goal.getMeal();
	}

	@Override
	public int getMaxNoomPoints() {
		return 15;
	}

	@Override
	public JSONObject toJsonObject() throws JSONException {
		JSONObject result = super.toJsonObject();
		// fromJsonObject reads this value back with TimeSlot.valueOf, so what is stored must match
		// a constant's name.
		result.put("meal", meal);
		result.put("isHealthy", isHealthy);
		result.put("requireDetails", requireDetails);
		
		return result;
	}

	@Override
	public void fromJsonObject(JSONObject root) throws JSONException {
		super.fromJsonObject(root);
		this.meal = TimeSlot.valueOf(root.getString("meal"));
		this.isHealthy = root.getBoolean("isHealthy");
		// "meal" and "isHealthy" are required and throw when missing; "requireDetails" is optional
		// and defaults to false.
		this.requireDetails = root.optBoolean("requireDetails");
	}
	
	public static LogMealTask createFromLegacyJson(JSONObject root) throws JSONException { 
		LogMealTask result = null;
		if (root.has("LogMealGoal")) {
			JSONObject logMealGoal = root.getJSONObject("LogMealGoal");
			// The legacy slot is an ordinal, so 0 gives the first TimeSlot constant. An index past
			// the last constant throws ArrayIndexOutOfBoundsException.
			TimeSlot meal = TimeSlot.values()[logMealGoal.getInt("TimeSlot")];
			boolean isHealthy = logMealGoal.getBoolean("isHealthy");
			boolean requireDetails = logMealGoal.optBoolean("requireDetails");
			result = new LogMealTask(meal, isHealthy, requireDetails);
		}
			
		return result;
	}

}
