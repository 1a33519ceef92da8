/*
 * Picks a localized string resource for a distance unit type and reads it through the given
 * Context on every call, with nothing cached. The two abbreviation methods share
 * getAbbreviatedUnitStringForUnitType; getUnitString has its own switch to choose between singular
 * and plural full names.
 */
package com.lorbebex.common.android.unitutils;

import android.content.Context;

import com.lorbebex.common.unitConversion.DistanceConversionUtils;
import com.lorbebex.common.unitConversion.DistanceConversionUtils.DistanceWithUnit;
import com.lorbebex.common.unitConversion.DistanceConversionUtils.UnitType;
import com.lorbebex.resources.R;

/**
 * The localized names of distance units.
 */
public class UnitResources {

    /**
     * Only kilometres or miles come out of this: the imperial flag picks MILE, otherwise
     * KILOMETER.
     */
    public static String getAbbreviatedKmOrMiString(Context context, boolean useImperialUnits) {
        return getAbbreviatedUnitStringForUnitType(context, useImperialUnits ? UnitType.MILE : UnitType.KILOMETER);
    }

    public static String getAbbreviatedUnitStringForUnitType(Context context, DistanceConversionUtils.UnitType unitType) {
        final int resId;
        // Switching on a null unit type throws NullPointerException.
        switch (unitType) {
            case CENTIMETER:
                resId = R.string.abbreviated_distance_cm;
                break;
            case INCH:
                resId = R.string.abbreviated_distance_in;
                break;
            case FEET:
                resId = R.string.abbreviated_distance_ft;
                break;
            case YARD:
                resId = R.string.abbreviated_distance_yd;
                break;
            case KILOMETER:
                resId = R.string.abbreviated_distance_km;
                break;
            case MILE:
                resId = R.string.abbreviated_distance_mi;
                break;
            // METER and any unit type not listed above get the metre abbreviation.
            default:
                resId = R.string.abbreviated_distance_m;
                break;
        }
        return context.getString(resId);
    }

    /**
     * For example "1.25 km" or "350 ft".
     */
    public static String getDistanceWithAbbreviatedUnitString(Context context, DistanceWithUnit distanceWithUnit) {
        // The number text comes from DistanceWithUnit unchanged, so rounding and decimal places
        // are set there; one space separates it from the unit.
        return distanceWithUnit.getDistanceString() + " "
                + getAbbreviatedUnitStringForUnitType(context, distanceWithUnit.getUnitType());
    }

    /**
     * The full unit name, singular for exactly one and plural otherwise, for example "mile" or
     * "kilometers".
     */
    public static String getUnitString(Context context, DistanceWithUnit distanceWithUnit) {
        // Exact floating-point comparison: 1.0 gives the singular, while 0, 0.999 or 1.01 all give
        // the plural, for example "kilometers".
        boolean singular = distanceWithUnit.distance == 1.0;
        final int resId;
        switch (distanceWithUnit.getUnitType()) {
            case CENTIMETER:
                resId = singular ? R.string.distance_unit_centimeter : R.string.centimeters;
                break;
            case INCH:
                resId = singular ? R.string.distance_unit_inch : R.string.inches;
                break;
            case FEET:
                resId = singular ? R.string.distance_unit_foot : R.string.distance_unit_feet;
                break;
            case YARD:
                resId = singular ? R.string.distance_unit_yard : R.string.distance_unit_yards;
                break;
            case KILOMETER:
                resId = singular ? R.string.distance_unit_kilometer : R.string.distance_unit_kilometers;
                break;
            case MILE:
                resId = singular ? R.string.distance_unit_mile : R.string.distance_unit_miles;
                break;
            // METER and any unlisted unit type use the metre names.
            default:
                resId = singular ? R.string.distance_unit_meter : R.string.distance_unit_meters;
                break;
        }
        return context.getString(resId);
    }
}
