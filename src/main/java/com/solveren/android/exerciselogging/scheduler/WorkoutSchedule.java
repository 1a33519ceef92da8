/*
 * Groups workouts by the day of week of their start time. addWorkout creates a day's list only
 * when it adds to it, and removeWorkoutsForDay drops the list whole, so null marks a free day.
 * loadSchedule rebuilds the map from the stored JSON and moves each start into the current week.
 * toModel walks the days from Sunday to Saturday, and saveSchedule stores that model as JSON in a
 * single commit.
 */
package com.solveren.android.exerciselogging.scheduler;

import android.content.Context;

import com.lorbebex.CardioTrainer.exercisetype.ExerciseTypeDatabase;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.noom.trainer.schedule.model.JSONConversionUtils;
import com.lorbebex.noom.trainer.schedule.model.ScheduledWorkoutModel;
import com.lorbebex.noom.trainer.schedule.model.TimeOfDayModel;
import com.lorbebex.noom.trainer.schedule.model.WorkoutScheduleModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's weekly workout plan, kept per day of the week (Calendar.SUNDAY..SATURDAY) and stored
 * in the preferences in the schedule's JSON form.
 */
public class WorkoutSchedule {
	/**
	 * The preference key that holds the JSON text; changing it would leave schedules saved under
	 * the old key unread.
	 */
	private static final String KEY_WORKOUT_SCHEDULE = "key_workout_schedule";

	private final Map<Integer, ArrayList<ScheduledWorkout>> workoutsByDay = new HashMap<Integer, ArrayList<ScheduledWorkout>>();

	/**
	 * Null when no workout is planned on that day.
	 */
	public ArrayList<ScheduledWorkout> getWorkoutsForDay(int dayOfWeek) {
		return workoutsByDay.get(dayOfWeek);
	}

	public void addWorkout(ScheduledWorkout workout) {
		// The day is taken from the start time itself, so a workout's list key and its Calendar
		// always agree.
		int dayOfWeek = workout.getStartTime().get(Calendar.DAY_OF_WEEK);
		ArrayList<ScheduledWorkout> workouts = workoutsByDay.get(dayOfWeek);
		if (workouts == null) {
			workouts = new ArrayList<ScheduledWorkout>();
			workoutsByDay.put(dayOfWeek, workouts);
		}
		workouts.add(workout);
	}

	public void removeWorkoutsForDay(int dayOfWeek) {
		workoutsByDay.remove(dayOfWeek);
	}

	public void loadSchedule(Context context) {
		// The map is cleared first, so a missing or unparsable value leaves an empty schedule
		// rather than stale entries.
		workoutsByDay.clear();
		String json = ApplicationPreferences.getApplicationPrefs(context).getString(KEY_WORKOUT_SCHEDULE, null);
		if (json == null) {
			return;
		}
		WorkoutScheduleModel model = JSONConversionUtils.getWorkoutScheduleFromJsonObject(json);
		if (model == null) {
			return;
		}
		for (ScheduledWorkoutModel workoutModel : model.getWorkouts()) {
			// Only the weekday, hour and minute are stored, so each loaded start is rebuilt within
			// the current week.
			Calendar startTime = createStartTime(workoutModel.dayOfWeek, workoutModel.startTime.hourOfDay, workoutModel.startTime.minute);
			addWorkout(new ScheduledWorkout(ExerciseTypeDatabase.getExerciseTypeFromString(workoutModel.exerciseType),
					startTime, workoutModel.reminderInMinutes, workoutModel.distanceInMeters, workoutModel.durationInMillis));
		}
	}

	/**
	 * This week's day at the time of day, to the minute.
	 */
	static Calendar createStartTime(int dayOfWeek, int hourOfDay, int minute) {
		Calendar startTime = Calendar.getInstance();
		// Setting DAY_OF_WEEK moves within the current week as the Calendar's first day of week
		// defines it, so the result can lie in the past. For example, asking for Monday on a
		// Friday gives the Monday just gone; calculateNextReminderTime steps such times forward
		// week by week.
		startTime.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		startTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
		startTime.set(Calendar.MINUTE, minute);
		// Seconds and milliseconds are zeroed, so two starts made for the same day and time are
		// equal to the millisecond.
		startTime.set(Calendar.SECOND, 0);
		startTime.set(Calendar.MILLISECOND, 0);
		return startTime;
	}

	public void saveSchedule(Context context) {
		// commit writes the preferences synchronously before it returns.
		ApplicationPreferences.getApplicationPrefs(context).edit()
				.putString(KEY_WORKOUT_SCHEDULE, JSONConversionUtils.toJSON(toModel(context)).toString())
				.commit();
	}

	public WorkoutScheduleModel toModel(Context context) {
		WorkoutScheduleModel model = new WorkoutScheduleModel();
		for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
			ArrayList<ScheduledWorkout> workouts = workoutsByDay.get(day);
			if (workouts != null) {
				for (ScheduledWorkout workout : workouts) {
					// The day written is the map key, which addWorkout took from the start time.
					// The type is stored in its string form and is read back through
					// ExerciseTypeDatabase.getExerciseTypeFromString.
					model.addWorkout(new ScheduledWorkoutModel(workout.getExerciseType().getStringRepresentation(), day,
							new TimeOfDayModel(workout.getStartTime().get(Calendar.HOUR_OF_DAY), workout.getStartTime().get(Calendar.MINUTE)),
							workout.getReminderInMinutes(), workout.getDistanceInMeters(), workout.getDurationInMillis()));
				}
			}
		}
		return model;
	}
}
