/*
 * Formats times for display: a compact relative offset (now, minutes, hours, days, months, years)
 * from the gap between a timestamp and the current clock, and clock times using the localized
 * time_format pattern. The Calendar overload of formatTime converts to a LocalTime through
 * DateUtils, then delegates to the LocalTime overload.
 */
package com.solveren.common.android.utils;

import android.content.Context;
import android.content.res.Resources;

import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.TimeUtils;
import com.lorbebex.resources.R;

import java.util.Calendar;

import javax.annotation.Nonnull;

import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

public class TimeFormatUtils {

    /**
     * These are inclusive upper bounds on the absolute gap in seconds for each unit in
     * formatShortRelative. Each band starts just above the previous one, and anything past 330
     * days is shown in years.
     */
    private static final long RELATIVE_SECONDS_SHORT_THRESHOLD_SECONDS = 45;
    private static final long RELATIVE_MINUTES_SHORT_THRESHOLD_SECONDS = 45 * TimeUtils.ONE_MINUTE_IN_SECONDS;
    private static final long RELATIVE_HOURS_SHORT_THRESHOLD_SECONDS = 22 * TimeUtils.ONE_HOUR_IN_SECONDS;
    private static final long RELATIVE_DAYS_SHORT_THRESHOLD_SECONDS = 26 * TimeUtils.ONE_DAY_IN_SECONDS;
    private static final long RELATIVE_MONTHS_SHORT_THRESHOLD_SECONDS = 330 * TimeUtils.ONE_DAY_IN_SECONDS;

    public static String formatShortRelative(Context context, Calendar timestamp) {
        Calendar timestampInUserTime = DateUtils.getCalendarFromTimeInMillis(timestamp.getTimeInMillis());
        Calendar currentTime = Calendar.getInstance();
        // The gap is signed: positive for past timestamps and negative for future ones. The branch
        // is chosen by its absolute value, but the counts keep the sign.
        long diffSeconds = (currentTime.getTimeInMillis() - timestampInUserTime.getTimeInMillis()) / TimeUtils.ONE_SECOND_IN_MILLISECS;
        long absDiffSeconds = Math.abs(diffSeconds);
        Resources res = context.getResources();
        String displayDate;
        if (absDiffSeconds <= RELATIVE_SECONDS_SHORT_THRESHOLD_SECONDS) {
            displayDate = String.format(res.getString(R.string.time_relative_now));
        } else if (absDiffSeconds <= RELATIVE_MINUTES_SHORT_THRESHOLD_SECONDS) {
            // The long division already drops the remainder, so 46 s gives 0, which the next line
            // turns into 1, and a 44-minute gap gives 44.
            int minutes = Math.round(diffSeconds / TimeUtils.ONE_MINUTE_IN_SECONDS);
            if (minutes == 0) minutes = 1;
            displayDate = String.format(res.getQuantityString(R.plurals.time_relative_minutes_short, minutes), minutes);
        } else if (absDiffSeconds <= RELATIVE_HOURS_SHORT_THRESHOLD_SECONDS) {
            // For example, 50 minutes is 3000 s, past the 2700 s minute limit, so this gives 3000
            // / 3600 = 0, shown as 1 hour.
            int hours = Math.round(diffSeconds / TimeUtils.ONE_HOUR_IN_SECONDS);
            if (hours == 0) hours = 1;
            displayDate = String.format(res.getQuantityString(R.plurals.time_relative_hours_short, hours), hours);
        } else if (absDiffSeconds <= RELATIVE_DAYS_SHORT_THRESHOLD_SECONDS) {
            int days = Math.round(diffSeconds / TimeUtils.ONE_DAY_IN_SECONDS);
            if (days == 0) days = 1;
            displayDate = String.format(res.getQuantityString(R.plurals.time_relative_days_short, days), days);
        } else if (absDiffSeconds <= RELATIVE_MONTHS_SHORT_THRESHOLD_SECONDS) {
            int months = Math.round(diffSeconds / TimeUtils.ONE_MONTH_IN_SECONDS);
            if (months == 0) months = 1;
            displayDate = String.format(res.getQuantityString(R.plurals.time_relative_months_short, months), months);
        } else {
            int years = Math.round(diffSeconds / TimeUtils.ONE_YEAR_IN_SECONDS);
            if (years == 0) years = 1;
            displayDate = String.format(res.getQuantityString(R.plurals.time_relative_years_short, years), years);
        }
        return displayDate;
    }

    public static String formatTime(@Nonnull Context context, @Nonnull Calendar day) {
        return formatTime(context, DateUtils.getLocalTimeFromCalendar(day));
    }

    public static String formatTime(@Nonnull Context context, @Nonnull LocalTime time) {
        // A formatter is built from the resource pattern on each call, so the output follows the
        // current locale's resources.
        return time.format(DateTimeFormatter.ofPattern(context.getString(R.string.time_format)));
    }
}
