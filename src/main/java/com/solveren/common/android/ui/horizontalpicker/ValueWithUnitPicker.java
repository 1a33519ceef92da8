/*
 * Abstract compound view that pairs a unit picker with a value picker and a text button showing
 * the formatted value. Subclasses supply the units, labels, default unit, conversion, value
 * adapter per unit, formatting and extra views, and init calls them during construction. Changing
 * the unit builds a new value adapter, converts the current value into the new unit, clamps it to
 * the new range and scrolls to it. Value-picker callbacks keep currentValue and the button text up
 * to date, and only settled changes reach the external listener.
 */
package com.solveren.common.android.ui.horizontalpicker;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A view used to pick in-unit values.
 *
 * This ViewGroup uses two {@link ValuePickerView}s.
 * The top view is used to set the unit values, while the bottom view can be used
 * to set the actual in-unit value.
 *
 * @param <TUnitType> Enum type used for units.
 */
public abstract class ValueWithUnitPicker<TUnitType> extends LinearLayout {
    /**
     * Set before any abstract hook is called, so subclasses can use it from onContextAvailable
     * onward.
     */
    protected Context context;

    private TUnitType[] units;
    private TUnitType currentUnit;
    private float currentValue;

    private TextView button;
    private ValuePickerView unitPickerView;
    private ValuePickerView valuePickerView;
    private StringPickerAdapter unitPickerAdapter;
    private NumberPickerAdapter valuePickerAdapter;

    private OnValueChangedListener onValueChangedListener;

    protected abstract void onContextAvailable();
    protected abstract TUnitType[] getUnits();
    @StringRes
    protected abstract int getUnitLabel(TUnitType unit);
    protected abstract TUnitType getDefaultUnit();
    protected abstract float convertValueBetweenUnits(float value,
                                                      TUnitType fromUnit,
                                                      TUnitType toUnit);
    protected abstract NumberPickerAdapter createValuePickerAdapterForUnit(TUnitType unit);
    protected abstract String getFormattedCurrentValue();
    protected abstract List<View> getAdditionalViews();

    public ValueWithUnitPicker (Context context) {
        super(context);
        init(context, null);
    }

    public ValueWithUnitPicker (Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ValueWithUnitPicker (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ValueWithUnitPicker (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init (Context context, AttributeSet attrs) {
        this.context = context;
        // Runs inside the superclass constructor. A subclass field assigned here must not have an
        // initializer in its declaration, because that initializer would run afterwards and
        // overwrite it.
        onContextAvailable();

        setOrientation(VERTICAL);

        // Inflate the actual layout that makes up this view
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.value_with_unit_picker_layout, this);

        button = (TextView)findViewById(R.id.picker_value_button);
        unitPickerView = (ValuePickerView)findViewById(R.id.unit_picker);
        valuePickerView = (ValuePickerView)findViewById(R.id.value_picker);

        // Extra views go just before the button, in list order, because the insertion index rises
        // with each one.
        int insertionIndex = indexOfChild(button);
        for (View additionalView : getAdditionalViews()) {
            addView(additionalView, insertionIndex++);
        }

        this.units = getUnits();

        setupUnitPicker();
        setupValuePicker();
    }

    private void setupUnitPicker() {
        // Get the data for the unit picker
        List<Integer> unitLabelList = new ArrayList<>(units.length);
        int defaultUnitPosition = 0;
        TUnitType defaultUnit = getDefaultUnit();
        for (int i = 0; i < units.length; i++) {
            unitLabelList.add(getUnitLabel(units[i]));
            // Matches by reference. If the default unit is not in the array, the picker starts at
            // position 0 while currentUnit is still set to the default.
            if (units[i] == defaultUnit) {
                defaultUnitPosition = i;
            }
        }
        currentUnit = getDefaultUnit();

        // Set up the unit picker
        unitPickerAdapter = new StringPickerAdapter(context, unitLabelList);
        unitPickerView.setAdapter(unitPickerAdapter);
        unitPickerView.scrollToPosition(defaultUnitPosition);

        unitPickerView.setOnPositionChangedListener(new ValuePickerView.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int newPosition, View child) {
                onNewUnitPickerPosition(newPosition);
            }
        });
    }

    protected void onNewUnitPickerPosition(int newUnitPosition) {
        TUnitType oldUnit = currentUnit;
        currentUnit = units[newUnitPosition];

        // Position of the current value in the old adapter. It stays null on the first unit
        // selection, when no value adapter exists yet.
        Integer currentPosition = null;
        if (valuePickerAdapter != null) {
            currentPosition = valuePickerAdapter.getPositionForValue(currentValue);
        }

        NumberPickerAdapter newAdapter = createValuePickerAdapterForUnit(currentUnit);
        // The value picker is rebuilt only when the new adapter does not equal the old one, and
        // the old position is clamped into the new list before scrolling.
        if (!newAdapter.equals(valuePickerAdapter)) {
            valuePickerAdapter = newAdapter;
            valuePickerView.init();
            valuePickerView.swapAdapter(valuePickerAdapter, false);

            // Make sure the value currently selected is within the range of the new picker
            if (currentPosition == null) {
                currentPosition = 0;
            }
            currentPosition = Math.max(0, Math.min(valuePickerAdapter.getItemCount() - 1, currentPosition));
            valuePickerView.scrollToPositionForced(currentPosition);
        }

        // Convert to the new value
        float valueInNewUnit = convertValueBetweenUnits(currentValue, oldUnit, currentUnit);

        // Make sure the value is within the boundaries of the new picker range.
        float newMaxValue = valuePickerAdapter.maxValue;
        float newMinValue = valuePickerAdapter.minValue;
        valueInNewUnit = Math.min(newMaxValue, valueInNewUnit);
        valueInNewUnit = Math.max(newMinValue, valueInNewUnit);

        // Finally, update the currentValue and scroll the picker
        setCurrentValue(valueInNewUnit);

        int positionForValue = valuePickerAdapter.getPositionForValue(valueInNewUnit);
        if (currentPosition != null) {
            // Forces a scroll to the value's position when the old position lies outside the new
            // value range.
            if (currentPosition > valuePickerAdapter.getPositionForValue(newMaxValue) ||
                    currentPosition < valuePickerAdapter.getPositionForValue(newMinValue)) {
                valuePickerView.scrollToPositionForced(positionForValue);
            }
        }
        // When there was no previous adapter, or the position is unchanged, the value and button
        // text are refreshed directly here.
        if (currentPosition == null || currentPosition == positionForValue) {
            onNewValuePickerPosition(positionForValue);
        }
    }

    protected void setCurrentValue(float newValue) {
        // Created lazily on first use, so a value can be set before any unit change has built an
        // adapter.
        if (valuePickerAdapter == null) {
            valuePickerAdapter = createValuePickerAdapterForUnit(currentUnit);
            valuePickerView.swapAdapter(valuePickerAdapter, false);
        }

        currentValue = newValue;
        int positionForValue = valuePickerAdapter.getPositionForValue(newValue);
        valuePickerView.scrollToPosition(positionForValue);
    }

    private void setupValuePicker() {
        valuePickerView.setOnPositionChangedListener(new ValuePickerView.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int newPosition, View child) {
                onNewValuePickerPosition(newPosition);
                // Only settled changes reach the external listener. The changing listener below
                // updates only the value and text while scrolling.
                if (onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged(currentValue);
                }
            }
        });

        valuePickerView.setOnPositionChangingListener(new ValuePickerView.OnPositionChangingListener() {
            @Override
            public void onPositionChanging(int newPosition, View child) {
                onNewValuePickerPosition(newPosition);
            }
        });
    }

    protected void onNewValuePickerPosition(int newPosition) {
        // Requires valuePickerAdapter to be set. The value picker's listeners are registered in
        // init, after setupUnitPicker.
        currentValue = valuePickerAdapter.getValueAt(newPosition);
        button.setText(getFormattedCurrentValue());
    }

    public TUnitType getCurrentUnit() {
        return currentUnit;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.onValueChangedListener = listener;
    }

    public interface OnValueChangedListener {
        void onValueChanged(float value);
    }
}
