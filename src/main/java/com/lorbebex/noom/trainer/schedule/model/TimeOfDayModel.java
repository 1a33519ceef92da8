package com.lorbebex.noom.trainer.schedule.model;

/**
 * A time of day, hour (0-23) and minute.
 */
public class TimeOfDayModel {
    public final int hourOfDay;
    public final int minute;

    public TimeOfDayModel(int hourOfDay, int minute) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
    }
}
