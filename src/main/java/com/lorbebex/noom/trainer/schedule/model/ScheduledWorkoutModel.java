package com.lorbebex.noom.trainer.schedule.model;

/**
 * One weekly workout of the schedule. dayOfWeek is a Calendar.DAY_OF_WEEK value; exerciseType is
 * the exercise type's string form.
 */
public class ScheduledWorkoutModel {
    public final String exerciseType;
    public final int dayOfWeek;
    public final TimeOfDayModel startTime;
    public final int reminderInMinutes;
    public final double distanceInMeters;
    public final long durationInMillis;

    public ScheduledWorkoutModel(String exerciseType, int dayOfWeek, TimeOfDayModel startTime,
                                 int reminderInMinutes, double distanceInMeters, long durationInMillis) {
        this.exerciseType = exerciseType;
        this.dayOfWeek = dayOfWeek;
        this.startTime = startTime;
        this.reminderInMinutes = reminderInMinutes;
        this.distanceInMeters = distanceInMeters;
        this.durationInMillis = durationInMillis;
    }
}
