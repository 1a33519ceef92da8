/*
 * A DO_EXERCISE task worth at most 20 points. It wraps one ScheduledWorkout and writes the
 * workout's fields flat beside the Task fields in JSON. Reading accepts the current layout, with
 * the fields on the task object itself, and a legacy layout nested under "DoScheduledWorkoutGoal";
 * the same helper parses both. The start time is written as an SQL date-time string, but it can be
 * read back from such a string or from a long.
 */
package com.lorbebex.noom.trainer.goals;

import com.solveren.android.exerciselogging.scheduler.ScheduledWorkout;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.TimeUtils;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseTypeDatabase;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DoScheduledWorkoutTask extends Task {

	private ScheduledWorkout scheduledWorkout;
	
	/**
	 * Leaves scheduledWorkout null, so fromJsonObject must run before the getters or toJsonObject
	 * are used.
	 */
	DoScheduledWorkoutTask() { }
	
	public DoScheduledWorkoutTask(ScheduledWorkout scheduledWorkout) {
		this.scheduledWorkout = scheduledWorkout;
	}

	@Override
	public TaskType getType() {
		return TaskType.DO_EXERCISE;
	}

	@Override
	public int getMaxNoomPoints() {
		return 20;
	}
	
	public ScheduledWorkout getScheduledWorkout() {
		return scheduledWorkout;
	}

	/**
	 * Compares exercise types only, so start time, distance and duration are ignored.
	 */
	public boolean equalsGoal(DoScheduledWorkoutTask goal) {
		return scheduledWorkout.getExerciseType().equals(goal.scheduledWorkout.getExerciseType());	
	}
	
	public boolean isForExerciseType(ExerciseType exerciseType) {
		return exerciseType.equals(scheduledWorkout.getExerciseType());
	}
	
	@Override
	public JSONObject toJsonObject() throws JSONException {
		JSONObject result = super.toJsonObject();
		result.put("exerciseType", scheduledWorkout.getExerciseType().getStringRepresentation());
		String startTimeString = SqlDateUtils.getSQLDateTimeString(scheduledWorkout.getStartTime());
		result.put("startTime", startTimeString);
		result.put("reminderInMinutes", scheduledWorkout.getReminderInMinutes());
		result.put("distanceInMeters", scheduledWorkout.getDistanceInMeters());
		result.put("durationInMillis", scheduledWorkout.getDurationInMillis());
		return result;
	}

	@Override
	public void fromJsonObject(JSONObject root) throws JSONException {
		super.fromJsonObject(root);
		this.scheduledWorkout = extractScheduledWorkoutFieldsFromJson(root);
	}
	
	/**
	 * Returns null, rather than throwing, when the legacy key is absent; callers must check for
	 * it.
	 */
	public static DoScheduledWorkoutTask createFromLegacyJson(JSONObject root) throws JSONException { 
		DoScheduledWorkoutTask result = null;
		if (root.has("DoScheduledWorkoutGoal")) {
			ScheduledWorkout scheduledWorkout = extractScheduledWorkoutFieldsFromJson(root.getJSONObject("DoScheduledWorkoutGoal"));
			result = new DoScheduledWorkoutTask(scheduledWorkout);
		}
		
		return result;
		
	}

	/**
	 * getInt, getDouble and getLong throw JSONException on a missing key, and readStartTime ends
	 * in getLong, so all five fields are required.
	 */
	private static ScheduledWorkout extractScheduledWorkoutFieldsFromJson(JSONObject json) throws JSONException {
		ExerciseType exerciseType = ExerciseTypeDatabase.getExerciseTypeFromString(json.getString("exerciseType"));
		Calendar startTime = readStartTime(json);
		int reminderInMinutes = json.getInt("reminderInMinutes");
		double distanceInMeters = json.getDouble("distanceInMeters");
		long durationInMillis = json.getLong("durationInMillis");
		ScheduledWorkout scheduledWorkout = new ScheduledWorkout(exerciseType , startTime, reminderInMinutes, distanceInMeters, durationInMillis);
		
		return scheduledWorkout;
	}

	private static Calendar readStartTime(JSONObject json) throws JSONException {
		Calendar result = null;
		
		// Tries the string form first. When getString throws or SqlDateUtils returns null, the
		// value is read again as a long and converted by TimeUtils.
		try {
			String sqlDate = json.getString("startTime");
			result = SqlDateUtils.getLocalDateFromString(sqlDate);
		} catch (JSONException e) {
			// fall back to reading the start time as milliseconds below
		}
		
		if (result == null) {
			result = TimeUtils.getCalendarForTime(json.getLong("startTime"));	
		}
		
		return result;
	}

}
