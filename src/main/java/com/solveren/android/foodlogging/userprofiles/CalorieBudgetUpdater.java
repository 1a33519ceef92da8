package com.solveren.android.foodlogging.userprofiles;

import android.content.Context;

import com.solveren.android.datastore.utils.WeighInUtils;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.exercise.ExerciseInfo;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.SqlDateUtils;
import com.lorbebex.calorific.caloriebudget.DailyCalorieBurnCalculator;
import com.lorbebex.calorific.caloriebudget.UserProfile;

import java.util.Calendar;
import java.util.List;

import org.threeten.bp.LocalDate;

public class CalorieBudgetUpdater {

  /**
   * The check is strictly greater than, so a change of exactly 10 calories is not saved.
   */
  private static final int MINIMUM_CALORIE_BUDGET_DIFFERENCE_FOR_UPDATE = 10;

  private Context appContext;

  public CalorieBudgetUpdater(Context appContext) {
    this.appContext = appContext;
  }


  /**
   * Updates the daily calorie budget for <code>day</code> in the user profile database table,
   * if the budget adjusted for that day's exercise differs by more than
   * MINIMUM_CALORIE_BUDGET_DIFFERENCE_FOR_UPDATE and the day is not in the future.
   * 
   * @param day The day on which and due to whose exercises we update
   * @return The updated user profile, or <code>null</code> if user has no profile.
   */
  public UserProfile updateCalorieBudget(Calendar day) {
    UserProfileTable profileTable = new UserProfileTable(appContext);

    // This profile may come from an earlier day, and its stored budget is the baseline the new
    // value is compared to.
    UserProfile profile = profileTable.getProfileForDayOrFirstPrior(day);
    if (profile == null) {
      return null;
    }
    final int oldCalorieBudget = profile.getCalorieBudget();
    int newCalorieBudget = getCalorieBudgetForDateAndProfile(profile, day);
    int absoluteDifference = Math.abs(newCalorieBudget - oldCalorieBudget);

    // Future days are never written.
    if (absoluteDifference > MINIMUM_CALORIE_BUDGET_DIFFERENCE_FOR_UPDATE
        && !day.after(Calendar.getInstance())) {
      profile.setUuid(null);
      // The timestamp only moves forward to day, never back.
      if (day.after(profile.getTimestamp())) {
        profile.setTimestamp(day.getTime());
      }
      profile.setCalorieBudget(newCalorieBudget);
      profile.setChangeReason(UserProfile.ChangeReason.PROFILE_CHANGE);
      profileTable.saveProfileToDatabase(profile);
    }
    // The profile is returned whether or not it was saved. If it was not saved, its budget is
    // unchanged.
    return profile;
  }

  public int getCalorieBudgetForDateAndProfile(UserProfile profile, Calendar day) {
    List<ExerciseInfo> exercisesToday = ExerciseHistoryManagerCache
        .getCachedExerciseHistoryManager(appContext).getExercisesForDate(day);
    // Exercise calories are summed first and truncated to int only once, when passed to the
    // calculator.
    double caloriesBurntFromExerciseOnDay = 0;
    for (ExerciseInfo exerciseInfo : exercisesToday) {
      caloriesBurntFromExerciseOnDay += exerciseInfo.getCalories();
    }
    // The weight used is the latest one as of day, or a default if there is none.
    float weightOnDate = WeighInUtils.getLatestUserWeightOrDefault(appContext,
        DateUtils.getLocalDateFromCalendar(day));

    return DailyCalorieBurnCalculator.getCalorieBudgetAdjustedForExercise(profile,
        weightOnDate, (int)caloriesBurntFromExerciseOnDay);
  }

  /**
   * Creates a new calorie budget record for today based on the latest user profile, if it does not exist.
   */
  public void maybeCreateTodaysCalorieBudget() {
    UserProfileTable userProfileTable = new UserProfileTable(appContext);
    UserProfile latestProfile = userProfileTable.getLatestProfile();
    if (latestProfile == null) {
      return;
    }

    final Calendar today = Calendar.getInstance();
    // Only the latest profile is checked. If it is not from today, updateCalorieBudget may still
    // save nothing when the change is 10 calories or less.
    boolean isTodaysBudgetRecordExists = SqlDateUtils.timestampsAreOnTheSameDay(today,
        latestProfile.getTimestamp());
    if (!isTodaysBudgetRecordExists) {
      updateCalorieBudget(today);
    }
  }

  public static void setProfileCalorieBudgetForDay(Context appContext, UserProfile profile, Calendar day) {
    CalorieBudgetUpdater budgetUpdater = new CalorieBudgetUpdater(appContext);
    int currentBudget = budgetUpdater.getCalorieBudgetForDateAndProfile(profile, day);
    profile.setCalorieBudget(currentBudget);
  }

  public static void update(Context context) {
    // The day is taken from the system default time zone.
    update(context, LocalDate.now());
  }

  public static void update(Context context, LocalDate date) {
    final Calendar dateTime = DateUtils.getCalendarFromLocalDate(date);
    new CalorieBudgetUpdater(context).updateCalorieBudget(dateTime);
  }
}
