/*
 * Converts between the values a PlusMinusButton stores and the values it shows. When
 * showImperialUnits is true, displayed values go through DistanceConversionUtils.convertToCm and
 * stored values come back through convertFromCm, both with UnitType.INCH. When it is false, both
 * methods return their input unchanged.
 */
package com.lorbebex.common.android.ui.plusminusbutton;

import static com.lorbebex.common.unitConversion.DistanceConversionUtils.convertFromCm;
import static com.lorbebex.common.unitConversion.DistanceConversionUtils.convertToCm;

import com.lorbebex.common.android.ui.plusminusbutton.PlusMinusButton.InternalDisplayedUnitsConverter;
import com.lorbebex.common.unitConversion.DistanceConversionUtils.UnitType;

public class CentimeterInchConverter implements InternalDisplayedUnitsConverter {

    /**
     * Fixed at construction, so switching units needs a new converter instance.
     */
    private final boolean showImperialUnits;

    public CentimeterInchConverter(boolean showImperialUnits) {
        this.showImperialUnits = showImperialUnits;
    }

    @Override
    public float convertToInternalUnits(float displayedValue) {
        return showImperialUnits ? (float) convertToCm(displayedValue, UnitType.INCH).distance : displayedValue;
    }

    @Override
    public float convertToUserDisplayedUnits(float internalValue) {
        return showImperialUnits ? (float) convertFromCm(internalValue, UnitType.INCH).distance : internalValue;
    }
}
