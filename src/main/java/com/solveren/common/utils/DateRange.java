/*
 * Holds an inclusive pair of calendar bounds, with start passed through
 * DateUtils.getBeginningOfDay and end through getEndOfDay, built from Calendars or from local date
 * strings. Callers test whether a moment or now lies inside, or whether now is past the end.
 */
package com.solveren.common.utils;

import java.util.Calendar;

import javax.annotation.Nonnull;

public class DateRange {
    public static final Calendar DEFAULT_START_DATE = SqlDateUtils.getCalendarFromUTCString(
            "2009-01-01 00:00:00");

    public final Calendar start;
    public final Calendar end;

    public DateRange(@Nonnull String localStartDate, @Nonnull String localEndDate) {
        this(SqlDateUtils.getCalendarFromLocalDateString(localStartDate),
             SqlDateUtils.getCalendarFromLocalDateString(localEndDate));
    }

    public DateRange(@Nonnull Calendar start, @Nonnull Calendar end) {
        this.start = DateUtils.getBeginningOfDay(start);
        this.end = DateUtils.getEndOfDay(end);
    }

    /**
     * Null bounds are treated as open: a null start becomes DEFAULT_START_DATE and a null end
     * becomes the current time in UTC, both still day-aligned by the constructor.
     */
    public static DateRange getNormalizedDateRange(Calendar start, Calendar end) {
        Calendar startDate = start;
        if (startDate == null) {
            startDate = DEFAULT_START_DATE;
        }
        Calendar endDate = end;
        if (endDate == null) {
            endDate = SqlDateUtils.getNowInUTC();
        }
        return new DateRange(startDate, endDate);
    }

    public boolean isInRange(@Nonnull Calendar candidate) {
        // Both ends are inclusive, so a candidate exactly equal to start or end counts as inside.
        return (!candidate.before(start) && !candidate.after(end));
    }

    public boolean isTodayInRange() {
        return isInRange(Calendar.getInstance());
    }

    public boolean hasEnded() {
        return Calendar.getInstance().after(end);
    }

    @Override
    public String toString() {
        return String.format("%s{start=%s, end=%s}",
                getClass().getSimpleName(), SqlDateUtils.getSQLDateString(start),
                SqlDateUtils.getSQLDateString(end));
    }
}
