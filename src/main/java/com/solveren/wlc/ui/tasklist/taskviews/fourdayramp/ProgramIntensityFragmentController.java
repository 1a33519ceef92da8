/*
 * Binds a vertical picker to three intensity levels and to the weekly weight-loss rate in the
 * shared temporary profile. The profile holds the rate in kilograms, while the levels are defined
 * in pounds. updateUI maps the stored rate to a level and selects it, and each picker change
 * writes that level's rate back.
 */
package com.solveren.wlc.ui.tasklist.taskviews.fourdayramp;

import android.view.View;

import com.solveren.wlc.ui.common.VerticalPickerWithDividers;
import com.lorbebex.common.unitConversion.WeightConversionUtils;
import com.lorbebex.noom.setup.TemporaryProfile;
import com.lorbebex.resources.R;

public class ProgramIntensityFragmentController implements VerticalPickerWithDividers.OnPickerSelectionChangedListener {

    private final VerticalPickerWithDividers verticalPicker;

    public ProgramIntensityFragmentController(View containerView) {
        verticalPicker = (VerticalPickerWithDividers) containerView.findViewById(
                R.id.program_intensity_vertical_picker);
        initializeVerticalPicker();
    }

    private void initializeVerticalPicker() {
        verticalPicker.setOnPickerSelectedChangedListener(this);
        // Items are added in enum order, so a picker index equals the matching Intensity ordinal;
        // updateUI and onPickerSelectionChanged both depend on this.
        for (Intensity intensity : Intensity.values()) {
            verticalPicker.addItem(intensity.textResId);
        }
    }

    public void updateUI() {
        float weightLossPerWeekKg = TemporaryProfile.getInstance().weightLossPerWeekKg;
        float poundsPerWeek = WeightConversionUtils.convertKilogramsToPounds(weightLossPerWeekKg);
        // A stored rate that falls between levels selects the level at or below it.
        Intensity chosenIntesity = Intensity.getIntensityFromPoundsPerWeek(poundsPerWeek);
        verticalPicker.setSelected(chosenIntesity.ordinal());
    }

    @Override
    public void onPickerSelectionChanged(int newSelection) {
        float poundsPerWeek = Intensity.values()[newSelection].poundsPerWeek;
        TemporaryProfile.getInstance().weightLossPerWeekKg = WeightConversionUtils.convertPoundsToKilograms(
                poundsPerWeek);
    }

    private enum Intensity {
        EASY(0.5f, R.string.program_intensity_easy),
        AVERAGE(1f, R.string.program_intensity_average),
        HARD(2f, R.string.program_intensity_hard);

        private final float poundsPerWeek;
        private final int textResId;

        private Intensity(float poundsPerWeek, int textResId) {
            this.poundsPerWeek = poundsPerWeek;
            this.textResId = textResId;
        }

        public static Intensity getIntensityFromPoundsPerWeek(float poundsPerWeek) {
            // Below 1 lb a week is EASY, from 1 up to below 2 is AVERAGE, and 2 or more is HARD.
            // So 0.7 gives EASY, 1.5 gives AVERAGE and 3 gives HARD.
            return poundsPerWeek < AVERAGE.poundsPerWeek ? EASY :
                    poundsPerWeek < HARD.poundsPerWeek ? AVERAGE : HARD;
        }
    }

}
