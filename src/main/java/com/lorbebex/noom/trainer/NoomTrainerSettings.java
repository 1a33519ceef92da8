package com.lorbebex.noom.trainer;

import android.content.Context;

import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.TimeUtils;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.wlc.curriculum.CurriculumSettings;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

import java.util.Calendar;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

/**
 * Trainer flags stored in the "NoomTrainerSettings" preferences file. The first day of training is
 * read from SettingsTable instead, apart from getFirstDayOfTrainingFromSettingsFile.
 */
public class NoomTrainerSettings {
	public static final String NOOM_TRAINER_SETTINGS_FILE_NAME = "NoomTrainerSettings";

	private static final String KEY_GCM_REGISTRATION_ID = "KEY_GCM_REGISTRATION_ID";
	private static final String KEY_DAILY_STEP_GOAL_REMINDER = "KEY_DAILY_STEP_GOAL_REMINDER";
	private static final String KEY_COMPLETED_SETUP_PROFILE = "KEY_COMPLETED_SETUP_PROFILE";
	private static final String KEY_JUST_TURNED_PRO = "KEY_JUST_TURNED_PRO";
	private static final String KEY_JUST_SIGNED_UP_FOR_PROGRAMS = "KEY_JUST_SIGNED_UP_FOR_PROGRAMS";
	private static final String KEY_HAS_BEEN_NOTIFIED_OF_30_DAY_CHALLENGE = "KEY_HAS_BEEN_NOTIFIED_OF_30_DAY_CHALLENGE";
	private static final String KEY_SEEN_NOTIFICATION_DIALOG = "KEY_SEEN_NOTIFICATION_DIALOG";
	private static final String KEY_SHOW_WELCOME_BACK_DIALOG = "KEY_SHOW_WELCOME_BACK_DIALOG";
	
	private static final String KEY_SHOW_REBRAND_DIALOG = "KEY_SHOW_REBRAND_DIALOG";
	private static final String KEY_HAS_HIT_TARGET_WEIGHT = "KEY_HAS_HIT_TARGET_WEIGHT";

	private final static String KEY_NOOM_REPLICATION_GENERATION = "NOOM_REPLICATION_GENERATION";
	private static final String KEY_PRELOADED_DATABASE_VERSION_CHECK_SUCCESS_TEMPLATE = "KEY_PRELOADED_DATABASE_VERSION_CHECK_SUCCESS_TEMPLATE_%s";
	private static final String KEY_PRELOADED_DATABASE_VERSION_CHECK_ATTEMPT_TEMPLATE = "KEY_PRELOADED_DATABASE_VERSION_CHECK_ATTEMPT_TEMPLATE_%s";
	private static final String KEY_NOOM_REPLICATION_NEW_GOALS_DOWNLOADED = "KEY_NOOM_REPLICATION_NEW_GOALS_DOWNLOADED";

	/**
	 * This preferences-file key is read only by getFirstDayOfTrainingFromSettingsFile. All other
	 * first-day logic uses SettingsTable.
	 */
	private static final String FIRST_DAY_OF_TRAINING = "FIRST_DAY_OF_TRAINING";

	/** A key prefix for whether or not we have read an article, followed by the article name. */
	private static final String READ_ARTICLE = "READ_ARTICLE_";

	/** A key for the last time the change schedule goal link was clicked. */
	private final static String LAST_TIME_SCHEDULE_GOAL_CLICKED = "LAST_TIME_SCHEDULE_GOAL_CLICKED";

	private final PreferenceFileHelper helper;
	private Context appContext;

	public NoomTrainerSettings(Context appContext) {
		this.appContext = appContext;
		helper = getPreferenceFileHelper(appContext);
	}

	public static PreferenceFileHelper getPreferenceFileHelper(Context appContext) {
		return new PreferenceFileHelper(appContext, NoomTrainerSettings.NOOM_TRAINER_SETTINGS_FILE_NAME);
	}

	public void reset() {
		// Clears every key in this preferences file, synchronously. The first day of training in
		// SettingsTable is left untouched.
		this.helper.getSharedPreferences().edit().clear().commit();
	}
	
	public boolean isFirstDayOfTraining(Calendar now) {
		// A user who has not started training counts as being on the first day.
		return !hasTrainingStarted() || SqlDateUtils.timestampsAreOnTheSameDay(DateUtils.getCalendarFromTimeInMillis(getFirstDayOfTraining()), now);
	}

	public long getFirstDayOfTraining() {
		Calendar appTrainingStarted = SettingsTable.getInstance(appContext).getCalendarSetting(Setting.SettingName.FIRST_DAY_OF_TRAINING, null);
		// -1 is the "not set" value. Callers check it with < 0 or != -1.
		return appTrainingStarted == null ? -1 : appTrainingStarted.getTimeInMillis();
	}

	/** The number of days since the trainer first started, counting the first day as 1.
	 * Returns 1 if training hasn't started. */
	public int getNumberOfDaysSinceInstall() {
		long timeTrainingStarted = getFirstDayOfTraining();
		if (timeTrainingStarted < 0) {
			return 1;
		} else {
			Calendar trainingStartedCalendar = Calendar.getInstance();
			trainingStartedCalendar.setTimeInMillis(timeTrainingStarted);
			Calendar todayCalendar = Calendar.getInstance();
			// The +1 makes the first day count as 1: started today gives 1, started yesterday
			// gives 2.
			return DateUtils.getDayDifference(trainingStartedCalendar, todayCalendar) + 1;
		}
	}

	/** The number of days between the first day of training and the given time. */
	public int getDaysSinceTrainingStarted(Calendar currentTime) {
		Calendar trainingStartedCalendar = Calendar.getInstance();
		trainingStartedCalendar.setTimeInMillis(getFirstDayOfTraining());
		// No +1 here, so this count is 0-based, unlike getNumberOfDaysSinceInstall.
		return DateUtils.getDayDifference(trainingStartedCalendar, currentTime);
	}

	/** The 1-based week number of the given time, counted from the training week in which training started. */
	public int getTrainingWeekNumber(Calendar currentTime) {
		// get the beginning of the week in which training started, using the current setting for the start day of the week of the program
		Calendar trainingStartedCalendar = Calendar.getInstance();
		trainingStartedCalendar.setTimeInMillis(getFirstDayOfTraining());
		// The week boundary uses the curriculum's start weekday, so changing the curriculum start
		// date shifts every week number.
		Calendar beginningWeekDateOfWhenTrainingStarted = getStartOfTrainingWeek(trainingStartedCalendar);

		// The +1 makes the week containing the start of training week 1.
		return DateUtils.getNumberOfWeeksBetween(beginningWeekDateOfWhenTrainingStarted, currentTime) + 1;
	}

	public Calendar getFirstDayInTrainingWeek(int weeksToAdd) {
		//get the beginning of the week in which training started, using the current setting for the start day of the week of the program
		Calendar trainingStartedCalendar = Calendar.getInstance();
		trainingStartedCalendar.setTimeInMillis(getFirstDayOfTraining());
		Calendar beginningWeekDateOfWhenTrainingStarted = getStartOfTrainingWeek(trainingStartedCalendar);
		// weeksToAdd is 1-based: 1 returns the starting week, and 3 adds 14 days.
		beginningWeekDateOfWhenTrainingStarted.add(Calendar.DATE, (weeksToAdd - 1) * 7);
		return beginningWeekDateOfWhenTrainingStarted;
	}

	public Calendar getStartOfTrainingWeek(Calendar dateInWeek) {
		// get the beginning of the week for the current week
		LocalDate curriculumStartDay = new CurriculumSettings(this.appContext).getCurriculumStartDate();
		// fall back to Monday when there is no curriculum start date
		DayOfWeek curriculumStartDayOfWeek = (curriculumStartDay == null) ? DayOfWeek.MONDAY : curriculumStartDay.getDayOfWeek();
		// Works on a clone, so the caller's dateInWeek is left as given.
		return TimeUtils.changeTimeToTwelveAmOnDayOfWeek((Calendar)dateInWeek.clone(), curriculumStartDayOfWeek);
	}
	
	public long getFirstDayOfTrainingFromSettingsFile() {
		// Returns -1 when absent. This reads the preferences file, not SettingsTable.
		return helper.getLong(FIRST_DAY_OF_TRAINING, -1);
	}

	public boolean hasTrainingStarted() {
		return getFirstDayOfTraining() != -1;
	}

	public String getGCMRegistrationId() {
		// Returns "" when no ID has been stored.
		return helper.getString(KEY_GCM_REGISTRATION_ID, "");
	}

	public void setGCMRegistrationId(String registrationId) {
		helper.setString(KEY_GCM_REGISTRATION_ID, registrationId);
	}
	
	public void maybeStartTraining() {
		// Starts training only when no first day is set. An existing start date is only checked,
		// never replaced by a later one.
		if (!hasTrainingStarted()) {
			DayOfTrainingUtils.resetTraining(appContext);
		} else {
			checkForTimeTravelers();
		}
	}

	private void checkForTimeTravelers() {
		// making sure the first day of training is never after today
		Calendar today = DateUtils.getBeginningOfDay(Calendar.getInstance());
		
		long firstDayOfWeightTracking = new NoomTrainerSettings(appContext).getFirstDayOfTraining();
		Calendar firstWeightTrackingDay = DateUtils.getBeginningOfDay(DateUtils.getCalendarFromTimeInMillis(firstDayOfWeightTracking));
		// Moves the start back to today only when the stored start lies after today, for example
		// after the device clock was set back. Earlier start dates are kept.
		if (today.before(firstWeightTrackingDay)) {
			SettingsTable.getInstance(appContext).saveSettingsValue(Setting.SettingName.FIRST_DAY_OF_TRAINING, today);
		}
	}

	/**
	 * Get the day of training for the current time, or 1 if training
	 * hasn't started.
	 */
	public int getDayOfTraining() {
		Calendar now = Calendar.getInstance();
		// Returns 1 before training starts, matching getNumberOfDaysSinceInstall.
		return hasTrainingStarted() ? getDayOfTrainingForTime(now) : 1;
	}

	/**
	 * Get the day of training for a certain date. For structured curricula
	 * the periods of inactivity are not counted.
	 */
	public int getDayOfTrainingForTime(Calendar time) {
		Curriculum curriculum = new CurriculumSettings(appContext).getCurriculum();
		// Structured curricula count only days with a nonzero task score, and that count is cached
		// per date. Other curricula count calendar days since the start, plus 1. If training is
		// unset, that branch yields -1 + 1 = 0.
		if (curriculum != null && curriculum.isStructured()) {
			return DayOfTrainingUtils.getDayOfTrainingForDateSkippingInactivity(appContext, time);
		} else {
			return DayOfTrainingUtils.getNumberOfDaysSinceStartOfTraining(appContext, time) + 1;
		}
	}

	public void setLastTimeChangeScheduleGoalWasClicked(long time) {
		helper.setLong(LAST_TIME_SCHEDULE_GOAL_CLICKED, time);
	}

	public long getLastTimeChangeScheduleGoalWasClicked() {
		// Returns -1 when the link has never been clicked.
		return helper.getLong(LAST_TIME_SCHEDULE_GOAL_CLICKED, -1);
	}

	public boolean hasReadArticle(String articleName) {
		// One key per article: the prefix followed by the article name.
		return helper.getBoolean(READ_ARTICLE + articleName, false);
	}

	public boolean markArticleAsRead(String articleName) {
		return helper.setBoolean(READ_ARTICLE + articleName, true);
	}

	public int getFinalReplicationGeneration() {
		// Returns 0 when no generation has been stored.
		return helper.getInt(KEY_NOOM_REPLICATION_GENERATION, 0);
	}

	public void setTasksUiNeedsRefresh(boolean haveNewGoalsLoaded) {
		// Stored under the NEW_GOALS_DOWNLOADED key, despite the method name.
		helper.setBoolean(KEY_NOOM_REPLICATION_NEW_GOALS_DOWNLOADED, haveNewGoalsLoaded);
	}

	public boolean getTasksUiNeedsRefresh() {
		return helper.getBoolean(KEY_NOOM_REPLICATION_NEW_GOALS_DOWNLOADED, false);
	}

	public boolean getStepGoalRemindersEnabled() {
		return helper.getBoolean(KEY_DAILY_STEP_GOAL_REMINDER, false);
	}

	public boolean stepGoalReminderSettingExists() {
		// Lets callers tell "never set" apart from an explicit false, since the getter also
		// returns false when the key is absent.
		return helper.hasKey(KEY_DAILY_STEP_GOAL_REMINDER);
	}

	public void setAreStepGoalRemindersEnabled(boolean areStepGoalRemindersEnabled) {
		helper.setBoolean(KEY_DAILY_STEP_GOAL_REMINDER, areStepGoalRemindersEnabled);
	}

	public boolean getHasCompletedSetupProfile() {
		return helper.getBoolean(KEY_COMPLETED_SETUP_PROFILE, false);
	}

	public void setHasCompletedSetupProfile() {
		helper.setBoolean(KEY_COMPLETED_SETUP_PROFILE, true);
	}

	public boolean getJustTurnedPro() {
		return helper.getBoolean(KEY_JUST_TURNED_PRO, false);
	}

	public void setJustTurnedPro(boolean justTurnedPro) {
		helper.setBoolean(KEY_JUST_TURNED_PRO, justTurnedPro);
	}

	public boolean getJustSignedUpForPrograms() {
		return helper.getBoolean(KEY_JUST_SIGNED_UP_FOR_PROGRAMS, false);
	}

	public void setJustSignedUpForPrograms(boolean justSignedUpForPrograms) {
		helper.setBoolean(KEY_JUST_SIGNED_UP_FOR_PROGRAMS, justSignedUpForPrograms);
	}

	public boolean getHasSeenNotificationDialog() {
		return helper.getBoolean(KEY_SEEN_NOTIFICATION_DIALOG, false);
	}

	public void setHasSeenNotificationDialog() {
		helper.setBoolean(KEY_SEEN_NOTIFICATION_DIALOG, true);
	}

	public boolean getShouldShowWelcomeBackOnDay2Dialog() {
		// Defaults to true, unlike the other flags, so the dialog counts as due until it is
		// explicitly set to false.
		return helper.getBoolean(KEY_SHOW_WELCOME_BACK_DIALOG, true);
	}

	public void setShouldShowWelcomeBackOnDay2Dialog(boolean shouldShowReconnectBackOnDay2Dialog) {
		helper.setBoolean(KEY_SHOW_WELCOME_BACK_DIALOG, shouldShowReconnectBackOnDay2Dialog);
	}

	/** The last time the client was able to contact the server for the preloaded database version, and it was successful. */
	public Calendar getLastPreloadedDatabaseServerVersionCheckSuccess(String preloadedDatabaseKey) {
		// The template's %s is filled with the database key, giving one stored time per preloaded
		// database. Returns null when none has been recorded.
		String formattedKey = String.format(KEY_PRELOADED_DATABASE_VERSION_CHECK_SUCCESS_TEMPLATE, preloadedDatabaseKey);
		return helper.getCalendar(formattedKey, null);
	}

	/** The last time the client was able to contact the server for the preloaded database version, and it was successful. */
	public void setLastPreloadedDatabaseServerVersionCheckSuccess(String preloadedDatabaseKey, Calendar time) {
		String formattedKey = String.format(KEY_PRELOADED_DATABASE_VERSION_CHECK_SUCCESS_TEMPLATE, preloadedDatabaseKey);
		helper.setCalendar(formattedKey, time);
	}

	/** The last time the app checked the DB version on the server, regardless of whether the server responded or not */
	public Calendar getLastPreloadedDatabaseServerVersionCheckAttempt(String preloadedDatabaseKey) {
		// Kept separate from the success time, so an attempt without a server response still
		// updates this value but not the success value.
		String formattedKey = String.format(KEY_PRELOADED_DATABASE_VERSION_CHECK_ATTEMPT_TEMPLATE, preloadedDatabaseKey);
		return helper.getCalendar(formattedKey, null);
	}

	/** The last time the app checked the DB version on the server, regardless of whether the server responded or not */
	public void setLastPreloadedDatabaseServerVersionCheckAttempt(String preloadedDatabaseKey, Calendar time) {
		String formattedKey = String.format(KEY_PRELOADED_DATABASE_VERSION_CHECK_ATTEMPT_TEMPLATE, preloadedDatabaseKey);
		helper.setCalendar(formattedKey, time);
	}

	public boolean hasBeenNotifiedOf30DayChallenge() {
		return helper.getBoolean(KEY_HAS_BEEN_NOTIFIED_OF_30_DAY_CHALLENGE, false);
	}

	public void setHasBeenNotifiedOf30DayChallenge() {
		helper.setBoolean(KEY_HAS_BEEN_NOTIFIED_OF_30_DAY_CHALLENGE, true);
	}
	
	public boolean getHasHitTargetWeight() {
		return helper.getBoolean(KEY_HAS_HIT_TARGET_WEIGHT, false);
	}
	
	public void setHasHitTargetWeight(boolean hitTarget) {
		helper.setBoolean(KEY_HAS_HIT_TARGET_WEIGHT, hitTarget);
	}
	
}
