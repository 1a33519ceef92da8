package com.solveren.common.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Use this class in order to obtain system times. This class serves as a "stub" for the default system time classes. In the event we must mock the system time for testing
 * purposes, we can then extend this and override the three methods to suit upcoming tests.
 * <p/>
 * The class won't use statics. All methods should be instance methods representing the method call on the system clock.
 */
public class SystemTime {

    /**
     * Returns the current time in milliseconds calculated by {@link System#currentTimeMillis()}.
     */
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Returns the default implementation ({@link java.util.Date}) for a date object which represents the current time.
     */
    public Date currentDate() {
        return new Date(currentTimeMillis());
    }

    /**
     * Returns the default implementation ({@link java.util.Calendar}) for a calendar object which represents the current time.
     */
    public Calendar currentCalendar() {
        final Calendar instance = Calendar.getInstance();

        // Loading the same time exactly avoids minor time differences returned with the default implementation.
        instance.setTimeInMillis(currentTimeMillis());

        return instance;
    }
}
