/*
 * Holds one calendar day and its completion status and builds the labels for that day's cell: a
 * localized "today" string, a fuller format when the day is selected, or a short weekday name
 * otherwise, plus a month line only for a selected day that is not today. It also reports whether
 * the day lies outside the training range, which WeekStatusView uses to disable the cell.
 */
package com.solveren.wlc.path;

import android.content.Context;

import com.solveren.common.utils.DateUtils;
import com.lorbebex.common.android.utils.NoomLocalizationUtils;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.resources.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DayStatusViewModel 
{
	/**
	 * Each status carries the drawable shown for the day.
	 */
	public enum DayStatus
	{
		UNFINISHED(R.drawable.day_status_unfinished),
		FOOD_LOGGING_FINISHED(R.drawable.day_status_finished),
		ALL_TASKS_FINISHED(R.drawable.day_status_all_tasks_finished);
		
		private int iconResId;

		private DayStatus(int iconResId)
		{
			this.iconResId = iconResId;
		}

		public int getIconResId()
		{
			return iconResId;
		}
		
		/**
		 * Food logging decides first: with foodFinished false the result is UNFINISHED whatever
		 * tasksFinished is; (true, false) gives FOOD_LOGGING_FINISHED and (true, true) gives
		 * ALL_TASKS_FINISHED.
		 */
		public static DayStatus getStatusFromBooleans(boolean foodFinished, boolean tasksFinished)
		{
			return (!foodFinished ? UNFINISHED : (tasksFinished ? ALL_TASKS_FINISHED : FOOD_LOGGING_FINISHED));
		}
	}
	
	private Calendar date;
	private DayStatus status;

	/* package */DayStatusViewModel(Calendar date, DayStatus status)
	{
		this.date = date;
		this.status = status;
	}
	
	public String getDateString(Context context, boolean dayIsSelected)
	{
		final SimpleDateFormat dayNameDateFormatUnselected = new SimpleDateFormat("EEE", Locale.getDefault());
		
		String daySelectedFormatString = context.getResources().getString(R.string.week_status_day_selected_day_format);
		final SimpleDateFormat dayNameDateFormatSelected = new SimpleDateFormat(daySelectedFormatString, Locale.getDefault());
		
		String dateString;
		// Today wins over selection, so a selected today cell still shows the "today" string.
		if (DateUtils.isToday(date))
		{
			dateString = context.getString(R.string.day_name_today);
		}
		else if (dayIsSelected)
		{
			dateString = dayNameDateFormatSelected.format(date.getTime());
		}
		else
		{
			dateString = dayNameDateFormatUnselected.format(date.getTime());
			
			// For these languages the unselected label is cut to its first character, for example
			// "Mon" becomes "M".
			if (NoomLocalizationUtils.isEnglishSpeaker() || NoomLocalizationUtils.isSpanishSpeaker() || NoomLocalizationUtils.isGermanSpeaker())
			{
				dateString = dateString.substring(0, 1);
			}
		}
		
		return dateString;
	}
	
	public String getMonthString(Context context, boolean dayIsSelected)
	{
		String monthString = "";
		// Stays empty for unselected days and for today, so a selected today cell shows only its
		// "today" label.
		if (dayIsSelected && !DateUtils.isToday(date))
		{
			String monthSelectedFormatString = context.getResources().getString(R.string.week_status_day_selected_month_format);
			final SimpleDateFormat dateFormat = new SimpleDateFormat(monthSelectedFormatString, Locale.getDefault());
			
			monthString = dateFormat.format(date.getTime());
		}
		return monthString;
	}
	
	public boolean isBeforeTrainingStartedOrInTheFuture(Context context)
	{
		Calendar firstDayOfTraining = Calendar.getInstance();
		// The first training day is stored as milliseconds and is turned into a Calendar for the
		// comparison.
		firstDayOfTraining.setTimeInMillis( new NoomTrainerSettings(context).getFirstDayOfTraining());
		// The day counts as outside the range if either check holds.
		return DateUtils.isDateAfterToday(date) || DateUtils.isTimestampAfterDate(firstDayOfTraining, date);
	}

	public DayStatus getStatus()
	{
		return status;
	}

	public Calendar getDate()
	{
		return date;
	}
	
	
}
