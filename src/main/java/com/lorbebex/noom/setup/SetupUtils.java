/*
 * Turns the answers collected in TemporaryProfile into stored data. saveTemporaryProfile builds a
 * UserProfile, sets its calorie budget for today and writes it to the profile table.
 * saveProfileAndWeightlossProgram does that first, then records today's weigh-in, sets the loss
 * goal and duration, starts and uploads the program, and marks the temporary profile finished.
 * isSetupComplete reports completion through the weight-loss settings' in-progress flag.
 */
package com.lorbebex.noom.setup;

import android.content.Context;

import com.solveren.android.datastore.DataStore;
import com.solveren.android.foodlogging.userprofiles.CalorieBudgetUpdater;
import com.solveren.android.foodlogging.userprofiles.UserProfileTable;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;
import com.lorbebex.CardioTrainer.weightloss.upload.WeighlossProgramDataUploader;
import com.lorbebex.calorific.caloriebudget.UserProfile;
import com.lorbebex.noom.UserDataAccessForNoom;

import java.util.Calendar;

import org.threeten.bp.LocalDate;

public class SetupUtils {

    public static void saveProfileAndWeightlossProgram(Context appContext, TemporaryProfile tp) {
        saveTemporaryProfile(appContext, tp);

        float totalWeightLossInKg = tp.weightKg - tp.targetWeightKg;
        // Weeks are the total loss divided by the weekly rate, rounded, with a floor of one: 90 kg
        // to 80 kg at 0.5 kg per week gives 20 weeks, and a target at or above the current weight
        // gives 1.
        int weightlossProgramDuration = Math.max(Math.round(totalWeightLossInKg / tp.weightLossPerWeekKg), 1);

        WeighInAction weighInAction = new WeighInAction(LocalDate.now(), tp.weightKg);
        weighInAction.setLoggedInSignupFlow(true);
        DataStore.getInstance(appContext).actions().store(weighInAction);

        UserDataAccessForNoom userDataAccess = new UserDataAccessForNoom(appContext);
        userDataAccess.setWeightLossGoalInKgAndDurationInWeeks(totalWeightLossInKg,
                weightlossProgramDuration);

        userDataAccess.startWeightLossProgram(tp.weightKg);

        WeighlossProgramDataUploader.uploadWeightlossProgram(appContext);

        // Set only after every storing and upload step above has returned.
        tp.isFinished = true;
    }

    public static void saveTemporaryProfile(Context appContext, TemporaryProfile tp) {
        UserProfile profile = new UserProfile(
                Calendar.getInstance(),
                tp.gender,
                tp.heightCm,
                tp.weightKg,
                tp.age,
                UserProfile.ActivityLevel.MODERATELY_ACTIVE,
                tp.weightLossPerWeekKg,
                1800,
                0,
                UserProfile.ChangeReason.PROFILE_CHANGE);

        // The budget is set on the profile before the profile is written, so the saved row
        // includes it.
        CalorieBudgetUpdater.setProfileCalorieBudgetForDay(appContext, profile, Calendar.getInstance());

        UserProfileTable userProfileTable = new UserProfileTable(appContext);
        userProfileTable.saveProfileToDatabase(profile);
    }


    public static boolean isSetupComplete(Context appContext) {
        WeightlossSettings weightlossSettings = new WeightlossSettings(appContext);
        return weightlossSettings.isWeightLossProgramInProgress();
    }
}
