/*
 * Edits the target weight. The picker's maximum is capped at the current start weight, and a
 * chosen target is turned into a goal in kilograms and a duration in weeks. The static
 * adjustTargetWeight does that conversion at the current weekly loss rate.
 * ChangeInitialWeightFragment reuses it when a new start weight falls below the target.
 */
package com.lorbebex.noom.preferences;

import android.view.View;
import android.widget.TextView;

import com.solveren.common.android.ui.horizontalpicker.WeightPicker;
import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;
import com.lorbebex.calorific.replication.DelayedReplicationManager;
import com.lorbebex.common.unitConversion.WeightConversionUtils;
import com.lorbebex.resources.R;

public class ChangeTargetWeightFragment extends AbstractChangeWeightSettingFragment {

    private WeightlossSettings settings;

    @Override
    protected void postViewCreated(View view) {
        settings = new WeightlossSettings(context);
    }

    @Override
    protected void initializeInfoView(TextView infoTextView) {
        infoTextView.setText(R.string.preferences_title_target_weight);
    }

    @Override
    protected void initializeWeightPicker(WeightPicker weightPicker) {
        float startWeightInKg = settings.getStartWeight();
        // Both caps are floored, so the picker stops at or below the start weight. Example: 80.6
        // kg gives 80 kg and about 177.7 lb, which becomes 177 lb.
        int maxWeightInKg = (int)Math.floor(startWeightInKg);
        int maxWeightInPounds = (int)Math.floor(WeightConversionUtils.convertKilogramsToPounds(startWeightInKg));
        weightPicker.showBmiIndicator();
        weightPicker.setCurrentValueInKg(settings.getTargetWeightInKg());
        weightPicker.overrideMaxWeight(maxWeightInKg, maxWeightInPounds);
    }

    @Override
    protected void onWeightSelected(float newWeightInKg) {
        adjustTargetWeight(settings, newWeightInKg);
        // A delayed server sync is scheduled after the goal is saved.
        DelayedReplicationManager.scheduleDelayedSyncToServer(context);
    }

    protected static void adjustTargetWeight(WeightlossSettings weightlossSettings, float newTargetWeight) {
        float weightToLoseKgs = weightlossSettings.getStartWeight() - newTargetWeight;
        // The duration is the weight to lose divided by the weekly rate, with one week as the
        // lowest value. Example: start 90 kg, target 80 kg, rate 0.5 kg gives 20 weeks. A target
        // of 89.8 kg gives 0.4 weeks, which becomes 1.
        float programDurationInWeeks = Math.max(weightToLoseKgs / weightlossSettings.getWeightLossRatePerWeekInKg(), 1.0f);
        weightlossSettings.setWeightLossGoalInKgAndDurationInWeeks(weightToLoseKgs, programDurationInWeeks);
    }
}
