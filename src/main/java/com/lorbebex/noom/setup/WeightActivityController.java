/*
 * Drives the current-weight setup page. When smart defaults are on, it first replaces the
 * profile's weight with the weight for the default BMI at the profile's height. It then shows that
 * weight on the picker and copies every change back into TemporaryProfile; a click also saves the
 * value and moves the parent activity to its next page.
 */
package com.lorbebex.noom.setup;

import android.view.View;

import com.solveren.common.android.ui.horizontalpicker.ValueWithUnitPicker;
import com.solveren.common.android.ui.horizontalpicker.WeightPicker;
import com.solveren.wlc.ui.base.MultiPageActivity;
import com.lorbebex.resources.R;

public class WeightActivityController implements View.OnClickListener, ValueWithUnitPicker.OnValueChangedListener {

    private final MultiPageActivity parentActivity;
    private WeightPicker weightPicker;

    public WeightActivityController(MultiPageActivity parentActivity, View containerView) {
        this.parentActivity = parentActivity;

        TemporaryProfile tempProfile = TemporaryProfile.getInstance();
        if (tempProfile.doSmartDefaults) {
            // Weight is BMI times height in metres squared: a BMI of 22 at 170 cm gives 22 × 2.89
            // = 63.58 kg, with no truncation, unlike the target-weight default.
            float defaultWeightFromBmi = Constants.getDefaultBmi() * (float) Math.pow(tempProfile.heightCm / 100.0, 2);
            tempProfile.weightKg = defaultWeightFromBmi;
        }

        weightPicker = (WeightPicker) containerView.findViewById(R.id.setup_screen_weight_picker);
        weightPicker.setOnClickListener(this);
        weightPicker.setOnValueChangedListener(this);
        // Set after the listener is attached and after the smart default, so the picker opens on
        // the computed weight.
        weightPicker.setCurrentValueInKg(tempProfile.weightKg);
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

    public void updateProfile() {
        TemporaryProfile tp = TemporaryProfile.getInstance();
        tp.weightKg = weightPicker.getCurrentValueInKg();
    }
}
