/*
 * Static helpers convert between epoch milliseconds, seconds, Calendar, Date and threetenbp
 * LocalDate values, compute time-zone and daylight-saving offsets, and format dates for display.
 * Most methods create a fresh Calendar in the JVM default time zone and locale, so their results
 * follow the host settings. Methods that take a Calendar argument change it in place, except
 * getNextOccurringWeeklyTime, which works on a clone. Nothing is cached between calls, so the
 * methods can be called in any order.
 */
package com.solveren.common.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoField;

public class TimeUtils {
    public static final long ONE_SECOND_IN_MILLISECS = 1000;
    public static final long ONE_MINUTE_IN_MILLISECS = ONE_SECOND_IN_MILLISECS * 60;
    public static final long ONE_HOUR_IN_MILLISECS = ONE_MINUTE_IN_MILLISECS * 60;
    public static final long ONE_DAY_IN_MILLISECS = ONE_HOUR_IN_MILLISECS * 24;
    public static final long ONE_WEEK_IN_MILLISECS = ONE_DAY_IN_MILLISECS * 7;
    /**
     * A fixed 30-day month, so it is only an approximation of calendar months.
     */
    public static final long ONE_MONTH_IN_MILLISECS = ONE_DAY_IN_MILLISECS * 30;

    public static final long ONE_MINUTE_IN_SECONDS = 60;
    public static final long ONE_HOUR_IN_SECONDS = ONE_MINUTE_IN_SECONDS * 60;
    public static final long ONE_HOUR_IN_MINUTES = 60;
    public static final long ONE_DAY_IN_SECONDS = ONE_HOUR_IN_SECONDS * 24;
    public static final long ONE_MONTH_IN_SECONDS = ONE_DAY_IN_SECONDS * 30;
    /**
     * A fixed 365-day year, with no leap days.
     */
    public static final long ONE_YEAR_IN_SECONDS = ONE_DAY_IN_SECONDS * 365;

    /**
     * Calendar.getInstance() carries the default time zone, so this is the local offset in effect
     * at that date, daylight saving included.
     */
    public static int getLocalGmtOffsetInMinutes(Date date) {
        return getGmtOffsetInMinutes(Calendar.getInstance(), date);
    }

    protected static int getGmtOffsetInMinutes(Calendar calendar, Date date) {
        TimeZone timeZone = calendar.getTimeZone();

        // TimeZone.getOffset returns milliseconds including any daylight-saving shift at that
        // instant; for example, a UTC+5:30 zone gives 19800000 / 60000 = 330.
        return (timeZone.getOffset(date.getTime()) / 60000);
    }

    public static int getDefaultTimezoneGmtOffsetInHours() {
        // The raw offset ignores daylight saving, and integer division truncates toward zero, so
        // UTC+5:30 gives 5 and UTC-3:30 gives -3.
        return (int) (TimeZone.getDefault().getRawOffset() / ONE_HOUR_IN_MILLISECS);
    }

    public static int getDefaultTimezoneGmtOffsetInSeconds() {
        return (int) (TimeZone.getDefault().getRawOffset() / ONE_SECOND_IN_MILLISECS);
    }

    public static long getDefaultTimezoneGmtOffsetAsOfNow() {
        return getDefaultTimezoneGmtOffsetAsOfDate(Calendar.getInstance());
    }

    /**
     * Returns milliseconds, not hours, and includes the daylight-saving shift at that instant.
     */
    public static long getDefaultTimezoneGmtOffsetAsOfDate(Calendar asOfDate) {
        return TimeZone.getDefault().getOffset(asOfDate.getTimeInMillis());
    }

    /**
     * Returns a copy that keeps the day of week and time of day of weeklyTime, moved into the
     * current week. A result equal to now is kept; only a strictly earlier one moves ahead by whole
     * weeks.
     */
    public static Calendar getNextOccurringWeeklyTime(Calendar weeklyTime) {
        // Works on a clone, so the caller's calendar is never changed.
        Calendar result = (Calendar) weeklyTime.clone();
        Calendar now = Calendar.getInstance();

        // week of month in weeklyTime is not necessarily the same as the one in now.
        transferFields(now, result, Calendar.YEAR, Calendar.MONTH, Calendar.WEEK_OF_YEAR);
        // Each pass adds exactly seven days, so the day of week and time of day from weeklyTime
        // are kept.
        while (result.before(now)) {
            result.add(Calendar.WEEK_OF_YEAR, 1);
        }

        return result;
    }

    /**
     * This takes a given Calendar object and manually sets the hour of the day.
     * Be careful if you're using this for time math.
     * @param dateTime This is a modifiable Calendar object.
     */
    public static void changeTimeToHour(Calendar dateTime, int hourOfTheDay) {
        // Changes the passed calendar in place; on a lenient calendar (the default), an hour of 24
        // rolls over to midnight of the next day.
        dateTime.set(Calendar.HOUR_OF_DAY, hourOfTheDay);
        dateTime.set(Calendar.MINUTE, 0);
        dateTime.set(Calendar.SECOND, 0);
        dateTime.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Get the time at the given hour of the day.
     */
    public static long getTimeAtHourOfDay(long timeInMillis, int hourOfTheDay) {
        // The day is taken from the default time zone, so the same instant can map to different
        // days on hosts in different zones.
        Calendar calendar = TimeUtils.getCalendarForTime(timeInMillis);

        changeTimeToHour(calendar, hourOfTheDay);
        return calendar.getTimeInMillis();
    }

    public static void changeTimeToTwelveAmOnFirstDayOfTheWeek(Calendar dateTime) {
        // Set the time to the beginning of the week
        final int weekOfYear = dateTime.get(Calendar.WEEK_OF_YEAR);
        // Writing back the week the calendar already holds marks WEEK_OF_YEAR as the most recently
        // set week field, so the following DAY_OF_WEEK resolves inside that same week even when
        // the week spans two months.
        dateTime.set(Calendar.WEEK_OF_YEAR, weekOfYear);
        // getFirstDayOfWeek depends on the calendar's locale, for example Sunday in the US and
        // Monday in much of Europe.
        dateTime.set(Calendar.DAY_OF_WEEK, dateTime.getFirstDayOfWeek());
        // Set time back to 12 am on this day
        changeTimeToHour(dateTime, 0);
    }

    public static Calendar changeTimeToTwelveAmOnDayOfWeek(Calendar dateTime, DayOfWeek dayOfWeek) {

        // ChronoField.DAY_OF_WEEK is ISO, with Monday=1 and Sunday=7, so the week runs Monday to
        // Sunday whatever the calendar's first day; for example, a Sunday input with MONDAY moves
        // back six days.
        LocalDate tempDateTime = DateUtils.getLocalDateFromCalendar(dateTime)
                             .with(ChronoField.DAY_OF_WEEK, dayOfWeek.getValue());


        return DateUtils.getCalendarFromLocalDate(tempDateTime);
    }

    /**
     * dayOfWeek uses the Calendar constants (SUNDAY=1 to SATURDAY=7), and the date stays in the
     * current week, so the result can be earlier than now.
     */
    public static Calendar getCalendarForHourAndDay(int hourOfTheDay, int dayOfWeek) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfTheDay);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    /**
     * Today at the given hour in the default zone, which may already be in the past.
     */
    public static Calendar getCalendarAtHourOfDay(int hourOfTheDay) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hourOfTheDay);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Copies the given fields from the source calendar to the destination calendar
     *
     * @param from The source calendar.
     * @param to The destination calendar
     * @param fields The fields to copy. eg. Calendar.YEAR
     * @return The destination calendar object passed by the `to` parameter, to which we have already copied from the source for chaining
     */
    public static final Calendar transferFields(Calendar from, Calendar to, int... fields) {
        // A null argument makes the method a no-op that returns `to` as given, which may itself be
        // null.
        if (from == null || to == null || fields == null) return to;

        for (int field : fields) {
            // The fields are set in argument order, and Calendar resolves dates from the most
            // recently set fields, so the order of `fields` can change the result.
            to.set(field, from.get(field));
        }

        return to;
    }

    public static String getDateAndTimeString(long timeInMillis) {
        return getDateAndTimeString(new Date(timeInMillis));
    }

    public static String getShortDateString(long timeInMillis) {
        return getShortDateString(new Date(timeInMillis));
    }

    public static String getShortYearString(long timeInMillis) {
        return getShortYearString(new Date(timeInMillis));
    }

    public static String getShortDateString(Date date) {
        // Date.getMonth is zero-based, hence the +1; nothing is zero-padded, so March 5 becomes
        // "3/5".
        return Integer.toString(date.getMonth() + 1) + "/" +
                Integer.toString(date.getDate());
    }

    public static String getShortYearString(Date date) {
        // Date.getYear counts from 1900, so 2024 gives 124 % 100 = "24", while 2005 gives "5", not
        // "05".
        return Integer.toString(date.getYear() % 100);
    }

    @SuppressWarnings("deprecation")
    public static String getDateAndTimeString(Date date) {
        // Date.toLocaleString() gives the date together with the time,
        // formatted for the default locale.
        return date.toLocaleString();
    }

    public static float millisecsToDays(long milliseconds) {
        double days = (double) milliseconds / (double) ONE_DAY_IN_MILLISECS;
        float result = (float) days;
        // The step toward zero keeps the float from rounding up past the exact quotient; for
        // example, 86399999 ms is 0.99999998... days, which rounds to 1.0f, so it is stepped down
        // to 0.99999994f and an (int) cast gives 0 instead of 1.
        return Math.abs(result) > Math.abs(days) ? Math.nextAfter(result, 0.0) : result;
    }

    public static int getDayOfWeek(long timeInMillis) {
        // Returns Calendar day numbers, 1 = Sunday to 7 = Saturday.
        return getCalendarForTime(timeInMillis).get(Calendar.DAY_OF_WEEK);
    }

    public static Calendar getCalendarForTime(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    public static Calendar getCalendarForDate(int year, int month, int dayOfMonth) {
        Calendar date = Calendar.getInstance();
        // month is zero-based; the time of day and milliseconds stay at the current values from
        // getInstance.
        date.set(year, month, dayOfMonth);
        return date;
    }

    public static int getPreviousDayOfWeek(int dayOfWeek) {
        return wrapDayOfWeekToProperDay(dayOfWeek - 1);
    }

    public static int getNextDayOfWeek(int dayOfWeek) {
        return wrapDayOfWeekToProperDay(dayOfWeek + 1);
    }

    private static int wrapDayOfWeekToProperDay(int dayOfWeek) {
        int dayOfWeekZeroOffset = dayOfWeek - 1;
        // Shifts to a 0-6 range and adds 7 before the modulo so that a result of -1 wraps; for
        // example, Sunday(1) - 1 = 0, which gives (−1 + 7) % 7 + 1 = 7 (Saturday). Any input of -6
        // or more gives a value from 1 to 7.
        int previousDayZeroOffset = (dayOfWeekZeroOffset + 7) % 7;

        return previousDayZeroOffset + 1;
    }

    public static long getDaylightSavingsOffset(long timeAtStartDayZeroAm, long now) {
        TimeZone timeZone = new SystemTime().currentCalendar().getTimeZone();
        // A positive result means the offset grew between the two instants; for example, after a
        // spring-forward of one hour the result is 3600000.
        return timeZone.getOffset(now) - timeZone.getOffset(timeAtStartDayZeroAm);
    }

    public static long getElapsedTimeWithoutDaylightSavings(long timeAtStartDayZeroAm, long now) {
        long daylightSavingTimeOffset = getDaylightSavingsOffset(timeAtStartDayZeroAm,
                now);
        // Adding the offset gives elapsed wall-clock time; for example, from local midnight to
        // 10:00 on a spring-forward day, 9 real hours plus 1 hour gives 10 hours.
        return now - timeAtStartDayZeroAm + daylightSavingTimeOffset;
    }
    public static int getMonthAsIntFromMilliseconds(long dateInMilliseconds){
        // Zero-based, as with Calendar.MONTH (January = 0).
        return getCalendarForTime(dateInMilliseconds).get(Calendar.MONTH);
    }

    public static String getMonthString(int month){
        // Four or more M letters select the full month name in the default locale.
        DateFormat FULL_MONTH = new SimpleDateFormat("MMMMM");
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before the month so that, for example, on the 31st, setting February
        // does not overflow into March.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);
        Date time = calendar.getTime();
        return FULL_MONTH.format(time);
    }

    public static String getShortTimeString(Date time){
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(time);
    }

    public static int getDateDifferenceInDays(long dateNew, long dateOld) {
        // Returns 0 when dateOld is later; otherwise whole elapsed 24-hour periods, truncated, so
        // 36 hours gives 1.
        return (dateOld > dateNew) ? 0 : (int) millisecsToDays(dateNew - dateOld);
    }

    public static int getDateDifferenceInMinutes(Calendar d1, Calendar d2) {
        // Signed d1 minus d2, with division truncating toward zero, so 90 seconds gives 1 and -90
        // seconds gives -1.
        return (int)((d1.getTimeInMillis() - d2.getTimeInMillis()) / ONE_MINUTE_IN_MILLISECS);
    }

    public static int getDateDifferenceInHours(Calendar d1, Calendar d2) {
        return (int)((d1.getTimeInMillis() - d2.getTimeInMillis()) / ONE_HOUR_IN_MILLISECS);
    }

    public static int getAbsDateDifferenceInDays(Calendar dateOne, Calendar dateTwo) {
        Calendar startDate;
        Calendar endDate;

        // Orders the pair so the difference is never negative; equal calendars take the else
        // branch and give 0.
        if (dateTwo.before( dateOne ) ) {
            startDate = dateTwo;
            endDate = dateOne;
        }
        else {
            startDate = dateOne;
            endDate = dateTwo;
        }

        long differenceInMillis = endDate.getTimeInMillis() - startDate.getTimeInMillis();

        // Counts elapsed 24-hour blocks, not calendar dates, so 47 hours gives 1, and a 23-hour
        // daylight-saving day gives 0.
        return (int) millisecsToDays(differenceInMillis);
    }

    public static long getTimeInSeconds(long timeInMilliseconds) {
        // Truncates toward zero, so -1500 ms gives -1.
        return timeInMilliseconds / ONE_SECOND_IN_MILLISECS;
    }

    public static long getTimeInSeconds(Calendar time) {
        return time.getTimeInMillis() / ONE_SECOND_IN_MILLISECS;
    }

    public static Date getDateTimeFromSeconds(long timeInSecondsSinceEpoch) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInSecondsSinceEpoch * ONE_SECOND_IN_MILLISECS);
        return calendar.getTime();
    }

    public static long getCurrentTimeInSeconds() {
        return System.currentTimeMillis() / ONE_SECOND_IN_MILLISECS;
    }

    public static boolean isBeginningOfDay(Calendar dateTime) {
        // True only when hour, minute, second and millisecond are all zero in the calendar's own
        // zone.
        return !(dateTime.get(Calendar.HOUR_OF_DAY) != 0 ||
                dateTime.get(Calendar.MINUTE) != 0 ||
                dateTime.get(Calendar.SECOND) != 0 ||
                dateTime.get(Calendar.MILLISECOND) != 0);
    }

    public static int addRandomOffsetInSeconds(Calendar alarmTime, int maxOffsetInSeconds,
            boolean onlyPositiveOffsets) {
        int randomOffsetInSeconds = 0;

        if (maxOffsetInSeconds > 0) {
            // Math.random() is in [0, 1), so the offset runs from 0 to maxOffsetInSeconds - 1; for
            // example, a maximum of 60 gives 0 to 59 seconds.
            randomOffsetInSeconds = (int) (Math.random() * maxOffsetInSeconds);
            if (onlyPositiveOffsets) {
                randomOffsetInSeconds = Math.abs(randomOffsetInSeconds);
            }
            alarmTime.add(Calendar.SECOND, randomOffsetInSeconds);
        }

        // When maxOffsetInSeconds is zero or negative, the calendar is left unchanged and 0 is
        // returned.
        return randomOffsetInSeconds;
    }

    public static Calendar getBeginningOfDay(long milliSecondsSinceEpoch) {
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(milliSecondsSinceEpoch);
        DateUtils.setToBeginningOfDay(result);

        return result;
    }

    public static boolean haveSameDate(Calendar a, Calendar b) {
        // Compares fields in each calendar's own time zone, so the same instant in two zones can
        // report different dates.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
    public static int getHowManyDaysAgo(LocalDate date) {
        // Today is read from the system clock in the default zone, and the long day count is cast
        // to int.
        LocalDate today = LocalDate.now();
        return (int) DateUtils.getDaysBetween(date, today);
    }
    public static Calendar getCalendarWithSecondsOffet(int offset){
        Calendar result = Calendar.getInstance();
        // A negative offset moves back from now.
        result.add(Calendar.SECOND, offset);
        return result;
    }
}
