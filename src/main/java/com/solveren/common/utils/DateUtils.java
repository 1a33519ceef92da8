/*
 * Static helpers that compare, shift and round dates held as Calendar, and convert between
 * Calendar, Date, Timestamp, epoch milliseconds and the threetenbp date types. Methods that return
 * a Calendar clone their input first, while setToBeginningOfDay, addDaysToDate and
 * roundUpToNextSecond change the Calendar they are given. Most conversions read fields in the
 * calendar's own zone or use the system default zone and locale. The Calendar built from a
 * LocalDateTime uses UTC instead, so its wall-clock fields match but its instant can differ from a
 * default-zone reading.
 */
package com.solveren.common.utils;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.temporal.ChronoUnit;
import org.threeten.bp.temporal.Temporal;
import org.threeten.bp.temporal.WeekFields;

public class DateUtils {

	public static boolean isToday(Calendar date) {
		Calendar beginningOfToday = getBeginningOfDay(Calendar.getInstance());
		Calendar beginningOfTomorrow = (Calendar) beginningOfToday.clone();
		beginningOfTomorrow.add(Calendar.DAY_OF_YEAR, 1);

		// Today is the half-open span from midnight today up to, but not including, midnight
		// tomorrow.
		return beginningOfToday.equals(date) || (beginningOfToday.before(date) && beginningOfTomorrow.after(date));
	}

	public static boolean isToday(LocalDate date) {
		// LocalDate.now() reads the system clock in the default zone.
		return date.equals(LocalDate.now());
	}

	public static boolean isYesterday(Calendar date) {
		Calendar beginningOfToday = getBeginningOfDay(Calendar.getInstance());
		Calendar beginningOfYesterday = (Calendar) beginningOfToday.clone();
		beginningOfYesterday.add(Calendar.DAY_OF_YEAR, -1);

		// Yesterday is the half-open span from yesterday's midnight up to today's midnight.
		return beginningOfYesterday.equals(date) || (beginningOfYesterday.before(date) && beginningOfToday.after(date));
	}

	public static boolean isDateAfterToday(Calendar date) {
		// Only the year and day-of-year fields are compared, so a later time today gives false and
		// any time tomorrow gives true.
		return isTimestampAfterDate(date, Calendar.getInstance());
	}

	public static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
		return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
				&& calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isSameMonth(Calendar calendar1, Calendar calendar2) {
		return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
				&& calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
	}

	public static void addDaysToDate(Calendar c, int days) {
		// Adding to DAY_OF_MONTH rolls over into the month and year, so adding 2 to Jan 31 gives
		// Feb 2.
		c.add(Calendar.DAY_OF_MONTH, days);
	}


	/** Creates a new Calendar object representing a date earlier/later than the date parameter by the number of days.
	 * The date parameter is not modified.
	 */
	public static Calendar getShiftedByDays(Calendar date, int daysToAdd) {
		Calendar shiftedDate = (Calendar) date.clone();
		addDaysToDate(shiftedDate, daysToAdd);
		return shiftedDate;
	}

	public static Calendar getBeginningOfDay(Calendar time) {
		Calendar result = (Calendar) time.clone();

		setToBeginningOfDay(result);

		return result;
	}

	public static void setToBeginningOfDay(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public static Calendar get6AmOnDay(Calendar time) {
		// The hour is set on an already-zeroed copy, so minutes, seconds and milliseconds stay 0.
		Calendar result = getBeginningOfDay(time);
		result.set(Calendar.HOUR_OF_DAY, 6);

		return result;
	}

	public static Calendar getEndOfDay(Calendar time) {
		Calendar endOfDay = getBeginningOfDay(time);
		// Adding a calendar day and then taking away one millisecond gives 23:59:59.999 of the
		// same day.
		endOfDay.add(Calendar.DAY_OF_YEAR, 1);
		endOfDay.add(Calendar.MILLISECOND, -1);
		return endOfDay;
	}

	public static LocalDateTime getEndOfDay(LocalDate date) {
		// This version ends at 23:59:59 with second precision, unlike the Calendar version, which
		// keeps milliseconds.
		return date.atStartOfDay()
				.plusDays(1L)
				.minusSeconds(1L);
	}

	public static Calendar getCalendarFromDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	public static Calendar getCalendarFromTimestamp(Timestamp timestamp) {
		// A null timestamp returns null instead of throwing.
		return timestamp == null ? null : getCalendarFromTimeInMillis(timestamp.getTime());
	}

	public static Calendar getCalendarFromTimeInMillis(long timeInMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		return calendar;
	}

	public static int getDaysBetween(long startMillis, long endMillis) {
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();

		start.setTimeInMillis(startMillis);
		end.setTimeInMillis(endMillis);

		// Calendar days are counted rather than 24-hour spans, so 23:00 to 01:00 the next day
		// gives 1.
		return getDayDifference(start, end);
	}

	public static long getDaysBetween(LocalDate startDate, LocalDate endDate) {
		// The result is negative when endDate is earlier than startDate.
		return endDate.toEpochDay() - startDate.toEpochDay();
	}

	public static boolean isTimestampAfterDate(Calendar timestamp, Calendar referenceDate) {
		// Only the day counts, so two times on the same day give false.
		return timestamp.get(Calendar.YEAR) > referenceDate.get(Calendar.YEAR) ||
				(timestamp.get(Calendar.YEAR) == referenceDate.get(Calendar.YEAR) && timestamp.get(Calendar.DAY_OF_YEAR) > referenceDate.get(Calendar.DAY_OF_YEAR));
	}
	
	public static boolean isTimestampAfterTimestamp(Calendar timestamp, Calendar secondTimestamp){
		// If either argument is null, the result is false.
		return (timestamp != null && secondTimestamp != null && timestamp.getTimeInMillis() > secondTimestamp.getTimeInMillis());
	}

	public static int getDayDifference(Temporal before, Temporal after) {
		// The result counts whole days only, and both arguments must support the DAYS unit, as
		// LocalDate does.
		return (int) ChronoUnit.DAYS.between(before, after);
	}

	public static int getDayDifference(Calendar before, Calendar after) {
		int beforeDay = before.get(Calendar.DAY_OF_YEAR);
		int afterDay = after.get(Calendar.DAY_OF_YEAR);
		int beforeYear = before.get(Calendar.YEAR);
		int afterYear = after.get(Calendar.YEAR);

		// Each whole year between the two dates is turned into its real length in days and added
		// to afterDay. Forward example: Dec 31 2015 is day 365 and Jan 1 2016 is day 1. The loop
		// adds 365 for 2015, so afterDay becomes 366 and the result is 1. Backward example: Jan 1
		// 2016 to Dec 31 2015 gives 365 − 365 − 1 = −1.
		if (beforeYear != afterYear) {
			int yearDiff = afterYear - beforeYear;
			if (yearDiff > 0) {
				// Clones are used so that stepping through the years leaves the arguments
				// unchanged, and getActualMaximum gives 365 or 366 for each year.
				Calendar year = (Calendar) before.clone();
				for (int i = 0; i < yearDiff; i++) {
					afterDay += year.getActualMaximum(Calendar.DAY_OF_YEAR);
					year.add(Calendar.YEAR, 1);
				}
			} else {
				//after is before
				Calendar year = (Calendar) after.clone();
				for (int i = 0; i < -yearDiff; i++) {
					afterDay -= year.getActualMaximum(Calendar.DAY_OF_YEAR);
					year.add(Calendar.YEAR, 1);
				}
			}
		}

		return afterDay - beforeDay;
	}

	/** Calculates apparently the month difference only taking in consideration the month and year properties,
	 *  ignoring the day of month.
	 *  For example, between dates (June 30, 2014) and (July 1, 2014) the Calendar.DAY_OF_MONTH of them is ignored,
	 *  and the result of this method is then 1.
	 */
	public static int getMonthsBetween(int monthA, int yearA, int monthB, int yearB) {
		// Zero-based months work because only their difference is used: Dec 2014 (11) to Jan 2015
		// (0) gives 12 + (0 − 11) = 1.
		return (yearB - yearA) * 12 + (monthB - monthA);
	}

	/** @see #getMonthsBetween(int, int, int, int) */
	public static int getMonthsBetween(Calendar a, Calendar b) {
		int monthA = a.get(Calendar.MONTH);
		int yearA = a.get(Calendar.YEAR);
		int monthB = b.get(Calendar.MONTH);
		int yearB = b.get(Calendar.YEAR);

		return getMonthsBetween(monthA, yearA, monthB, yearB);
	}

	/** Calculates the number of weeks between two calendar dates by finding the number of days between them
	 *  and dividing by 7. If there are not enough days between them, 0 is returned, otherwise the number of
	 *  weeks between are returned.
	 */
	public static int getNumberOfWeeksBetween(Calendar a, Calendar b) {
		int daysBetween = getDayDifference(a, b);
		// Integer division truncates toward zero, so 13 days gives 1 and −8 days gives −1.
		return daysBetween / 7;
	}

	public static boolean isTimeWithinRange(Calendar time, Calendar rangeStart, Calendar rangeEnd) {
		// Both ends of the range are included.
		return !time.after(rangeEnd) && !time.before(rangeStart);
	}

	public static Calendar snapTimeToRange(Calendar time, Calendar rangeStart, Calendar rangeEnd) {
		// A time that is not before rangeStart, even one inside the range, gives a copy of
		// rangeEnd.
		return time.before(rangeStart) ? (Calendar)rangeStart.clone() : (Calendar)rangeEnd.clone();
	}

	public static boolean isDateWithinRange(Calendar time, Calendar start, int length) {
		// The check works by whole days. For start Jan 10 and length 3, it accepts days after Jan
		// 9 and not after Jan 13, which is Jan 10 through Jan 13.
		return isTimestampAfterDate(time, getShiftedByDays(start, -1)) &&
				!isTimestampAfterDate(time, getShiftedByDays(start, length));
	}

	public static boolean isDateWithinRange(Calendar time, Calendar start, Calendar end) {
		// Both bounds are included and compared as instants.
		return (time.equals(start) || time.after(start)) &&
				(time.equals(end) || time.before(end));
	}

	public static void roundUpToNextSecond(Calendar timestamp) {
		// Times already on a whole second are left unchanged, and 12:00:00.001 becomes
		// 12:00:01.000.
		if (timestamp.get(Calendar.MILLISECOND) > 0) {
			timestamp.add(Calendar.SECOND, 1);
			timestamp.set(Calendar.MILLISECOND, 0);
		}
	}

	public static Calendar getCalendarRoundedUpToNextSecond(Calendar from) {
		Calendar result = (Calendar)from.clone();
		roundUpToNextSecond(result);
		return result;
	}

	public static LocalDate getLocalDateFromTimeInMillis(long timeInMillis) {
		return Instant.ofEpochMilli(timeInMillis).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	@Nonnull
	public static LocalDate getLocalDateFromCalendar(@Nonnull Calendar date) {
		// Calendar months are zero-based, hence the +1. The fields are read in the calendar's own
		// zone, and the time of day is dropped.
		return LocalDate.of(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
	}

	@Nonnull
	public static LocalDateTime getLocalDateTimeFromCalendar(@Nonnull Calendar calendar) {
		// Milliseconds are dropped.
		return LocalDateTime.of(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND));
	}

	@Nonnull
	public static LocalTime getLocalTimeFromCalendar(@Nonnull Calendar calendar) {
		return LocalTime.of(
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND));
	}

	@Nullable
	public static LocalDate getLocalDateFromCalendarNullSafe(@Nullable Calendar date) {
		return date == null ? null : getLocalDateFromCalendar(date);
	}

	@Nullable
	public static LocalDate nullSafeToLocalDate(Timestamp timestamp) {
		// The Timestamp's local date-time fields are used, and its time of day is dropped.
		return timestamp == null ? null : DateTimeUtils.toLocalDateTime(timestamp).toLocalDate();
	}

	@Nullable
	public static LocalDateTime nullSafeToLocalDateTime(Timestamp timestamp) {
		return timestamp == null ? null : DateTimeUtils.toLocalDateTime(timestamp);
	}

	@Nullable
	public static ZonedDateTime nullSafeToZonedDateTime(Timestamp timestamp) {
		// The local date-time is read as being in the system default zone.
		return timestamp == null ? null : ZonedDateTime.of(DateTimeUtils.toLocalDateTime(timestamp), org.threeten.bp.ZoneId.systemDefault());
	}

	public static long getTimeInMillisFromZonedDateTime(ZonedDateTime dateTime) {
		return dateTime.toInstant().toEpochMilli();
	}

	public static long getTimeInMillisFromLocalDateTime(LocalDateTime dateTime) {
		// A time that falls in a daylight-saving gap or overlap is resolved by the usual
		// ZonedDateTime rules.
		return getTimeInMillisFromZonedDateTime(dateTime.atZone(ZoneId.systemDefault()));
	}

	public static long getTimeInMillisFromLocalDate(LocalDate date) {
		return getTimeInMillisFromLocalDateTime(date.atStartOfDay());
	}

	public static int getWeekOfYear(LocalDate date) {
		// Week numbering follows the default locale's first day of the week and its minimum number
		// of days in the first week.
		return date.get(WeekFields.of(Locale.getDefault()).weekOfYear());
	}

	public static Calendar getCalendarFromLocalDate(LocalDate date) {
		Calendar result = Calendar.getInstance();
		// Calendar.getInstance() holds the current time, and set(y, m, d) keeps those time fields.
		// The next line therefore zeroes them, and the month is made zero-based.
		result.set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		DateUtils.setToBeginningOfDay(result);
		return result;
	}

	/**
	 * Returns <code>Calendar</code> with the same date and time as <code>LocalDateTime</code>
	 */
	@Nullable
	public static Calendar getCalendarFromLocalDateTime(LocalDateTime dateTime) {
		// UTC is used so that the calendar's fields equal the LocalDateTime's fields exactly.
		return dateTime == null ? null : DateTimeUtils.toGregorianCalendar(dateTime.atZone(ZoneOffset.UTC));
	}

	@Nullable
	public static Calendar getNullSafeCalendarFromZonedDateTime(ZonedDateTime dateTime) {
		return dateTime == null ? null : getCalendarWithoutTimezoneFromZonedDateTime(dateTime);
	}

	@Nonnull
	public static Calendar getCalendarWithoutTimezoneFromZonedDateTime(@Nonnull ZonedDateTime date) {
		// The wall-clock time is kept and the zone is dropped, so 10:00 at +02:00 becomes a 10:00
		// UTC calendar.
		return getCalendarFromLocalDateTime(date.toLocalDateTime());
	}

	@Nonnull
	public static ZonedDateTime getZonedDateTimeFromCalendar(@Nonnull Calendar calendar, @Nonnull ZoneId zoneId) {
		// The calendar's wall-clock time in its own zone is kept and tagged with zoneId, so the
		// instant can change.
		LocalDateTime localDateTime = DateTimeUtils.toZonedDateTime(calendar).toLocalDateTime();
		return ZonedDateTime.of(localDateTime, zoneId);
	}

	public static String safeLocalDateTimeToString(LocalDateTime date) {
		// A null date gives an empty string instead of throwing.
		return date != null ? date.toString() : "";
	}
}
