/*
 * Checks that SqlDateUtils.isTodayInTimeZone accepts the current instant and rejects instants two
 * days either side of it.
 */
package com.solveren.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;

public class SqlDateUtilsTest {

    private static final long TWO_DAYS_IN_MILLIS = 2 * 24 * 60 * 60 * 1000L;

    @Test
    public void onlyTheCurrentDayIsToday() {
        TimeZone timeZone = TimeZone.getTimeZone("America/New_York");
        long now = System.currentTimeMillis();
        assertTrue(SqlDateUtils.isTodayInTimeZone(timeZone, now));
        // Two days rather than one keeps the shifted instant off today even across a 25-hour
        // daylight-saving day.
        assertFalse(SqlDateUtils.isTodayInTimeZone(timeZone, now - TWO_DAYS_IN_MILLIS));
        assertFalse(SqlDateUtils.isTodayInTimeZone(timeZone, now + TWO_DAYS_IN_MILLIS));
    }
}
