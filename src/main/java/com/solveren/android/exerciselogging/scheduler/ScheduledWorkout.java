package com.solveren.android.exerciselogging.scheduler;

import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;

import java.util.Calendar;

/**
 * One planned workout: its type, when it starts, how long or far it goes, and how many minutes
 * before the start a reminder comes (none when not positive).
 */
public class ScheduledWorkout {
	private final ExerciseType exerciseType;
	private final Calendar startTime;
	private final int reminderInMinutes;
	private final double distanceInMeters;
	private final long durationInMillis;

	public ScheduledWorkout(ExerciseType exerciseType, Calendar startTime, int reminderInMinutes, double distanceInMeters, long durationInMillis) {
		this.exerciseType = exerciseType;
		this.startTime = startTime;
		this.reminderInMinutes = reminderInMinutes;
		this.distanceInMeters = distanceInMeters;
		this.durationInMillis = durationInMillis;
	}

	public ExerciseType getExerciseType() {
		return exerciseType;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public int getReminderInMinutes() {
		return reminderInMinutes;
	}

	public double getDistanceInMeters() {
		return distanceInMeters;
	}

	public long getDurationInMillis() {
		return durationInMillis;
	}

	public boolean hasReminder() {
		return reminderInMinutes > 0;
	}

	/**
	 * The next reminder from now: on the workout's day of the week at its time of day, less the
	 * reminder minutes.
	 */
	public Calendar calculateNextReminderTime() {
		Calendar reminderTime = WorkoutSchedule.createStartTime(startTime.get(Calendar.DAY_OF_WEEK),
				startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE));
		reminderTime.add(Calendar.MINUTE, -reminderInMinutes);
		while (!reminderTime.after(Calendar.getInstance())) {
			reminderTime.add(Calendar.WEEK_OF_YEAR, 1);
		}
		return reminderTime;
	}
}
