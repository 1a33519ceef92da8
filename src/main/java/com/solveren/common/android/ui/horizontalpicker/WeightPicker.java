/*
 * Weight version of the unit picker. Its units are pounds and kilograms, plus stones when the
 * localization helper reports an English speaker. The default unit comes from the stored user
 * settings, and each unit chosen is written back there. Value ranges come from kilogram and pound
 * bounds, and stones use the pound bounds with whole steps shown in fourteenths. An optional seek
 * bar shows where the current weight's BMI falls between two fixed limits, and it is refreshed on
 * each value change once shown.
 */
package com.solveren.common.android.ui.horizontalpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.lorbebex.common.android.utils.NoomLocalizationUtils;
import com.lorbebex.common.unitConversion.WeightConversionUtils;
import com.lorbebex.noom.setup.Constants;
import com.lorbebex.noom.setup.TemporaryProfile;
import com.lorbebex.resources.R;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class WeightPicker extends ValueWithUnitPicker<WeightConversionUtils.UnitType> {
    /**
     * The BMI range mapped onto the seek bar's 0 to 100 progress.
     */
    private static final double MIN_BMI = 11.5d;
    private static final double MAX_BMI = 31.5d;

    private UserSettings userSettings;
    /**
     * Set in onContextAvailable and so declared without initializers. The override methods below
     * can replace them.
     */
    private Integer minWeightInKg;
    private Integer maxWeightInKg;
    private Integer minWeightInLbs;
    private Integer maxWeightInLbs;

    private SeekBar bmiIndicator;

    public WeightPicker(Context context) {
        super(context);
    }

    public WeightPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeightPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WeightPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onContextAvailable() {
        userSettings = new UserSettings(context);
        minWeightInKg = Constants.getMinWeightKg();
        maxWeightInKg = Constants.getMaxWeightKg();
        minWeightInLbs = Constants.getMinWeightLbs();
        maxWeightInLbs = Constants.getMaxWeightLbs();
    }

    @Override
    protected WeightConversionUtils.UnitType[] getUnits() {
        // Pounds always come first, so position 0 is pounds whenever the default unit is missing
        // from the list.
        return NoomLocalizationUtils.isEnglishSpeaker() ?
                new WeightConversionUtils.UnitType[]{WeightConversionUtils.UnitType.POUNDS, WeightConversionUtils.UnitType.KILOGRAMS,
                        WeightConversionUtils.UnitType.STONES} :
                new WeightConversionUtils.UnitType[]{WeightConversionUtils.UnitType.POUNDS, WeightConversionUtils.UnitType.KILOGRAMS};
    }

    @Override
    protected int getUnitLabel(WeightConversionUtils.UnitType unit) {
        final int res;

        switch (unit) {
            case KILOGRAMS:
                res = R.string.unit_kilograms;
                break;
            case POUNDS:
                res = R.string.unit_pounds;
                break;
            case STONES:
                res = R.string.unit_stones;
                break;
            default:
                throw new IllegalArgumentException("Unknown unit type: " + unit.name());
        }

        return res;
    }

    @Override
    protected WeightConversionUtils.UnitType getDefaultUnit() {
        return userSettings.weightUnit();
    }

    @Override
    protected NumberPickerAdapter createValuePickerAdapterForUnit(WeightConversionUtils.UnitType unit) {
        int minWeightInUnit = minWeightForWeightUnit(unit);
        int maxWeightInUnit = maxWeightForWeightUnit(unit);
        NumberPickerAdapter.FractionalPrecisionMode fractionalPrecisionMode = NumberPickerAdapter.FractionalPrecisionMode.FractionalPrecisionModeTenths;
        NumberPickerAdapter.FractionalDisplayMode fractionalDisplayMode = NumberPickerAdapter.FractionalDisplayMode.FractionalDisplayModeTenths;

        // Stones use whole steps shown as fourteenths, while other units use tenths.
        if (unit == WeightConversionUtils.UnitType.STONES) {
            fractionalPrecisionMode = NumberPickerAdapter.FractionalPrecisionMode.FractionalPrecisionModeWhole;
            fractionalDisplayMode = NumberPickerAdapter.FractionalDisplayMode.FractionalDisplayModeFourteenths;
        }

        return new NumberPickerAdapter(context, minWeightInUnit, maxWeightInUnit,
                fractionalPrecisionMode, fractionalDisplayMode);
    }

    private int minWeightForWeightUnit(WeightConversionUtils.UnitType unit) {
        // Any unit other than kilograms, stones included, uses the pound bounds.
        return unit == WeightConversionUtils.UnitType.KILOGRAMS ? minWeightInKg : minWeightInLbs;
    }

    private int maxWeightForWeightUnit(WeightConversionUtils.UnitType unit) {
        return unit == WeightConversionUtils.UnitType.KILOGRAMS ? maxWeightInKg : maxWeightInLbs;
    }

    @Override
    protected float convertValueBetweenUnits(float value, WeightConversionUtils.UnitType fromUnit,
                                             WeightConversionUtils.UnitType toUnit) {
        float inKg = WeightConversionUtils.convertToKg(value, fromUnit).getWeight();
        return WeightConversionUtils.convertFromKg(inKg, toUnit).getWeight();
    }

    @Override
    protected String getFormattedCurrentValue() {
        // Units other than stones show the plain float, for example 68.5 becomes "68.5".
        String buttonString = String.valueOf(getCurrentValue());
        if (getCurrentUnit() == WeightConversionUtils.UnitType.STONES) {
            final WeightConversionUtils.WeightWithUnit weightWithUnit =
                    new WeightConversionUtils.WeightWithUnit(getCurrentValue(), WeightConversionUtils.UnitType.STONES);
            buttonString = weightWithUnit.getFormattedAsValueAndUnit(context);
        }
        return buttonString;
    }

    @Override
    protected List<View> getAdditionalViews() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bmiAdditionalView = inflater.inflate(R.layout.bmi_indicator_layout, this, false);
        return Collections.singletonList(bmiAdditionalView);
    }

    public float getCurrentValueInKg() {
        return WeightConversionUtils.convertToKg(getCurrentValue(), getCurrentUnit()).getWeight();
    }

    public void setCurrentValueInKg(float valueInKg) {
        float valueInCurrentUnit = WeightConversionUtils.convertFromKg(valueInKg, getCurrentUnit()).getWeight();
        setCurrentValue(valueInCurrentUnit);
    }

    public void showBmiIndicator() {
        this.bmiIndicator = (SeekBar) findViewById(R.id.bmi_image);
        // Disabled so it works only as a display and cannot be dragged. Until this is called,
        // updateBmi does nothing.
        this.bmiIndicator.setEnabled(false);

        findViewById(R.id.bmi_image_wrapper).setVisibility(VISIBLE);
    }

    public void overrideMinWeight(int minWeightInKg, int minWeightInLbs) {
        // Takes effect the next time a value adapter is built for a unit.
        this.minWeightInKg = minWeightInKg;
        this.minWeightInLbs = minWeightInLbs;
    }

    public void overrideMaxWeight(int maxWeightInKg, int maxWeightInLbs) {
        this.maxWeightInKg = maxWeightInKg;
        this.maxWeightInLbs = maxWeightInLbs;
    }

    private void updateBmi(float currentValueInKg) {
        if (bmiIndicator == null) {
            return;
        }

        TemporaryProfile profile = TemporaryProfile.getInstance();
        // With a height giving a BMI of 21.5, (21.5 - 11.5) / 20 = 0.5, which becomes progress 50.
        // Results are capped at 100.
        double currentWeightBMI = (WeightConversionUtils.calculateBMI(currentValueInKg, profile.heightCm) - MIN_BMI)
                / (MAX_BMI - MIN_BMI);
        bmiIndicator.setProgress(Math.min((int)Math.round(currentWeightBMI * 100.0), 100));
    }

    @Override
    protected void onNewUnitPickerPosition(int newUnitPosition) {
        super.onNewUnitPickerPosition(newUnitPosition);
        // Stored so that getDefaultUnit returns the last chosen unit next time.
        userSettings.setWeightUnit(getCurrentUnit());
    }

    @Override
    protected void onNewValuePickerPosition(int newPosition) {
        super.onNewValuePickerPosition(newPosition);
        // Runs after super has updated the current value, so the BMI matches the new position.
        updateBmi(getCurrentValueInKg());
    }
}
