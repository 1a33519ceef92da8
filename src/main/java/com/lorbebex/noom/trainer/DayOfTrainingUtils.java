package com.lorbebex.noom.trainer;

import android.content.Context;
import android.content.Intent;

import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.TimeUtils;
import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.noom.trainer.database.TasksTable;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DayOfTrainingUtils {

	/**
	 * Keyed by SQL date string and shared process-wide. Entries are only removed by clearCache, so
	 * a cached count is not recomputed when tasks or the first day of training change until
	 * clearCache runs.
	 */
	private static Map<String,Integer> CACHE = new HashMap<String,Integer>();

	public static synchronized void clearCache() {
		CACHE.clear();
	}

	/**
	 * Get the day of training for a certain date, not counting the periods of inactivity
	 */
	public static synchronized int getDayOfTrainingForDateSkippingInactivity(Context context, Calendar date) {
		// The key holds only the date, so every time within one day maps to the same entry.
		String sqlDateString = SqlDateUtils.getSQLDateString(date);
		Integer dayOfTraining = CACHE.get(sqlDateString);
		if (dayOfTraining != null) {
			return dayOfTraining.intValue();
		} else {
			Calendar endDate = DateUtils.getBeginningOfDay(date);
			
			
			long firstDayOfTraining = new NoomTrainerSettings(context).getFirstDayOfTraining();
			Calendar startDate = DateUtils.getBeginningOfDay(DateUtils.getCalendarFromTimeInMillis(firstDayOfTraining));
			
			TasksTable tasksTable = TasksTable.getInstance(context);
			// The +1 makes the count 1-based: with no scored days in range the result is 1, and
			// with 3 scored days it is 4.
			dayOfTraining = tasksTable.getNumDaysWithNonZeroScore(startDate, endDate) + 1;
			
			CACHE.put(sqlDateString, dayOfTraining);
			return dayOfTraining.intValue();
		}
	}

	/**
	 * Deletes today's trainer tasks and sets the first day of training to today.
	 */
	public static void resetTraining(Context context) {
		Calendar today = DateUtils.getBeginningOfDay(Calendar.getInstance());
		
		TasksTable.getInstance(context).deleteTasksForDay(today);

		SettingsTable.getInstance(context).saveSettingsValue(Setting.SettingName.FIRST_DAY_OF_TRAINING, today);
	}

	/**
	 * Checks to see if the first day of training has been set. 
	 * If it hasn't, resets the training and sets it to today.
	 */
	public static void initTrainingIfNotSet(Context context) {
		// A null default marks the setting as unset, so an existing start date is never
		// overwritten here.
		Calendar calendarSetting = SettingsTable.getInstance(context).getCalendarSetting(Setting.SettingName.FIRST_DAY_OF_TRAINING, null);
		if (calendarSetting == null) {
			resetTraining(context);
		}
	}

	/** Get the total number of days since the FIRST_DAY_OF_TRAINING setting */
	public static int getNumberOfDaysSinceStartOfTraining(Context context, Calendar date) {
		NoomTrainerSettings settings = new NoomTrainerSettings(context);
		long firstDayOfTraining = settings.getFirstDayOfTraining();
		// getFirstDayOfTraining returns -1 when unset, and that is passed on as -1.
		if (firstDayOfTraining < 0) {
			return -1;
		} else {
			return TimeUtils.getDateDifferenceInDays(date.getTimeInMillis(), firstDayOfTraining);
		}
	}
	
	/**
	 * Clears the weight loss program, resets the training and relaunches the app.
	 */
	public static void resetTrainingAndRelaunchFromWelcome(Context context) {
		WeightlossSettings weightlossSettings = new WeightlossSettings(context);
		weightlossSettings.clearWeightLossProgram();
		// The program is cleared and training reset before the launch, so the relaunched app
		// starts from the cleared state.
		resetTraining(context);
		
		Intent intent = NoomLauncher.getIntentToLaunchNoom(context);
		context.startActivity(intent);
	}

	/**
	 * Whether training started more than 60 days ago and no task has been scored for more than 60 days.
	 */
	public static boolean isUserInactiveForLong(Context context) {
		// if I've been using the trainer for a while
		boolean numberOfDaysSinceStartOfTrainingIsNotMeaningful = getNumberOfDaysSinceStartOfTraining(context, Calendar.getInstance()) > 60;
		// This is false when training has not started (-1) or started 60 days ago or less.
		if (numberOfDaysSinceStartOfTrainingIsNotMeaningful) {
			int daysSinceLatest = getNumberOfDaysSinceLatestScoredTask(context);
			// and it's been a long time since I was active
			return daysSinceLatest > 60;
		} else {
			return false;
		}
	}

	/** Tells us how long it's been since the user has had a day with a score */
	public static int getNumberOfDaysSinceLatestScoredTask(Context context) {
		Calendar dateOfLatestRecordForTask = TasksTable.getInstance(context).getDateOfLatestScoredTask();
		// Returns -1 when there is no scored task.
		if (dateOfLatestRecordForTask == null) {
			return -1;
		} else {
			return TimeUtils.getDateDifferenceInDays(Calendar.getInstance().getTimeInMillis(), dateOfLatestRecordForTask.getTimeInMillis());
		}
	}
}
