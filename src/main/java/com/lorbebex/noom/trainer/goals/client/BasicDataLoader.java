/*
 * Fills a user object's attributes from local data before tasks are generated: training settings,
 * the cached workout schedule, the profile and weigh-ins, experiment data, locale, buy-screen
 * metadata and the food log. populateAttributes runs six extractors in a fixed order, and each
 * writes its own attributes through setAttribute. The extractors share only appContext and the
 * user's task generation date, which serves as "today" for every date calculation. Several steps
 * set nothing when their source is absent or unreadable, so consumers must allow for missing
 * attributes.
 */
package com.lorbebex.noom.trainer.goals.client;

import android.content.Context;

import com.solveren.android.datastore.DataStore;
import com.solveren.android.datastore.utils.WeighInUtils;
import com.solveren.android.exerciselogging.scheduler.WorkoutSchedule;
import com.solveren.android.exerciselogging.scheduler.WorkoutScheduleCache;
import com.solveren.android.foodlogging.FoodEntriesTable;
import com.solveren.android.foodlogging.userprofiles.CalorieBudgetUtils;
import com.solveren.android.foodlogging.userprofiles.UserProfileTable;
import com.solveren.android.groups.NoomGroupsUtilities;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.TimeUtils;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;
import com.lorbebex.calorific.CalorificDatabase;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.calorific.caloriebudget.UserProfile;
import com.lorbebex.common.android.utils.LocaleUtils;
import com.lorbebex.common.unitConversion.DistanceConversionUtils;
import com.lorbebex.common.unitConversion.WeightConversionUtils;
import com.lorbebex.noom.experiments.ExperimentDataHelper;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;
import com.lorbebex.noom.trainer.goals.generation.data.BasicDataLoaderUtils;
import com.lorbebex.noom.trainer.goals.generation.data.DataLoader;
import com.lorbebex.noom.trainer.schedule.model.ScheduledWorkoutModel;
import com.lorbebex.noom.trainer.schedule.model.WorkoutScheduleModel;
import com.lorbebex.noomserver.metadata.model.BuyScreenMetaData;
import com.lorbebex.noomserver.shared.ExperimentData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.threeten.bp.LocalDate;

public class BasicDataLoader implements DataLoader {

    /**
     * Each extractor opens its settings, tables and data store through this context on every call;
     * nothing is cached between calls.
     */
    private Context appContext;

    public BasicDataLoader(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public void populateAttributes(NoomUser noomUser) {
        extractUserDateTimeInformation(noomUser);
        extractUserWorkoutSchedule(noomUser);
        extractUserProfileData(noomUser);
        extractUserExperimentData(noomUser);
        extractUserMetaData(noomUser);
        extractUserHasLoggedMeals(noomUser);
    }

    private void extractUserDateTimeInformation(NoomUser user) {
        NoomTrainerSettings trainerSettings = new NoomTrainerSettings(appContext);

        long firstDayOfTraining = trainerSettings.getFirstDayOfTraining();
        // A value of zero or less means the first day was never recorded, and
        // FIRST_DAY_OF_TRAINING_DATE is left unset.
        if (firstDayOfTraining > 0) {
            Calendar firstDayOfTrainingDate = DateUtils.getCalendarFromTimeInMillis(firstDayOfTraining);
            user.setAttribute(NoomUserAttribute.FIRST_DAY_OF_TRAINING_DATE, firstDayOfTrainingDate);
        }
        AppConfiguration.get().extractDaysSinceFirstSeenIfSet(appContext, user);
        // The offset is stored as a string, for example "-5", while the day of training is stored
        // as the settings return it.
        user.setAttribute(NoomUserAttribute.GMT_OFFSET_IN_HOURS, Integer.toString(TimeUtils.getDefaultTimezoneGmtOffsetInHours()));
        user.setAttribute(NoomUserAttribute.DAY_OF_TRAINING,trainerSettings.getDayOfTraining());

        // Uses the generation date instead of the device clock, so CLIENT_DATE and
        // CLIENT_DAY_OF_WEEK describe the day tasks are generated for.
        Calendar clientDate = user.getTaskGenerationDate();
        user.setAttribute(NoomUserAttribute.CLIENT_DATE, clientDate);
        user.setAttribute(NoomUserAttribute.CLIENT_DAY_OF_WEEK, clientDate.get(Calendar.DAY_OF_WEEK));
    }

    private void extractUserWorkoutSchedule(NoomUser user) {
        WorkoutSchedule workoutSchedule = WorkoutScheduleCache.getCachedWorkoutSchedule(appContext);
        // Set to 0 before the null check, so it is present even when the schedule model is null.
        user.setAttribute(NoomUserAttribute.DAYS_SINCE_EXERCISE_SCHEDULE_UPDATE, 0);
        WorkoutScheduleModel workouts = workoutSchedule.toModel(appContext);
        if (workouts != null) {
            Map<Integer, List<ScheduledWorkoutModel>> daysOfWeekMap = new HashMap<Integer, List<ScheduledWorkoutModel>>();
            Set<String> workoutTypes = new HashSet<String>();

            int workoutsPerWeek = 0;
            // Example: workouts (day 2, run), (day 2, bike), (day 4, run) give the map {2:[run,
            // bike], 4:[run]}, the types {run, bike} and a count of 3.
            for (ScheduledWorkoutModel workout: workouts.getWorkouts()) {
                // Update day of week map
                if (!daysOfWeekMap.containsKey(workout.dayOfWeek)) {
                    daysOfWeekMap.put(workout.dayOfWeek, new ArrayList<ScheduledWorkoutModel>());
                }
                daysOfWeekMap.get(workout.dayOfWeek).add(workout);

                // Update workout type set
                workoutTypes.add(workout.exerciseType);

                workoutsPerWeek++;
            }
            
            user.setAttribute(NoomUserAttribute.SCHEDULED_EXERCISE_TYPES, workoutTypes);
            user.setAttribute(NoomUserAttribute.SCHEDULED_EXERCISES_PER_WEEK, workoutsPerWeek);
            user.setAttribute(NoomUserAttribute.SCHEDULED_EXERCISE_DAY_OF_WEEK_MAP, daysOfWeekMap);
        }
    }

    private void extractUserProfileData(NoomUser user) {
        WeightlossSettings weightlossSettings = new WeightlossSettings(appContext);
        UserProfileTable userProfileTable = new UserProfileTable(appContext);
        UserProfile userProfile = userProfileTable.getLatestProfile();
        // All profile attributes below depend on both conditions; if either fails, none of them
        // are set.
        if (userProfile != null && weightlossSettings.isWeightLossProgramInProgress()) {
            Integer daysSinceLastWeighIn = null;
            Float previousWeightInLbs = null;
            Integer daysBetweenWeighIns = null;

            LocalDate taskGenerationDate = DateUtils.getLocalDateFromCalendar(user.getTaskGenerationDate());
            // At most two actions, newest first, dated no later than the generation date; the list
            // may be empty.
            List<WeighInAction> lastTwoWeighInActions = getLastTwoWeighInActions(taskGenerationDate);
            if (lastTwoWeighInActions.size() > 0) {
                WeighInAction currentWeighIn = lastTwoWeighInActions.get(0);
                // Example: a latest weigh-in 3 days before the generation date gives 3; if the one
                // before it was 7 days earlier, DAYS_BETWEEN_WEIGH_INS is 7 and its weight is
                // converted to pounds.
                daysSinceLastWeighIn = (int)DateUtils.getDaysBetween(currentWeighIn.getDate(), taskGenerationDate);
                if (lastTwoWeighInActions.size() == 2) {
                    WeighInAction previousWeighIn = lastTwoWeighInActions.get(1);
                    previousWeightInLbs = WeightConversionUtils.convertKilogramsToPounds(previousWeighIn.getWeightInKg());
                    daysBetweenWeighIns = (int)DateUtils.getDaysBetween(previousWeighIn.getDate(), currentWeighIn.getDate());
                }
            }

            user.setAttribute(NoomUserAttribute.AGE, userProfile.getAgeInYears());
            user.setAttribute(NoomUserAttribute.GENDER, userProfile.getGender().name());
            user.setAttribute(NoomUserAttribute.HEIGHT_IN_INCHES, DistanceConversionUtils.convert(userProfile.getHeightInCm(),
                    DistanceConversionUtils.UnitType.CENTIMETER, DistanceConversionUtils.UnitType.INCH));
            // The current weight comes from WeighInUtils, not from the two actions above, so it is
            // computed even when the weigh-in list is empty.
            user.setAttribute(NoomUserAttribute.WEIGHT_IN_LBS,  WeightConversionUtils.convertKilogramsToPounds(
                    WeighInUtils.getLatestUserWeightOrDefault(appContext)));
            user.setAttribute(NoomUserAttribute.CALORIE_BUDGET, userProfile.getCalorieBudget());

            // "Yesterday" is one day before the generation date, not before the device's current
            // date.
            Calendar yesterday = DateUtils.getShiftedByDays(user.getTaskGenerationDate(), -1);
            user.setAttribute(NoomUserAttribute.YESTERDAY_CALORIE_BUDGET, CalorieBudgetUtils.getCalorieBudgetForDate(
                    appContext, yesterday));
            // BMI is computed from kilograms and centimetres, before any conversion to pounds.
            user.setAttribute(NoomUserAttribute.BMI, WeightConversionUtils.calculateBMI(
                    WeighInUtils.getLatestUserWeightOrDefault(appContext), userProfile.getHeightInCm()));
            user.setAttribute(NoomUserAttribute.WEIGHT_LOSS_GOAL_IN_LBS, WeightConversionUtils.convertKilogramsToPounds(
                    weightlossSettings.getWeightLossGoalInKg()));
            user.setAttribute(NoomUserAttribute.TARGET_WEIGHT_IN_LBS, WeightConversionUtils.convertKilogramsToPounds(
                    weightlossSettings.getTargetWeightInKg()));
            // These three values are still null when there are fewer weigh-ins than they need:
            // none for the first, fewer than two for the other two.
            user.setAttribute(NoomUserAttribute.DAYS_SINCE_WEIGH_IN, daysSinceLastWeighIn);
            user.setAttribute(NoomUserAttribute.PREVIOUS_WEIGH_IN_IN_LBS, previousWeightInLbs);
            user.setAttribute(NoomUserAttribute.DAYS_BETWEEN_WEIGH_INS, daysBetweenWeighIns);
        }
    }

    private void extractUserExperimentData(NoomUser user) {
        ExperimentDataHelper experimentDataHelper = new ExperimentDataHelper(appContext);
        ExperimentData experimentData = experimentDataHelper.getExperimentData();
        if (experimentData != null) {
            // Copying into a HashSet collapses duplicate experiment names.
            Set<String> names = new HashSet<String>(experimentData.getChosenExperimentNames());
            user.setAttribute(NoomUserAttribute.INSTALLATION_EXPERIMENT, names);
        }


        // Set whether or not experiment data exists.
        user.setAttribute(NoomUserAttribute.IN_NOOM_GROUP, NoomGroupsUtilities.inNoomGroup(appContext));
    }

    private void extractUserMetaData(NoomUser user) {
        user.setAttribute(NoomUserAttribute.LANGUAGE, LocaleUtils.getCurrentLanguage());
        user.setAttribute(NoomUserAttribute.COUNTRY, LocaleUtils.getCurrentCountry());
        user.setAttribute(NoomUserAttribute.ANDROID_CLIENT_VERSION, LocalConfigurationFlags.VERSION);

        SettingsTable settingsTable = new SettingsTable(CalorificDatabase.getInstance(appContext));
        Setting buyScreenDataSetting = settingsTable.getSetting(Setting.SettingName.BUY_SCREEN_META_DATA);
        // When the stored JSON cannot be parsed, the stack trace is printed and only the
        // buy-screen attributes are skipped; the other extractors are not affected.
        if (buyScreenDataSetting != null) {
            try {
                BuyScreenMetaData buyScreenMetaData = BuyScreenMetaData.fromJson(buyScreenDataSetting.value);
                BasicDataLoaderUtils.extractBuyScreenMetaData(buyScreenMetaData, user);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void extractUserHasLoggedMeals(NoomUser user) {
        // True only when the food entries table reports no latest entry day.
        boolean neverLoggedMeals = (new FoodEntriesTable(appContext)).getLatestFoodEntryDay() == null;
        user.setAttribute(NoomUserAttribute.NEVER_LOGGED_MEALS, neverLoggedMeals);
    }

    private List<WeighInAction> getLastTwoWeighInActions(LocalDate date) {
        // The date range has no lower bound and ends at the given date; together with limitTo(2)
        // and descending order, this yields the two most recent weigh-ins.
        return DataStore.getInstance(appContext).actions().query()
                .byType(WeighInAction.class)
                .byDateRange(null, date)
                .limitTo(2)
                .orderByDateDescending()
                .fetchAll();
    }
}
