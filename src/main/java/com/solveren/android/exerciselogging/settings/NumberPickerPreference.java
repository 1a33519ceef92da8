/*
 * Stores a float while the user picks a whole number. The converter maps the stored value to the
 * displayed number when the dialog opens, and maps the picked number back when it closes. The
 * range, converter and default setters each refresh the summary. Each dialog builds a new picker
 * from the persisted value, and closing it persists the pick only on a positive result that the
 * change listener accepts.
 */
package com.solveren.android.exerciselogging.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

/**
 * A preference whose value, a float, is picked as a whole number in a dialog. The number shown
 * and the value stored may be in different units; a converter maps one to the other.
 */
public class NumberPickerPreference extends DialogPreference {

    /**
     * Maps the stored value to the number picked and back.
     */
    public interface ValueConverter {
        int toDisplayedValue(float storedValue);

        float toStoredValue(int displayedValue);
    }

    private static final ValueConverter IDENTITY = new ValueConverter() {
        @Override
        public int toDisplayedValue(float storedValue) {
            // Rounds to the nearest whole number, so a stored 2.5 shows as 3.
            return Math.round(storedValue);
        }

        @Override
        public float toStoredValue(int displayedValue) {
            return displayedValue;
        }
    };

    private int minValue = 0;
    private int maxValue = 100;
    private String unitLabel = "";
    private float defaultStoredValue;
    private ValueConverter converter = IDENTITY;
    private NumberPicker numberPicker;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The smallest and largest number the user can pick, and the unit shown after it.
     */
    public void setRange(int minValue, int maxValue, String unitLabel) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.unitLabel = unitLabel;
        updateSummary();
    }

    public void setValueConverter(ValueConverter converter) {
        this.converter = converter;
        updateSummary();
    }

    public void setDefaultStoredValue(float defaultStoredValue) {
        this.defaultStoredValue = defaultStoredValue;
        updateSummary();
    }

    private float getStoredValue() {
        return getPersistedFloat(defaultStoredValue);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Runs from the superclass constructor, before any setter can run, so the fallback used
        // when the attribute has no value is still 0 at that point.
        return a.getFloat(index, defaultStoredValue);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // A value already persisted is kept here and read later through getStoredValue.
        if (!restorePersistedValue && defaultValue != null) {
            persistFloat((Float) defaultValue);
        }
    }

    @Override
    protected View onCreateDialogView() {
        numberPicker = new NumberPicker(getContext());
        numberPicker.setMinValue(minValue);
        numberPicker.setMaxValue(maxValue);
        numberPicker.setWrapSelectorWheel(false);
        int displayedValue = converter.toDisplayedValue(getStoredValue());
        // Clamps the start value into range; with a range of 30 to 150, a stored value that
        // converts to 200 opens at 150.
        numberPicker.setValue(Math.max(minValue, Math.min(maxValue, displayedValue)));
        return numberPicker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult && numberPicker != null) {
            // Clearing focus commits any number typed into the picker's text field, so getValue
            // includes it.
            numberPicker.clearFocus();
            float storedValue = converter.toStoredValue(numberPicker.getValue());
            // A listener that returns false vetoes the change: nothing is persisted and the
            // summary stays as it was.
            if (callChangeListener(storedValue)) {
                persistFloat(storedValue);
                updateSummary();
            }
        }
        // Cleared on every close, positive or not.
        numberPicker = null;
    }

    private void updateSummary() {
        // Gives, for example, "75 cm"; an empty unit label leaves a trailing space.
        setSummary(converter.toDisplayedValue(getStoredValue()) + " " + unitLabel);
    }
}
