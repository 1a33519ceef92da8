/*
 * Drives the target-weight setup page. On construction it finds the weight picker, turns on its
 * BMI indicator, computes a default target from the shared height and current weight, and writes
 * it to both TemporaryProfile and the picker. Every picker value change copies the value back into
 * the profile, and a click also does so before moving the parent activity to its next page.
 */
package com.lorbebex.noom.setup;

import android.view.View;

import com.solveren.common.android.ui.horizontalpicker.ValueWithUnitPicker;
import com.solveren.common.android.ui.horizontalpicker.WeightPicker;
import com.solveren.wlc.ui.base.MultiPageActivity;
import com.lorbebex.resources.R;

public class TargetWeightActivityController
        implements View.OnClickListener, ValueWithUnitPicker.OnValueChangedListener {

    private final MultiPageActivity parentActivity;
    private WeightPicker weightPicker;

    public TargetWeightActivityController(MultiPageActivity parentActivity, View containerView) {
        this.parentActivity = parentActivity;

        weightPicker = (WeightPicker) containerView.findViewById(R.id.setup_screen_weight_picker);
        weightPicker.showBmiIndicator();
        weightPicker.setOnClickListener(this);
        weightPicker.setOnValueChangedListener(this);

        // Runs on every construction, replacing any target already in the profile.
        float defaultTargetWeight = getTargetWeightInKg(TemporaryProfile.getInstance().weightKg);

        TemporaryProfile.getInstance().targetWeightKg = defaultTargetWeight;
        weightPicker.setCurrentValueInKg(defaultTargetWeight);
    }

    public void updateProfile() {
        TemporaryProfile tp = TemporaryProfile.getInstance();
        tp.targetWeightKg = weightPicker.getCurrentValueInKg();
    }

    @Override
    public void onClick(View view) {
        updateProfile();
        parentActivity.showNextPage();
    }

    @Override
    public void onValueChanged(float newValueInKg) {
        updateProfile();
    }

    /**
     * Height comes from the shared TemporaryProfile, not the argument. With 180 cm, 20 × 1.8² =
     * 64.8, truncated to 64; a current weight of 70 raises it to 67, and 60 lowers it to 60.
     */
    public static float getTargetWeightInKg(float currentWeightInKg) {
        // weight at BMI 20, clamped to at most 3 kg below the current weight
        float defaultTargetWeight = (int) (20.0F * (float) Math.pow(TemporaryProfile.getInstance().heightCm / 100.0, 2));

        if (defaultTargetWeight > currentWeightInKg) {
            defaultTargetWeight = currentWeightInKg;
        } else if (defaultTargetWeight < currentWeightInKg - 3) {
            defaultTargetWeight = currentWeightInKg - 3;
        }

        return defaultTargetWeight;
    }
}
