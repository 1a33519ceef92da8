package com.solveren.common.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.annotation.Nullable;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Utils for formatting SQL datetime strings
 */
public class SqlDateUtils {

    public static final String LOCAL_DATE_TIME_FORMAT_STR = "yyyy-MM-dd HH:mm:ss";
    public static final String LOCAL_DATE_TIME_FORMAT_WITH_TIMEZONE = "yyyy-MM-dd HH:mm:ss Z";
    public static final String LOCAL_DATE_FORMAT_STR = "yyyy-MM-dd";
    public static final String LOCAL_DATE_TIME_MINUTE_ACCURACY_STR = "yyyy-MM-dd HH:mm";

    public static String getSQLDateTimeString(Calendar date) {
        String dateStr = "";
        SimpleDateFormat formatter = new SimpleDateFormat(LOCAL_DATE_TIME_FORMAT_STR);
        formatter.setTimeZone(date.getTimeZone());
        dateStr = formatter.format(date.getTime());
        return dateStr;
    }

    /**
     * @param date the date to convert to a string
     * @return ISO 8601-compliant string representation (yyyy-MM-dd HH:mm:ss)
     */
    @Nullable
    public static String getSQLDateTimeString(final LocalDateTime date) {
        if (date == null) {
            return null;
        } else {
            return date.format(DateTimeFormatter.ofPattern(LOCAL_DATE_TIME_FORMAT_STR));
        }
    }

    /**
     * @param date the date to convert to a string
     * @return ISO 8601-compliant string representation (yyyy-MM-dd)
     */
    @Nullable
    public static String getSQLDateString(final @Nullable LocalDateTime date) {
        if (date == null) {
            return null;
        } else {
            return date.format(DateTimeFormatter.ofPattern(LOCAL_DATE_FORMAT_STR));
        }
    }

    /**
     * @param  date the zoned date to convert to a string
     * @return ISO 8601-compliant string representation (yyyy-MM-dd HH:mm:ss) adjusted for UTC time
     */
    @Nullable
    public static String getSQLDateTimeString(final ZonedDateTime date) {
        if (date == null) {
            return null;
        } else {
            final ZonedDateTime utcDate = date.withZoneSameInstant(ZoneOffset.UTC);
            return getSQLDateTimeString(utcDate.toLocalDateTime());
        }
    }

    /**
     * @param  date the zoned date to convert to a string
     * @return ISO 8601-compliant string representation (yyyy-MM-dd HH:mm:ss) adjusted to the local time
     */
    @Nullable
    public static String getSQLLocalDateTimeString(final ZonedDateTime date) {
        if (date == null) {
            return null;
        } else {
            final ZonedDateTime localDate = date.withZoneSameLocal(ZoneOffset.UTC);
            return getSQLDateTimeString(localDate.toLocalDateTime());
        }
    }

    /**
     * @param date The date to get a full isoformatted date with timezone offset
     * @return Full ISO 8601 date in the form "2013-02-17 13:25:41 +0000"
     */
    public static String getFullIsoDateTimeString(Calendar date) {
        SimpleDateFormat format = new SimpleDateFormat(LOCAL_DATE_TIME_FORMAT_WITH_TIMEZONE);
        format.setTimeZone(date.getTimeZone());
        return format.format(date.getTime());
    }

    public static String getFullIsoDateTimeString(LocalDate date) {
        DateTimeFormatter formatter = DateTimeFormatter.ISO_DATE_TIME;
        return date.atStartOfDay().format(formatter);
    }

    public static String getSQLDateString(Calendar date) {
        String dateStr = "";
        SimpleDateFormat formatter = new SimpleDateFormat(LOCAL_DATE_FORMAT_STR);
        formatter.setTimeZone(date.getTimeZone());
        dateStr = formatter.format(date.getTime());
        return dateStr;
    }

    /**
     * @param date the date to convert to a string
     * @return ISO 8601-compliant string representation (yyyy-MM-dd HH:mm) minus seconds and millis
     */
    public static String getSQLDateTimeStringWithMinuteAccuracy(Calendar date) {
        String dateStr = "";
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat formatter = new SimpleDateFormat(LOCAL_DATE_TIME_MINUTE_ACCURACY_STR);
        formatter.setTimeZone(date.getTimeZone());
        dateStr = formatter.format(date.getTime());
        return dateStr;
    }

    public static Calendar getCalendarFromLocalDateTimeString(String date) {
        Calendar result = null;

        SimpleDateFormat formatter = new SimpleDateFormat(LOCAL_DATE_TIME_FORMAT_STR);

        try {
            result = Calendar.getInstance();
            result.setTime(formatter.parse(date));
        } catch (java.text.ParseException e) {
            result = null;
        }
        return result;
    }

    public static Calendar getCalendarFromLocalDateString(String date) {
        Calendar result = null;
        SimpleDateFormat formatter = new SimpleDateFormat(LOCAL_DATE_FORMAT_STR);
        try {
            result = Calendar.getInstance();
            result.setTime(formatter.parse(date));
        } catch (java.text.ParseException e) {
            result = null;
        }
        return result;
    }

    public static Calendar getLocalDateFromString(String date) {
        Calendar result = null;
        if (!StringUtils.isEmpty(date)) {
            //try with both date formats
            result = getCalendarFromLocalDateTimeString(date);
            if (result == null) {
                result = getCalendarFromLocalDateString(date);
            }
        }
        return result;
    }

    public static Calendar getCalendarFromSQLStringWithMinuteAccuracy(String date) {
        Calendar result = null;

        SimpleDateFormat formatter = new SimpleDateFormat(LOCAL_DATE_TIME_MINUTE_ACCURACY_STR);

        try {
            result = Calendar.getInstance();
            result.setTime(formatter.parse(date));
        } catch (java.text.ParseException e) {
            System.out.println("SqlDateUtils: Parsing of SQLite DATETIME field failed!");
            result = null;
        }
        return result;
    }

    public static boolean timestampsAreOnTheSameDay(Calendar date1, Calendar date2) {
        return date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)
                && date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR);
    }

    public static Calendar getCalendarFromUTCString(String utcDateString) {
        Calendar date = null;

        try {
            date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            SimpleDateFormat userFormat = new SimpleDateFormat(LOCAL_DATE_TIME_FORMAT_STR);
            userFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date dateObj = userFormat.parse(utcDateString);
            date.setTime(dateObj);

        } catch (ParseException e) {
            date = null;
        }

        return date;
    }

    public static Calendar getCalendarFromUTCDateString(String utcDateString) {
        Calendar date = null;

        try {
            date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            SimpleDateFormat userFormat = new SimpleDateFormat(LOCAL_DATE_FORMAT_STR);
            userFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date dateObj = userFormat.parse(utcDateString);
            date.setTime(dateObj);

        } catch (ParseException e) {
            date = null;
        }

        return date;
    }

    /**
     * Returns a Calendar object that corresponds in UTC to the current time.
     */
    public static Calendar getNowInUTC() {
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date dateObj = new Date();
        date.setTime(dateObj);
        return date;
    }

    /**
     * Returns a Calendar object that corresponds in UTC to the current time with an offset.
     */
    public static Calendar getNowInUTCWithOffset(Integer gmtOffsetInSeconds) {
        Calendar currentTimeInUTC = getNowInUTC();
        currentTimeInUTC.add(Calendar.SECOND, gmtOffsetInSeconds);
        return currentTimeInUTC;
    }

    /**
     * Returns the starting time of the day given a {@link TimeZone}, ie: 00:00:00.
     */
    public static Calendar getTodayInTimeZone(TimeZone timeZone) {
        Calendar nowInTimeZone = Calendar.getInstance(timeZone);
        DateUtils.setToBeginningOfDay(nowInTimeZone);
        return nowInTimeZone;
    }

    /**
     * Adapt {@link LocalDate} to {@link java.sql.Timestamp}
     */
    public static Timestamp toSqlTimestamp(final LocalDate localDate) {
        return localDate == null ? null : DateTimeUtils.toSqlTimestamp(localDate.atStartOfDay());
    }

    /**
     * Method to add specified number of days to a given date string.
     * @param date Date where days need to be added.
     * @param days Days to be added with the given date string.
     * @return date considering specified number of days added to it.
     */
    @Deprecated
    public static String addGivenDaysToDate(String date, int days) {
        Calendar c = Calendar.getInstance();
        // As we have different datetime formats, here first we need to get the format of incoming date time.

        SimpleDateFormat sdf = new SimpleDateFormat(LOCAL_DATE_TIME_FORMAT_STR);
        Date d = convertFromString(date, sdf);

        if (d == null) {
            sdf = new SimpleDateFormat(LOCAL_DATE_TIME_MINUTE_ACCURACY_STR);
            d = convertFromString(date, sdf);
        }

        if (d == null) {
            sdf = new SimpleDateFormat(LOCAL_DATE_FORMAT_STR);
            d = convertFromString(date, sdf);
        }

        c.setTime(d);

        // Adds days to to the given date.
        DateUtils.addDaysToDate(c, days);

        // Converts Calendar object to string again
        return sdf.format(c.getTime());
    }

    @Deprecated
    private static Date convertFromString(String date, SimpleDateFormat sdf) {
        Date d = null;
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            // Do nothing.
        }
        return d;
    }

    public static boolean isTodayInTimeZone(TimeZone timeZone, long timeInMillis) {
        Calendar timeInTimeZone = Calendar.getInstance(timeZone);
        timeInTimeZone.setTimeInMillis(timeInMillis);
        DateUtils.setToBeginningOfDay(timeInTimeZone);
        return getTodayInTimeZone(timeZone).compareTo(timeInTimeZone) == 0;
    }
}
