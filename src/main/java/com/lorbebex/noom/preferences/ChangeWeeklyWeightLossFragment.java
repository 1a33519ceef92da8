/*
 * Edits the weekly weight-loss rate. The picker is limited to 0–1 kg or 0–2 lb. A nonzero rate
 * recomputes the program duration from the existing goal. The rate is also written to the latest
 * user profile, which recomputes the calorie budget and schedules a sync.
 */
package com.lorbebex.noom.preferences;

import android.view.View;
import android.widget.TextView;

import com.solveren.common.android.ui.horizontalpicker.WeightPicker;
import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;
import com.lorbebex.calorific.caloriebudget.UserProfile;
import com.lorbebex.resources.R;

public class ChangeWeeklyWeightLossFragment extends AbstractChangeWeightSettingFragment {

    /**
     * Picker limits for the weekly rate: 0 to 1 in kilograms, and 0 to 2 in pounds.
     */
    private static final int minimumWeightLossKg = 0;
    private static final int minimumWeightLossLbs = 0;

    private static final int maximumWeightLossKg = 1;
    private static final int maximumWeightLossLbs = 2;

    private WeightlossSettings settings;

    @Override
    protected void postViewCreated(View view) {
        settings = new WeightlossSettings(context);
    }

    @Override
    protected void initializeInfoView(TextView infoTextView) {
        infoTextView.setText(R.string.preferences_title_weekly_loss);
    }

    @Override
    protected void initializeWeightPicker(WeightPicker weightPicker) {
        weightPicker.setCurrentValueInKg(settings.getWeightLossRatePerWeekInKg());
        weightPicker.overrideMinWeight(minimumWeightLossKg, minimumWeightLossLbs);
        weightPicker.overrideMaxWeight(maximumWeightLossKg, maximumWeightLossLbs);
    }

    @Override
    protected void onWeightSelected(float newWeightInKg) {
        float weekWeightLossKg = newWeightInKg;
        float weightToLoseKg = settings.getWeightLossGoalInKg();
        // A zero rate skips the duration update, which also avoids dividing by zero; the goal and
        // duration keep their old values.
        if (weekWeightLossKg > 0) {
            // Example: a goal of 10 kg at 0.5 kg per week gives 20 weeks. At 1 kg per week with a
            // 0.5 kg goal, it gives 0.5 weeks, which becomes 1.
            float programDurationInWeeks = Math.max(settings.getWeightLossGoalInKg() / weekWeightLossKg, 1.0f);
            settings.setWeightLossGoalInKgAndDurationInWeeks(weightToLoseKg, programDurationInWeeks);
        }

        // The profile is updated for every rate, including 0, even when the duration above was
        // left unchanged.
        UserProfile userProfile = getLatestUserProfile();
        userProfile.setWeightLossGoal(weekWeightLossKg);
        saveUserProfile(userProfile);
    }
}
