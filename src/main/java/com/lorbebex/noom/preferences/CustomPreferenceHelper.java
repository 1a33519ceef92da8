/*
 * Connects a settings screen's preferences to the app's stored settings and the user profile.
 * initializeCustomPreferences looks up each known key on the given screen, fills list entries,
 * shows the current stored value and registers this object as change or click listener; a key
 * missing from the screen is skipped. onPreferenceChange writes a new value back to its store and,
 * for some keys, schedules or cancels reminders or recomputes the calorie budget and saves the
 * profile. onPreferenceClick opens dialogs or activities. Meal-slot checkboxes are only written
 * when saveAll is called, and that relies on initializeCustomPreferences having cached them first.
 */
package com.lorbebex.noom.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import com.solveren.android.exerciselogging.settings.LabeledListPreference;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.foodlogging.userprofiles.CalorieBudgetUpdater;
import com.solveren.android.foodlogging.userprofiles.UserProfileTable;
import com.solveren.common.android.utils.DateFormatUtils;
import com.solveren.wlc.content.ContentReminderManager;
import com.solveren.wlc.databases.ResetAndReloadDatabasesAfterCorruptionActivity;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;
import com.lorbebex.CardioTrainer.weightloss.reminders.Last7DaysNotificationSettings;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.calorific.SettingsTableHelper;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.calorific.caloriebudget.UserProfile;
import com.lorbebex.calorific.replication.CalorificReplicationService;
import com.lorbebex.calorific.settings.CalorificSettings;
import com.lorbebex.common.android.ui.fonts.CustomFontWithValuePreference;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.NoomLocalizationUtils;
import com.lorbebex.common.unitConversion.WeightConversionUtils;
import com.lorbebex.common.utils.HeightUtils;
import com.lorbebex.noom.experiments.ExperimentDataHelper;
import com.lorbebex.noom.setup.Constants;
import com.lorbebex.noom.shealth.SamsungHealthConnectionManager;
import com.lorbebex.noom.trainer.DayOfTrainingUtils;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.trainer.notification.MealReminderManager;
import com.lorbebex.noom.trainer.notification.NotificationSettings;
import com.lorbebex.noom.trainer.notification.TaskNotifier;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves as the shared change and click listener for the screen's preferences, telling them apart
 * by comparing getKey() with the cached key strings.
 */
public class CustomPreferenceHelper implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * Used to read resources, build dialogs and start activities, so it must be able to show UI.
	 */
	private Context context;
	/**
	 * May be null; initializeCustomPreferences and saveAll then do nothing.
	 */
	private PreferenceScreen preferences;
	private Resources resources;

	/**
	 * Settings stores created once per helper and reused by both the setup code and the listeners.
	 */
	private CalorificSettings calorificSettings;
	private NotificationSettings notificationSettings;
	private NoomTrainerSettings trainerSettings;
	private UserSettings userSettings;
	private UserProfileTable userProfileTable;
	private WeightlossSettings weightLossSettings;

	// Meal time slots to log
	private CheckBoxPreference breakfast;
	private CheckBoxPreference morningSnack;
	private CheckBoxPreference lunch;
	private CheckBoxPreference afternoonSnack;
	private CheckBoxPreference dinner;

	/**
	 * Preference keys resolved from string resources once, so the listeners can match them with
	 * String.equals.
	 */
	private final String pedometerAutoAdjustKey;
	private final String mealReminderKey;
	private final String taskReminderKey;
	private final String newContentReminderKey;
	private final String stepReminderKey;
	private final String mealTimeslotReminderKey;
	private final String wakeupTimeKey;
	private final String clearFoodDbKey;
	private final String widgetDialogKey;
	private final String groupsPreferenceKey;
	private final String weightUnitKey;
	private final String unitsKey;
	private final String genderKey;
	private final String ageKey;
	private final String heightKey;
	private final String startWeightKey;
	private final String targetWeightKey;
	private final String weeklyLossKey;
	private final String resetPlanKey;
	private final String sevenDaySummaryKey;
	

	/**
	 * Does no work on the screen itself; initializeCustomPreferences has to be called before the
	 * screen's preferences are wired up.
	 */
	public CustomPreferenceHelper(Context context,
			PreferenceScreen currentPreferences) {

		this.context = context;
		this.preferences = currentPreferences;
		this.resources = context.getResources();

		calorificSettings = new CalorificSettings(context);
		notificationSettings = new NotificationSettings(context);
		trainerSettings = new NoomTrainerSettings(context);
		userSettings = new UserSettings(context);
		userProfileTable = new UserProfileTable(context);
		weightLossSettings = new WeightlossSettings(context);

		pedometerAutoAdjustKey = resources
				.getString(R.string.key_smart_noom_walk_preference);
		mealReminderKey = resources
				.getString(R.string.food_logger_enable_reminders_key);
		taskReminderKey = resources
				.getString(R.string.goal_enable_notification_key);
		newContentReminderKey = resources
				.getString(R.string.new_content_enable_notification_key);
		stepReminderKey = resources
				.getString(R.string.step_goal_enable_reminders_key);
		mealTimeslotReminderKey = resources
				.getString(R.string.food_logging_preferences_meals_to_log_key);
		wakeupTimeKey = resources.getString(R.string.wakeup_time_key);
		clearFoodDbKey = resources.getString(R.string.clear_food_db_key);
		widgetDialogKey = resources.getString(R.string.settings_widgets_key);
		groupsPreferenceKey = resources.getString(R.string.groups_preference_key);
		weightUnitKey = resources.getString(R.string.key_preferences_weight_unit);
		unitsKey = resources.getString(R.string.key_preferences_units_imperial);
		
		genderKey = resources.getString(R.string.key_preference_gender);
		ageKey = resources.getString(R.string.key_preference_age);
		heightKey = resources.getString(R.string.key_preference_height);
		startWeightKey = resources.getString(R.string.key_preference_start_weight);
		targetWeightKey = resources.getString(R.string.key_preference_target_weight);
		weeklyLossKey = resources.getString(R.string.key_preference_weekly_loss);
		resetPlanKey = resources.getString(R.string.key_preference_reset_training);
		sevenDaySummaryKey = resources.getString(R.string.key_is_7_day_summary_enabled);
	}

	/**
	 * Each block first checks that its key exists, so one helper can serve screens that hold only
	 * some of these preferences. Listeners are attached here, so changes made before this call are
	 * not seen by this class.
	 */
	public void initializeCustomPreferences() {
		if (preferences != null) {
			
			String samsungHealthKey = context.getString(R.string.key_preference_samsung_health);

			// Samsung Health is dropped from the screen when the device does not support it;
			// removePreference also searches one level of nested groups.
			if (preferences.findPreference(samsungHealthKey) != null
					&& !SamsungHealthConnectionManager.isSHealthSupported()) {
				removePreference(preferences.findPreference(samsungHealthKey));
			}

			// The profile and unit flag are read once here and shared by the gender, age and
			// height blocks below.
			UserProfile userProfile = userProfileTable
					.getLatestProfileOrDefault();
			boolean isImperial = userSettings.isDisplayingImperialUnits();

			if (preferences.findPreference(pedometerAutoAdjustKey) != null) {
				CheckBoxPreference pedeometerSetting = (CheckBoxPreference) preferences
						.findPreference(pedometerAutoAdjustKey);
				pedeometerSetting.setChecked(SettingsTableHelper
						.getSmartStepActive(context));
				pedeometerSetting.setOnPreferenceChangeListener(this);
			}

			if (preferences.findPreference(mealReminderKey) != null) {
				CheckBoxPreference mealReminderSetting = (CheckBoxPreference) preferences
						.findPreference(mealReminderKey);
				// setChecked on a checkbox preference does not call the change listener, so
				// setting the listener first does not write the value back.
				mealReminderSetting.setOnPreferenceChangeListener(this);
				mealReminderSetting
						.setChecked(notificationSettings.isMealNotificationEnabled());
			}
			if (preferences.findPreference(taskReminderKey) != null) {
				CheckBoxPreference taskReminderSetting = (CheckBoxPreference) preferences
						.findPreference(taskReminderKey);
				taskReminderSetting.setOnPreferenceChangeListener(this);
				taskReminderSetting
						.setChecked(notificationSettings.isTaskNotificationEnabled());
			}
			if (preferences.findPreference(newContentReminderKey) != null) {
				CheckBoxPreference newContentReminderSetting = (CheckBoxPreference) preferences
						.findPreference(newContentReminderKey);
				newContentReminderSetting.setOnPreferenceChangeListener(this);
				newContentReminderSetting.setChecked(notificationSettings
						.isNewContentNotificationEnabled());
			}
			if (preferences.findPreference(stepReminderKey) != null) {
				CheckBoxPreference stepReminderSetting = (CheckBoxPreference) preferences
						.findPreference(stepReminderKey);
				stepReminderSetting.setOnPreferenceChangeListener(this);
				stepReminderSetting
						.setChecked(trainerSettings.getStepGoalRemindersEnabled());
			}
			// The individual meal checkboxes are looked up and ticked only when their parent key
			// is present, which is the same guard maybeSaveMealsToLog uses.
			if (preferences.findPreference(mealTimeslotReminderKey) != null) {
				initializeMealSlotPreferences();
			}
			if (preferences.findPreference(wakeupTimeKey) != null) {
				LabeledListPreference wakeupTime = (LabeledListPreference) preferences
						.findPreference(wakeupTimeKey);
				// Entries and values are the same strings. The stored hour is used directly as a
				// list index, and onPreferenceChange stores the selected index back, so the round
				// trip depends on list position, not on the string.
				wakeupTime.setEntries(DateFormatUtils.getHourStrings());
				wakeupTime.setEntryValues(DateFormatUtils.getHourStrings());
				wakeupTime.setOnPreferenceChangeListener(this);
				wakeupTime.setValueIndex(calorificSettings.getWakeupHour());
			}
			if (preferences.findPreference(clearFoodDbKey) != null) {
				Preference clearFoodDb = preferences
						.findPreference(clearFoodDbKey);
				clearFoodDb.setOnPreferenceClickListener(this);
			}

			if (preferences.findPreference(widgetDialogKey) != null) {
				preferences.findPreference(widgetDialogKey)
						.setOnPreferenceClickListener(this);
			}
				
			
			// Groups are offered only when the experiment helper allows them; otherwise the entry
			// is removed from the screen.
			Preference groupPreference = preferences.findPreference(groupsPreferenceKey); 
			if (groupPreference != null) {
				if(ExperimentDataHelper.canSeeGroups(context)) {
					groupPreference.setOnPreferenceClickListener(this);
				} else {
					removePreference(groupPreference);
				}
			}
			
		
			if (preferences.findPreference(weightUnitKey) != null) {
				LabeledListPreference weightUnitPreference = (LabeledListPreference) preferences.findPreference(weightUnitKey);
				boolean speaksEnglish = NoomLocalizationUtils.isEnglishSpeaker();
				
				// Entries and values are the same localized labels; onPreferenceChange turns the
				// chosen label back into a unit with unitTypeFromString.
				ArrayList<CharSequence> entries = WeightConversionUtils.UnitType.getWeightUnitStrings(context, speaksEnglish);
				CharSequence[] entriesArray = entries.toArray(new CharSequence[entries.size()]);
				
				weightUnitPreference.setEntries(entriesArray);
				weightUnitPreference.setEntryValues(entriesArray);
				weightUnitPreference.setOnPreferenceChangeListener(this);
				// The unit's enum ordinal is used as the list position. If it is past the end of
				// the list, for example ordinal 3 with three entries, the first entry is shown
				// instead.
				int valueIndex = userSettings.weightUnit().ordinal();
				if(valueIndex >= entriesArray.length) {
					valueIndex = 0;
				}
				
				weightUnitPreference.setValueIndex(valueIndex);
			}
			
			if (preferences.findPreference(unitsKey) != null) {
				CheckBoxPreference unitsPreference = (CheckBoxPreference) preferences.findPreference(unitsKey);
				unitsPreference.setOnPreferenceChangeListener(this);
				// The checkbox means metric, so it is ticked when imperial display is off;
				// onPreferenceChange inverts it again.
				unitsPreference.setChecked(!userSettings.isDisplayingImperialUnits());
			}
			
			
			if (preferences.findPreference(sevenDaySummaryKey) != null) {
				CheckBoxPreference summaryPreference = (CheckBoxPreference) preferences.findPreference(sevenDaySummaryKey);
				summaryPreference.setOnPreferenceChangeListener(this);
				boolean check = new Last7DaysNotificationSettings(context).getIs7DaySummaryEnabled();
				summaryPreference.setChecked(check);
				
			}

			// setGenderPickerText also registers the listener and fills the entries, so this block
			// needs nothing more.
			if (preferences.findPreference(genderKey) != null) {
				UserProfile.Gender gender = userProfile.getGender();
				setGenderPickerText(gender);
			}

			if (preferences.findPreference(ageKey) != null) {
				ListPreference agePreference = (ListPreference) preferences
						.findPreference(ageKey);
				agePreference.setOnPreferenceChangeListener(this);

				// The array size is max minus min, so the list runs from min to max − 1. With min
				// 18 and max 100 it would hold 82 entries, "18" to "99", and 100 itself would not
				// be offered.
				String[] values = new String[Constants.getMaxAge()
						- Constants.getMinAge()];
				for (int i = 0; i < values.length; i++) {
					values[i] = Integer.toString(Constants.getMinAge() + i);
				}

				// this controls the values displayed on the list at the age
				// picker view
				agePreference.setEntries(values);
				agePreference.setEntryValues(values);

				// The index is the age's offset from the minimum age. With min 18, an age of 17
				// gives −1 and is set to 0, and an age past the last entry selects the last one.
				int candidateIndex = userProfile.getAgeInYears()
						- Constants.getMinAge();
				// Ages outside the range are clamped, to the first or last entry.
				if (candidateIndex >= values.length) {
					candidateIndex = values.length - 1;
				}
				if (candidateIndex < 0) {
					candidateIndex = 0;
				}
				agePreference.setValueIndex(candidateIndex);
			}

			if (preferences.findPreference(heightKey) != null) {
				ListPreference heightPreference = (ListPreference) preferences
						.findPreference(heightKey);
				heightPreference.setOnPreferenceChangeListener(this);

				String[] heightStrings = HeightUtils
						.getHeightStrings(isImperial);
				heightPreference.setEntries(heightStrings);
				heightPreference.setEntryValues(heightStrings);

				// Height is stored in centimetres. Height(cm, false) treats the value as metric,
				// and getImperialValue gives the number used in the imperial list.
				float height = userProfile.getHeightInCm();
				if (isImperial) {
					HeightUtils.Height currentHeight = new HeightUtils.Height(
							userProfile.getHeightInCm(), false);
					height = currentHeight.getImperialValue();
				}

				// If looking up the height in the list throws IndexOutOfBoundsException, the first
				// entry is selected instead of failing the whole setup.
				try {
					int indexOfHeightInList = HeightUtils
							.getIndexOfHeightInList(height, isImperial);
					heightPreference.setValueIndex(indexOfHeightInList);
				} catch (IndexOutOfBoundsException e) {
					heightPreference.setValueIndex(0);
				}
			}

			// The three weight entries only display a value; their own click listeners open
			// editing cards, and this class is not registered as their change listener.
			if (preferences.findPreference(startWeightKey) != null) {
				updateStartWeightPreference();
			}
			
			if (preferences.findPreference(targetWeightKey) != null) {
				updateTargetWeightPreference();
			}
			
			if (preferences.findPreference(weeklyLossKey) != null) {
				updateWeeklyWeightLossPreference();
			}

			if (preferences.findPreference(resetPlanKey) != null) {
				preferences.findPreference(resetPlanKey).setOnPreferenceClickListener(this);
			}
		}
	}

	/**
	 * The start weight is kept in kilograms. For any unit except kilograms it is converted to
	 * pounds and rounded to a whole number: 70 kg gives about 154.3 lb, shown as 154. The value is
	 * written once, when the screen is set up.
	 */
	private void updateStartWeightPreference() {
		
	    WeightConversionUtils.UnitType unitType = userSettings.weightUnit();
	
		CustomFontWithValuePreference weightPreference = (CustomFontWithValuePreference) preferences
						.findPreference(startWeightKey);
		
		// Uses the layout that shows the formatted value beside the title.
		weightPreference.setWidgetLayoutResource(R.layout.preference_widget_value);
	
		float initialWeighIn = weightLossSettings.getStartWeight();
	
		if (unitType != WeightConversionUtils.UnitType.KILOGRAMS){
			initialWeighIn = Math.round(WeightConversionUtils.convertKilogramsToPounds(initialWeighIn));
		}
		
		String startWeight = WeightConversionUtils.formatWeightForUnit(context, initialWeighIn, unitType);
		
		weightPreference.setValue(startWeight);
			
		weightPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				SimpleModalCardActivity.startActivity(context, ChangeInitialWeightFragment.class);
				return true;
			}
		});		
	}
	
	
	/**
	 * Caches the five meal checkboxes so that maybeSaveMealsToLog can read them later. The saved
	 * slots are ticked here; a slot not in the saved set keeps whatever state its checkbox already
	 * has.
	 */
	private void initializeMealSlotPreferences() {
		Resources resources = context.getResources();

		breakfast = (CheckBoxPreference) preferences
				.findPreference(resources
						.getString(R.string.food_logging_preferences_log_breakfast_key));
		morningSnack = (CheckBoxPreference) preferences
				.findPreference(resources
						.getString(R.string.food_logging_preferences_log_morning_snack_key));
		lunch = (CheckBoxPreference) preferences.findPreference(resources
				.getString(R.string.food_logging_preferences_log_lunch_key));
		afternoonSnack = (CheckBoxPreference) preferences
				.findPreference(resources
						.getString(R.string.food_logging_preferences_log_afternoon_snack_key));
		dinner = (CheckBoxPreference) preferences.findPreference(resources
				.getString(R.string.food_logging_preferences_log_dinner_key));

		Set<TimeSlot> currentSettings = SettingsTableHelper
				.getMealsToLog(context);

		for (TimeSlot timeSlot : currentSettings) {
			if (timeSlot.equals(TimeSlot.BREAKFAST)) {
				breakfast.setChecked(true);
			} else if (timeSlot.equals(TimeSlot.MORNING_SNACK)) {
				morningSnack.setChecked(true);
			} else if (timeSlot.equals(TimeSlot.LUNCH)) {
				lunch.setChecked(true);
			} else if (timeSlot.equals(TimeSlot.AFTERNOON_SNACK)) {
				afternoonSnack.setChecked(true);
			} else if (timeSlot.equals(TimeSlot.DINNER)) {
				dinner.setChecked(true);
			}
		}
	}

	/**
	 * Builds the set from the current checkbox states and replaces the stored set. For example,
	 * ticking only breakfast and dinner saves {BREAKFAST, DINNER}; ticking none saves an empty
	 * set. The guard matches the one in initializeCustomPreferences, so the cached fields have
	 * been filled.
	 */
	private void maybeSaveMealsToLog() {
		if (preferences != null
				&& preferences.findPreference(mealTimeslotReminderKey) != null) {
			Set<TimeSlot> mealsToLog = new HashSet<TimeSlot>();
			addMealIfChecked(mealsToLog, TimeSlot.BREAKFAST, breakfast);
			addMealIfChecked(mealsToLog, TimeSlot.MORNING_SNACK, morningSnack);
			addMealIfChecked(mealsToLog, TimeSlot.LUNCH, lunch);
			addMealIfChecked(mealsToLog, TimeSlot.AFTERNOON_SNACK,
					afternoonSnack);
			addMealIfChecked(mealsToLog, TimeSlot.DINNER, dinner);

			SettingsTableHelper.saveMealsToLog(context, mealsToLog);
		}
	}

	private void addMealIfChecked(Set<TimeSlot> settings,
			TimeSlot timeSlot, CheckBoxPreference mealCheckBox) {
		if (mealCheckBox.isChecked()) {
			settings.add(timeSlot);
		}
	}

	/**
	 * Only the meal slots are saved here; every other preference is written as soon as it changes,
	 * in onPreferenceChange.
	 */
	public void saveAll() {
		maybeSaveMealsToLog();
	}

	/**
	 * Returning true lets Android accept and store the new value. Any key not matched here returns
	 * false, and the change is rejected. The profile is reloaded on each call so that edits are
	 * applied to the latest saved version.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		boolean handled = false;
		boolean isImperial = userSettings.isDisplayingImperialUnits();
		UserProfile userProfile = userProfileTable.getLatestProfileOrDefault();

		String newValueString;
		if (key.equals(pedometerAutoAdjustKey)) {
			SettingsTableHelper.setSmartStepActive(context,
					(Boolean) newValue);
			handled = true;
		} else if (key.equals(mealReminderKey)) {
			boolean selected = (Boolean) newValue;
			notificationSettings.setMealNotificationEnabled(selected);
			// Turning meal reminders on schedules the next one; turning them off only clears the
			// flag and cancels nothing.
			if (selected) {
				MealReminderManager.maybeScheduleNextReminder(context);
			}
			handled = true;
		} else if (key.equals(taskReminderKey)) {
			boolean enabled = (Boolean) newValue;
			notificationSettings.setTaskNotificationEnabled(enabled);
			// Task and new-content reminders are scheduled when turned on and cancelled when
			// turned off.
			if (enabled) {
				TaskNotifier.maybeScheduleNewTasksReminder(context);
			} else {
				TaskNotifier.cancelTaskNotification(context);
			}

			handled = true;
		} else if (key.equals(newContentReminderKey)) {
			boolean enabled = (Boolean) newValue;
			notificationSettings.setNewContentNotificationEnabled(enabled);
			if (enabled) {
				ContentReminderManager.scheduleNextReminder(context);
			} else {
				ContentReminderManager.cancelTaskNotification(context);
			}

			handled = true;
		} else if (key.equals(stepReminderKey)) {
			trainerSettings.setAreStepGoalRemindersEnabled((Boolean) newValue);
			handled = true;
		} else if (key.equals(wakeupTimeKey)) {
			LabeledListPreference wakeupTimePreference = (LabeledListPreference) preference;
			newValueString = (String) newValue;
			// Stores the position of the chosen string as the hour, which matches how
			// initializeCustomPreferences selects it with setValueIndex.
			calorificSettings.setWakeupHour(wakeupTimePreference.findIndexOfValue(newValueString));
			handled = true;
		}
		else if(key.equals(weightUnitKey)){
			newValueString = (String) newValue;
			userSettings.setWeightUnit(WeightConversionUtils.UnitType.unitTypeFromString(context, newValueString));
			handled = true;
		}
		else if(key.equals(unitsKey)){
			// True means metric. The flag is stored inverted in the user settings and as-is under
			// USE_METRIC_UNITS in the settings table, so both stores stay in step.
			boolean isMetric = (Boolean) newValue;
			userSettings.setIsDisplayingImperialUnits(!isMetric);
			SettingsTable settingsTable = SettingsTable.getInstance(context);
			settingsTable.saveSettingsValue(Setting.SettingName.USE_METRIC_UNITS, isMetric);
			
			handled = true;
		}
		else if (key.equals(genderKey)) {
			String genderString = (String) newValue;

			// Only an exact match with the male label sets MALE; any other string is saved as
			// FEMALE.
			if (genderString.compareTo(context.getResources()
					.getString(R.string.profile_male)) == 0) {
				userProfile.setGender(UserProfile.Gender.MALE);
				setGenderPickerText(UserProfile.Gender.MALE);
			} else {
				userProfile.setGender(UserProfile.Gender.FEMALE);
				setGenderPickerText(UserProfile.Gender.FEMALE);
			}

			updateCalorieBudgetAndSaveProfile(userProfile);
			handled = true;
		} else if (key.equals(ageKey)) {
			String ageString = (String) newValue;

			// The values are the integer strings built in initializeCustomPreferences, so parseInt
			// gets a plain number.
			int ageInYears = Integer.parseInt(ageString);
			userProfile.setAgeInYears(ageInYears);
			updateCalorieBudgetAndSaveProfile(userProfile);

			handled = true;
		} else if (key.equals(heightKey)) {
			ListPreference heightPreference = (ListPreference) preference;
			newValueString = (String) newValue;
			// The chosen string's position indexes the matching numeric height array for the
			// current unit system. Height(value, isImperial).getMetricValue() then turns it into
			// centimetres for the profile.
			int index = heightPreference.findIndexOfValue(newValueString);
			float heightValue = HeightUtils.getHeightValues(isImperial)[index];


			HeightUtils.Height height = new HeightUtils.Height(heightValue, isImperial);
			userProfile.setHeightInCm(height.getMetricValue());

			updateCalorieBudgetAndSaveProfile(userProfile);

			handled = true;
		}
		
		else if (key.equals(sevenDaySummaryKey)) {
			CheckBoxPreference summaryPreference = (CheckBoxPreference) preference;
			// The change listener runs before the checkbox takes its new state, so the inverse of
			// the current checked state is the value being set; newValue is not read here.
			boolean enabled = !summaryPreference.isChecked();
			new Last7DaysNotificationSettings(context).setIs7DaySummaryEnabled(enabled);
			handled = true;
		}

		return handled;
	}

	/**
	 * The day's calorie budget is updated on the profile, using the current time, before the
	 * profile is saved, so the stored profile carries it. A delayed sync to the server is
	 * scheduled afterwards.
	 */
	private void updateCalorieBudgetAndSaveProfile(UserProfile userProfile) {
		CalorieBudgetUpdater.setProfileCalorieBudgetForDay(context, userProfile,
				Calendar.getInstance());
		userProfileTable.saveProfileToDatabase(userProfile);
		CalorificReplicationService.scheduleDelayedSyncToServer(context);
	}

	/**
	 * Returns true only for the four keys it opens something for; the weight entries use their own
	 * listeners instead.
	 */
	public boolean onPreferenceClick(Preference preference) {
		boolean handled = false;
		if (preference.getKey().equals(widgetDialogKey)) {
			// Reuses the widget how-to layout and replaces several of its texts for this app.
			SimpleDialog widgetSimpleDialog = new SimpleDialog(context);
			widgetSimpleDialog.withTitle(R.string.widget_howto_header_noom)
					.withLayoutAsContent(R.layout.widget_how_to);

			TextView p4 = (TextView) widgetSimpleDialog
					.findViewById(R.id.widget_howto_p4);
			p4.setText(R.string.widget_howto_p4_noom);

			TextView p1 = (TextView) widgetSimpleDialog
					.findViewById(R.id.widget_howto_p1);
			// Clears the icons drawn around the first paragraph.
			p1.setCompoundDrawables(null, null, null, null);

			TextView p2 = (TextView) widgetSimpleDialog
					.findViewById(R.id.widget_howto_p2);
			p2.setText(R.string.widget_howto_p2_new);

			TextView p3 = (TextView) widgetSimpleDialog
					.findViewById(R.id.widget_howto_p3);
			p3.setText(R.string.widget_howto_p3_new);

			// The fourth paragraph shows this text, because it is set last and replaces the one
			// set above.
			p4 = (TextView) widgetSimpleDialog.findViewById(R.id.widget_howto_p4);
			p4.setText(R.string.widget_howto_p4_new);
			widgetSimpleDialog
					.withPositiveButton(R.string.widget_howto_got_it).show();

			handled = true;
		} else if (preference.getKey().equals(groupsPreferenceKey)) { 
			// Opens the groups notification settings as a separate activity started from the
			// context.
			Intent groups = new Intent(context,
					GroupsNotificationPreferenceActivity.class);
			context.startActivity(groups);
			handled = true;
		} else if (preference.getKey().equals(resetPlanKey)) {
			showResetTrainingDialog();
			handled = true;
		} else if (preference.getKey().equals(clearFoodDbKey)) {
			showClearFoodDatabaseDialog();
			handled = true;
		}
		
		
		return handled;
	}

	/**
	 * The target is the start weight minus the loss goal, both in kilograms. For example, 90 kg −
	 * 10 kg = 80 kg, which is about 176.4 lb and is shown as 176 for a non-kilogram unit.
	 */
	private void updateTargetWeightPreference() {
		CustomFontWithValuePreference weightPreference = (CustomFontWithValuePreference) preferences
				.findPreference(targetWeightKey);
		
		
		weightPreference.setWidgetLayoutResource(R.layout.preference_widget_value);
		WeightConversionUtils.UnitType unitType = userSettings.weightUnit();

		float targetWeight = weightLossSettings.getStartWeight()
				- weightLossSettings.getWeightLossGoalInKg();
		
		if(unitType != WeightConversionUtils.UnitType.KILOGRAMS){
			targetWeight = 
					Math.round(WeightConversionUtils.convertKilogramsToPounds(targetWeight));
		}
		String targetWeightString = 
				WeightConversionUtils.formatWeightForUnit(context, targetWeight, unitType);
		weightPreference.setValue(targetWeightString);
		
		weightPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				SimpleModalCardActivity.startActivity(context, ChangeTargetWeightFragment.class);
				return true;
			}
		});
	}

	
	

	/**
	 * The weekly rate is converted to pounds without rounding, so a fractional value remains: 0.5
	 * kg a week is shown as about 1.1 lb.
	 */
	private void updateWeeklyWeightLossPreference() {
		CustomFontWithValuePreference weightPreference = (CustomFontWithValuePreference) preferences
				.findPreference(weeklyLossKey);
		weightPreference.setWidgetLayoutResource(R.layout.preference_widget_value);

		float weeklyLoss = weightLossSettings.getWeightLossRatePerWeekInKg();
		WeightConversionUtils.UnitType unitType = userSettings.weightUnit();

		if(unitType != WeightConversionUtils.UnitType.KILOGRAMS){
		   weeklyLoss = WeightConversionUtils.convertKilogramsToPounds(weeklyLoss);
		}
		
		
		String targetWeightString = WeightConversionUtils.formatWeightForUnit(context, weeklyLoss, unitType);
		weightPreference.setValue(targetWeightString);
		
		weightPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				SimpleModalCardActivity.startActivity(context, ChangeWeeklyWeightLossFragment.class);
				return true;
			}
		});
	}
	
	/**
	 * Only the OK button resets training and relaunches from the welcome screen; either button
	 * closes the dialog.
	 */
	private void showResetTrainingDialog() {
		SimpleDialog.createSimpleDialog(context)
				.withTitle(R.string.reset_training_dialog_title)
				.withText(R.string.reset_training_dialog_text)
				.withPositiveButton(R.string.simple_dialog_ok)
				.withNegativeButton(R.string.simple_dialog_cancel)
				.withPositiveButtonEnabled(true)
				.withOnClickListener(new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							DayOfTrainingUtils
									.resetTrainingAndRelaunchFromWelcome(context);
						}

						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Only OK launches the activity that resets and reloads the databases; cancel just closes the
	 * dialog.
	 */
	private void showClearFoodDatabaseDialog() {
		SimpleDialog
				.createSimpleDialog(context)
				.withTitle(R.string.clear_food_db_dialog_title)
				.withText(R.string.clear_food_db_dialog_text)
				.withPositiveButton(R.string.simple_dialog_ok)
				.withNegativeButton(R.string.simple_dialog_cancel)
				.withPositiveButtonEnabled(true)
				.withOnClickListener(new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ResetAndReloadDatabasesAfterCorruptionActivity
									.launchActivity(context);
						}

						dialog.dismiss();
					}
				}).show();
	}
	

	
	/**
	 * Rebuilds the two-item list each time it is called, then selects male for MALE and female for
	 * any other gender.
	 */
	private void setGenderPickerText(UserProfile.Gender gender) {
		ListPreference genderPreference = (ListPreference) preferences
				.findPreference(genderKey);
		genderPreference.setOnPreferenceChangeListener(this);

		String male = resources.getString(R.string.profile_male);
		String female = resources.getString(R.string.profile_female);
		String[] genderStrings = { male, female };
		genderPreference.setEntries(genderStrings);
		genderPreference.setEntryValues(genderStrings);

		if (gender == UserProfile.Gender.MALE) {
			genderPreference.setValue(genderStrings[0]);
		} else {
			genderPreference.setValue(genderStrings[1]);
		}
	}
	
	/**
	 * Tries the top level of the screen first, then each direct child group, and stops at the
	 * first group that removes it. Groups nested deeper are not searched, and nothing happens if
	 * the preference is not found.
	 */
	private void removePreference(Preference previewPreference) {
		if (!preferences.removePreference(previewPreference)) {
			for (int i = 0; i < preferences.getPreferenceCount(); i++) {
				Preference preference = preferences.getPreference(i);
				if (preference instanceof PreferenceGroup) {
					PreferenceGroup group = (PreferenceGroup) preference;
					if (group.removePreference(previewPreference)) {
						return;
					}
				}
			}
		}
	}
}
