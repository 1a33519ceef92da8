/*
 * Runs the data refreshes that follow enrollment and reports to an optional listener. execute
 * starts the curriculum, groups, coaching and profile refreshes without waiting, then either
 * completes at once or, when program configuration refresh is allowed, waits for it in
 * ProgramRefreshController. That callback hides the loading dialog, sets a new goal weight in the
 * shared temporary profile, saves it, syncs to the server and completes.
 */
package com.solveren.wlc.signuphealth;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solveren.android.datastore.utils.WeighInUtils;
import com.solveren.android.foodlogging.userprofiles.UserProfileTable;
import com.solveren.common.android.AppConfiguration;
import com.solveren.wlc.coaching.data.CoachingDataAccess;
import com.solveren.wlc.curriculum.CurriculumDataRefresher;
import com.solveren.wlc.profiles.data.ProfileDataAccess;
import com.solveren.wlc.program.data.ProgramConfigurationDataRefresher;
import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;
import com.lorbebex.calorific.caloriebudget.UserProfile;
import com.lorbebex.calorific.replication.CalorificReplicationService;
import com.lorbebex.noom.communication.NoomGroupsDataRefresher;
import com.lorbebex.noom.setup.Constants;
import com.lorbebex.noom.setup.SetupUtils;
import com.lorbebex.noom.setup.TemporaryProfile;

import javax.annotation.Nullable;

public class PostEnrollmentController {
    private Context context;

    /**
     * On the program refresh path the listener gets hideLoadingDialog then onCompleted; otherwise
     * only onCompleted.
     */
    public interface Listener {
        void onCompleted();
        void onFailed();
        void hideLoadingDialog();
    }

    public PostEnrollmentController(@NonNull Context context) {
        this.context = context;
    }

    public void execute(@Nullable Listener listener) {
        CurriculumDataRefresher curriculumRefresher = new CurriculumDataRefresher(context);
        curriculumRefresher.refreshCurriculumAssignmentDataWithTimeout(true);

        // Null callbacks mean these refreshes are not waited on and their results never reach the
        // listener.
        new NoomGroupsDataRefresher(context).refreshGroupsData(null);
        new CoachingDataAccess(context).refreshUserCoachData(null);
        new ProfileDataAccess(context).refreshUserNoomProfile(null);

        if (AppConfiguration.get().allowProgramConfigurationRefresh()) {
            new ProgramConfigurationDataRefresher(context).refreshProgramConfiguration(new ProgramRefreshController(context, listener));
        } else {
            // On this path no profile update or server sync happens and hideLoadingDialog is not
            // called.
            if (listener != null) {
                listener.onCompleted();
            }
        }
    }

    static class ProgramRefreshController implements ProgramConfigurationDataRefresher.RefreshProgramConfigurationCallback {
        private Context context;
        private PostEnrollmentController.Listener listener;

        public ProgramRefreshController(@NonNull Context context, @Nullable PostEnrollmentController.Listener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void refreshed(boolean success) {
            // The success argument is not read, so the profile update runs after a failed refresh
            // too; the loading dialog closes before the save and sync.
            if (listener != null) {
                listener.hideLoadingDialog();
            }

            // The temporary profile is a shared singleton, so these writes are seen by any other
            // code that reads it.
            TemporaryProfile tempProfile = TemporaryProfile.getInstance();
            WeightlossSettings weightlossSettings = new WeightlossSettings(context);
            float goalWeightKg = SignUpController.structuredProgramWeightGoal(WeighInUtils.getLatestUserWeightOrDefault(context));
            UserProfileTable profileTable = new UserProfileTable(context);
            UserProfile latestProfile = profileTable.getLatestProfileOrDefault();
            // Lowest weight allowed as a goal: minimum BMI times height in metres squared
            float minimumAllowedWeightKg = (float) Constants.getMinBmi() *
                    (float) Math.pow(latestProfile.getHeightInCm() / 100.0, 2.0);

            tempProfile.weightKg = weightlossSettings.getStartWeight();
            // The goal is raised to the BMI floor if below it: with a minimum BMI of 20 and height
            // 170 cm the floor is 20 × 1.7² = 57.8 kg, so a goal of 55 kg becomes 57.8 kg while 65
            // kg stays.
            tempProfile.targetWeightKg = Math.max(minimumAllowedWeightKg, goalWeightKg);
            tempProfile.weightLossPerWeekKg = weightlossSettings.getWeightLossRatePerWeekInKg();
            SetupUtils.saveProfileAndWeightlossProgram(context, tempProfile);

            CalorificReplicationService.syncToServer(context);

            if (listener != null) {
                listener.onCompleted();
            }
        }
    }
}
