/*
 * Wraps WeightlossSettings and, when a goal and duration change while a program is running, turns
 * them into a new saved user profile carrying a weekly loss target. The profile is timestamped,
 * given a calorie budget for that moment, stored, and then a delayed server sync is scheduled.
 */
package com.lorbebex.noom;

import android.content.Context;

import com.solveren.android.foodlogging.userprofiles.CalorieBudgetUpdater;
import com.solveren.android.foodlogging.userprofiles.UserProfileTable;
import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;
import com.lorbebex.calorific.caloriebudget.UserProfile;
import com.lorbebex.calorific.replication.CalorificReplicationService;

import java.util.Calendar;

public class UserDataAccessForNoom {

    private final Context appContext;
    private final WeightlossSettings weightlossSettings;

    public UserDataAccessForNoom(Context appContext) {
        this.appContext = appContext;
        this.weightlossSettings = new WeightlossSettings(appContext);
    }

    public void startWeightLossProgram(float weight) {
        weightlossSettings.startWeightLossProgram(weight);
    }

    public void setWeightLossGoalInKgAndDurationInWeeks(float weightLossGoal, float programDurationInWeeks) {
        // The settings are saved whatever happens next; a profile is only written while a program
        // is in progress and the duration is positive.
        weightlossSettings.setWeightLossGoalInKgAndDurationInWeeks(weightLossGoal, programDurationInWeeks);

        if (weightlossSettings.isWeightLossProgramInProgress()) {
            UserProfileTable userProfileTable = new UserProfileTable(appContext);
            // The new profile starts from the latest stored profile, or a default one when none
            // exists.
            UserProfile newProfile = createProfileFromLatestOrDefault(userProfileTable);

            newProfile.setChangeReason(UserProfile.ChangeReason.PROFILE_CHANGE);

            if (maybeSetWeeklyWeightLossGoal(newProfile, weightLossGoal, programDurationInWeeks)) {
                saveUserProfile(userProfileTable, newProfile, Calendar.getInstance());
            }
        }
    }

    public WeightlossSettings getWeightlossSettings() {
        return weightlossSettings;
    }

    private UserProfile createProfileFromLatestOrDefault(UserProfileTable userProfileTable) {
        final UserProfile latestProfile = userProfileTable.getLatestProfileOrDefault();
        return new UserProfile(latestProfile);
    }

    /**
     * Calculates weekly target weight loss (based on full program duration) and sets it on the profile.
     *
     * @return whether the goal was set
     */
    private boolean maybeSetWeeklyWeightLossGoal(UserProfile newProfile, float weightLossInKg, float programLength) {
        boolean result = false;
        if (programLength > 0) {
            // The goal is spread over the whole program, e.g. 6 kg over 12 weeks gives 0.5 kg per
            // week; a zero or negative length sets nothing and returns false, so no profile is
            // saved.
            final float weeklyWeightLossInKg = weightLossInKg / programLength;
            newProfile.setWeightLossGoal(weeklyWeightLossInKg);
            result = true;
        }
        return result;
    }

    private void saveUserProfile(UserProfileTable userProfileTable, UserProfile newProfile, Calendar currentTimestamp) {
        newProfile.setUuid(null);
        // The timestamp is set before the calorie budget is computed for that same moment, and the
        // sync is scheduled only after the database write.
        newProfile.setTimestamp(currentTimestamp.getTime());
        CalorieBudgetUpdater.setProfileCalorieBudgetForDay(appContext, newProfile, currentTimestamp);
        userProfileTable.saveProfileToDatabase(newProfile);
        CalorificReplicationService.scheduleDelayedSyncToServer(appContext);
    }
}
