/*
 * Returns the calorie budget for a day from the profile table. When there is no profile on or
 * before that day, it uses the default profile's budget.
 */
package com.solveren.android.foodlogging.userprofiles;

import android.content.Context;

import com.solveren.common.utils.DateUtils;
import com.lorbebex.calorific.caloriebudget.UserProfile;

import java.util.Calendar;

public class CalorieBudgetUtils {

  public static int getCalorieBudgetForToday(Context appContext) {
    return getCalorieBudgetForDate(appContext, Calendar.getInstance());
  }

  public static int getCalorieBudgetForDate(Context appContext, Calendar date) {
    int calorieBudget;
    UserProfileTable profileTable = new UserProfileTable(appContext);
    UserProfile profile = profileTable.getProfileForDayOrFirstPrior(date);
    if (profile == null) {
      calorieBudget = UserProfile.DEFAULT_PROFILE.getCalorieBudget();
    } else if (!DateUtils.isSameDay(date, profile.getTimestamp())) {
      // The profile is from an earlier day, so the budget is recomputed; the old budget is kept
      // when the change is 10 or less or the date is in the future. For example, 1800 stored and
      // 1805 computed returns 1800.
      profile = new CalorieBudgetUpdater(appContext).updateCalorieBudget(date);
      calorieBudget = profile.getCalorieBudget();
    } else {
      calorieBudget = profile.getCalorieBudget();
    }
    return calorieBudget;
  }

}
