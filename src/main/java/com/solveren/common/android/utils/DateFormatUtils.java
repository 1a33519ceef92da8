/*
 * Builds display strings for dates: absolute dates from localized patterns, relative today and
 * yesterday labels, date-plus-time strings, weekday names and a list of hour labels.
 * formatDateAndTime sits on top, choosing between formatRelativeDayDate and formatDate before
 * appending TimeFormatUtils.formatTime, while formatRelativeDayDate falls back to formatDate for
 * any day that is neither today nor yesterday.
 */
package com.solveren.common.android.utils;

import android.content.Context;

import com.solveren.common.utils.DateUtils;
import com.lorbebex.resources.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateFormatUtils {

    public static String formatDate(Context context, Calendar date, boolean shortFormat) {
        String formatPattern;
        if (shortFormat) {
            formatPattern = context.getString(R.string.date_format_short);
        } else {
            // The long format drops the year only when the date's year equals the current year in
            // the default calendar, so a date in any other year gets day_date_format_with_year.
            boolean isTargetDateInCurrentYear = Calendar.getInstance().get(Calendar.YEAR) ==
                    date.get(Calendar.YEAR);
            if (isTargetDateInCurrentYear) {
                formatPattern = context.getString(R.string.day_date_format);
            } else {
                formatPattern = context.getString(R.string.day_date_format_with_year);
            }
        }

        // The pattern is applied with the default locale, and the short flag skips the year check
        // entirely.
        DateFormat formatter = new SimpleDateFormat(formatPattern);
        return formatter.format(date.getTime());
    }

    public static String formatRelativeDayDate(Context context, Calendar day, boolean shortFormat) {
        String date;
        if (DateUtils.isToday(day)) {
            date = context.getString(R.string.day_name_today);
        } else if (DateUtils.isYesterday(day)) {
            date = context.getString(R.string.day_name_yesterday);
        } else {
            date = formatDate(context, day, shortFormat);
        }
        return date;
    }

    public static String formatDateAndTime(Context context, Calendar day, boolean shortFormat, boolean omitTodaysDate,
                                           boolean replaceTodaysAndYesterdaysDates) {
        String time = TimeFormatUtils.formatTime(context, day);
        String date;
        if (replaceTodaysAndYesterdaysDates) {
            // With relative labels on, today's date can be left out so only the time shows, while
            // yesterday keeps its label.
            if (omitTodaysDate && DateUtils.isToday(day)) {
                date = "";
            } else {
                date = formatRelativeDayDate(context, day, shortFormat);
            }
        } else {
            date = formatDate(context, day, shortFormat);
        }
        return date + " " + time;
    }

    public static CharSequence[] getHourStrings() {
        CharSequence[] choices = new CharSequence[24];

        // Index i holds hour i of the day in the default locale's short time style, so index 13
        // becomes 13:00 or 1:00 PM.
        for (int i = 0; i < 24; i++) {
            DateFormat formatter = DateFormat.getTimeInstance(DateFormat.SHORT);
            Calendar cal = new GregorianCalendar(0, 0, 0, i, 0);
            choices[i] = formatter.format(cal.getTime());
        }

        return choices;
    }

    public static String getWeekDay(Context context, Calendar day, boolean relative) {
        String date;
        // With relative false, the full weekday name from EEEE is returned even for today.
        if (relative && DateUtils.isToday(day)) {
            date = context.getString(R.string.day_name_today);
        } else if (relative && DateUtils.isYesterday(day)) {
            date = context.getString(R.string.day_name_yesterday);
        } else {
            DateFormat formatter = new SimpleDateFormat("EEEE");
            date = formatter.format(day.getTime());
        }
        return date;
    }
}
