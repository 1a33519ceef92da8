/*
 * Edits decimal values on top of an integer-only NumberPicker: each value is multiplied by
 * decimalDisplacementFactor and rounded on the way in, and divided on the way out. An optional
 * InternalDisplayedUnitsConverter sits outside that scaling, so callers pass and receive stored
 * units while the picker's integer holds displayed units. setValue, setRange and typed input all
 * go through toInternalIntegerValue. Set the decimal places and the converter before the range and
 * value, because neither change rescales integers the picker already holds.
 */
package com.lorbebex.common.android.ui.plusminusbutton;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solveren.common.utils.StringUtils;
import com.lorbebex.common.android.uiutils.CustomAttributesHelper;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

import external.com.android.internal.widget.NumberPicker;
import external.com.android.internal.widget.NumberPickerButton;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PlusMinusButton extends NumberPicker {

    public interface InternalDisplayedUnitsConverter {

        float convertToInternalUnits(float displayedValue);

        float convertToUserDisplayedUnits(float internalValue);
    }

    private static final String ATTR_NUMBER_OF_DECIMAL_PLACES = "numberOfDecimalPlaces";

    /**
     * Turns the scaled integer back into text with at most one decimal digit, e.g. 123 becomes
     * "12.3" and 120 becomes "12". Locale.US forces a '.' separator, which is what
     * Float.parseFloat in getSelectedPos accepts.
     */
    public static final NumberPicker.Formatter ONE_DECIMAL_PLACE_FORMATTER = new NumberPicker.Formatter() {
        final StringBuilder mBuilder = new StringBuilder();

        public String toString(int value) {
            double disaplyedValue = value / 10.0d;
            return new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US)).format(disaplyedValue);
        }
    };

    // Units conversion interface should be set if the internal units
    // in which value will be stored are different from the ones which
    // user sees on the screen.
    private InternalDisplayedUnitsConverter internalDisplayedUnitsConverter;
    /**
     * At 10, a displayed 12.3 is held as the integer 123; setDecimalPlaces replaces this value.
     */
    private float decimalDisplacementFactor = 10.0f;

    private TextView unitView;

    public PlusMinusButton(Context context) {
        this(context, null);
    }

    public PlusMinusButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initializeAllButtons();
        unitView = ((TextView) findViewById(R.id.unit_id));

        CustomAttributesHelper customAttributesHelper = new CustomAttributesHelper(context, attrs);
        // Must run before setRange below, because the range is scaled by the factor this sets; the
        // attribute defaults to one decimal place.
        initializeDecimalDisplacementFactor(customAttributesHelper);

        setSpeed(30);
        // No converter can be set yet at this point, so this default range is taken as displayed
        // units; call setRange again after setInternalDisplayedUnitsConverter.
        setRange(0f, 1000f);
    }

    private void initializeDecimalDisplacementFactor(CustomAttributesHelper customAttributesHelper) {
        setDecimalPlaces(customAttributesHelper.getInt(ATTR_NUMBER_OF_DECIMAL_PLACES, 1));
    }

    public void setDecimalPlaces(int numberOfDecimalPlaces) {
        setInputFilterArray(new InputFilter[0]);
        decimalDisplacementFactor = StringUtils.getDecimalDisplacement(numberOfDecimalPlaces);
        // Only 0 and 1 change the formatter; any other count keeps whatever formatter was set
        // before.
        if (numberOfDecimalPlaces == 0) {
            setFormatter(null);
        } else if (numberOfDecimalPlaces == 1) {
            setFormatter(ONE_DECIMAL_PLACE_FORMATTER);
        }
    }

    private void initializeAllButtons() {
        initializeButton(R.id.increment);
        initializeButton(R.id.decrement);
    }

    private NumberPickerButton initializeButton(int id) {
        NumberPickerButton button = (NumberPickerButton) findViewById(id);
        button.setNumberPicker(this);

        return button;
    }

    /**
     * PlusMinusButton may store data in internal units different than the ones that are displayed to the user.
     * You can use this method to provide converter which will take care of the necessary conversion on the fly.
     *
     * @param internalDisplayedUnitsConverter
     */
    public void setInternalDisplayedUnitsConverter(InternalDisplayedUnitsConverter internalDisplayedUnitsConverter) {
        this.internalDisplayedUnitsConverter = internalDisplayedUnitsConverter;
    }

    public float getValue() {
        // With factor 10, a picker integer of 123 gives 12.3 in displayed units, which the
        // converter, if set, then turns into stored units.
        float internalValue = (super.getCurrentValue()) / decimalDisplacementFactor;
        if (internalDisplayedUnitsConverter != null) {
            internalValue = internalDisplayedUnitsConverter.convertToInternalUnits(internalValue);
        }
        return internalValue;
    }

    public CharSequence getValueString() {
        // Formats the raw scaled integer, so the text is in displayed units and ignores the
        // converter.
        return formatNumber(super.getCurrentValue());
    }

    public void setValue(float value) {
        if (internalDisplayedUnitsConverter != null) {
            value = internalDisplayedUnitsConverter.convertToUserDisplayedUnits(value);
        }
        // Example with factor 10 and no converter: setValue(12.34f) stores round(123.4) = 123, so
        // getValue returns 12.3.
        super.setCurrent(toInternalIntegerValue(value));
    }

    private int toInternalIntegerValue(float value) {
        return Math.round(decimalDisplacementFactor * value);
    }

    public CharSequence getUnitText() {
        return unitView.getText();
    }

    public void setUnitText(String unitText) {
        unitView.setText(unitText);
    }

    public void setUnitText(int textId) {
        unitView.setText(textId);
    }

    @Override
    public void setRange(int start, int end) {
        // Routes integer ranges through the float version so they are scaled and converted too;
        // passing 1000 straight to super would read back as 100.0 at factor 10.
        setRange((float)start, (float)end);
    }

    public void setRange(float start, float end) {
        if (internalDisplayedUnitsConverter != null) {
            start = internalDisplayedUnitsConverter.convertToUserDisplayedUnits(start);
            end = internalDisplayedUnitsConverter.convertToUserDisplayedUnits(end);
        }
        super.setRange(toInternalIntegerValue(start), toInternalIntegerValue(end));
    }

    @Override
    protected int getSelectedPos(String str) {
        // Typed text is already in displayed units, so it is scaled but not converted; unparsable
        // text reports an assertion and falls back to position 0.
        int current = 0;
        try {
            float selectedFloat = Float.parseFloat(str);
            current = toInternalIntegerValue(selectedFloat);
        } catch (NumberFormatException e) {
            DebugUtils.assertError();
        }
        return current;
    }

}
