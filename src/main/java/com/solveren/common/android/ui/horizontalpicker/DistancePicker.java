/*
 * Provides a distance picker in inches and centimetres on top of ValueWithUnitPicker by filling in
 * its hooks: the unit list and labels, a default unit read from user settings, one tape adapter
 * per unit, and conversion between units. Both units get the same whole-number tape from minValue
 * to maxValue. Choosing a unit writes the imperial flag back to the same setting that
 * getDefaultUnit reads. The public value accessors convert through the unit currently selected, so
 * callers can read or write in either unit.
 */
package com.solveren.common.android.ui.horizontalpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.lorbebex.common.unitConversion.DistanceConversionUtils;
import com.lorbebex.common.unitConversion.DistanceConversionUtils.UnitType;
import com.lorbebex.resources.R;

import java.util.Collections;
import java.util.List;

/**
 * @class DistancePicker
 *
 * Displays a horizontal picker for inch/centimeters, as well as a button for selecting between the
 * two units. User's units preference are automatically saved.
 */
public class DistancePicker extends ValueWithUnitPicker<DistanceConversionUtils.UnitType> {
    private UserSettings userSettings;

    /**
     * Tape bounds, read each time an adapter is built; onContextAvailable starts them at 0 and
     * 1000.
     */
    private int minValue;
    private int maxValue;

    public DistancePicker(Context context) {
        super(context);
    }

    public DistancePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DistancePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DistancePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onContextAvailable() {
        userSettings = new UserSettings(context);

        minValue = 0;
        maxValue = 1000;
    }

    @Override
    protected UnitType[] getUnits() {
        return new UnitType[]{UnitType.INCH, UnitType.CENTIMETER};
    }

    @Override
    protected int getUnitLabel(UnitType unitType) {
        switch (unitType) {
            case INCH:
                return R.string.inches;
            case CENTIMETER:
                return R.string.centimeters;
            default:
                throw new IllegalArgumentException("Unknown unit type: " + unitType);
        }
    }

    @Override
    protected UnitType getDefaultUnit() {
        return userSettings.isDisplayingImperialUnits() ? UnitType.INCH : UnitType.CENTIMETER;
    }

    @Override
    protected NumberPickerAdapter createValuePickerAdapterForUnit(UnitType unitType) {
        if (unitType == UnitType.INCH || unitType == UnitType.CENTIMETER) {
            // With whole precision and fifths display, the default range 0..1000 gives 1001 items,
            // one per integer. Every value divisible by 5 becomes a labelled full tick, and
            // because 5 is odd no half ticks are drawn. A change to minValue or maxValue reaches
            // only adapters created after the change.
            return new NumberPickerAdapter(
                    context,
                    minValue,
                    maxValue,
                    NumberPickerAdapter.FractionalPrecisionMode.FractionalPrecisionModeWhole,
                    NumberPickerAdapter.FractionalDisplayMode.FractionalDisplayModeFifths
            );
        }

        throw new IllegalArgumentException("Unknown unit type: " + unitType);
    }

    @Override
    protected float convertValueBetweenUnits(float value, UnitType previousUnit, UnitType targetUnit) {
        return (float) DistanceConversionUtils.convert(value, previousUnit, targetUnit);
    }

    @Override
    protected String getFormattedCurrentValue() {
        // The cast truncates toward zero, so 12.7 is shown as 12.
        return String.valueOf((int) getCurrentValue());
    }

    @Override
    protected List<View> getAdditionalViews() {
        return Collections.emptyList();
    }

    @Override
    protected void onNewUnitPickerPosition(int position) {
        super.onNewUnitPickerPosition(position);

        // Stores the choice so that getDefaultUnit opens the next picker in the same unit.
        final boolean isDisplayingImperialUnits = getCurrentUnit() == UnitType.INCH;
        userSettings.setIsDisplayingImperialUnits(isDisplayingImperialUnits);
    }

    public float getCurrentValueInUnit(UnitType unitType) {
        final float currentValue = getCurrentValue();
        final UnitType currentUnit = getCurrentUnit();
        return (float) DistanceConversionUtils.convert(currentValue, currentUnit, unitType);
    }

    public void setCurrentValueInUnit(float value, UnitType unitType) {
        // Converts into the unit currently shown, because setCurrentValue works in that unit.
        final float converted = (float) DistanceConversionUtils.convert(value, unitType, getCurrentUnit());
        setCurrentValue(converted);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }
}
