/*
 * Configures a number picker preference for stride length. The stored value stays in meters, while
 * the dialog works in inches or centimeters. The unit is taken from UserSettings once, when
 * initializeNumberPickerPreference runs, so a later change of units shows only after it is called
 * again. The default, converter and range are set in that order, and each one refreshes the
 * summary.
 */
package com.solveren.android.exerciselogging.settings;

import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;
import com.lorbebex.common.android.unitutils.UnitResources;
import com.lorbebex.common.unitConversion.DistanceConversionUtils;

/**
 * Sets up the stride length preference: the length is kept in meters and picked in inches or
 * centimeters, as the user's units say, between 30 cm and 1.5 m.
 */
public class StrideLengthPicker {
    private final FragmentContext context;

    public StrideLengthPicker(FragmentContext context) {
        this.context = context;
    }

    public void initializeNumberPickerPreference(NumberPickerPreference preference) {
        final DistanceConversionUtils.UnitType unit = new UserSettings(context).isDisplayingImperialUnits()
                ? DistanceConversionUtils.UnitType.INCH : DistanceConversionUtils.UnitType.CENTIMETER;

        preference.setDefaultStoredValue(UserSettings.DEFAULT_STRIDE_LENGTH_IN_METERS);
        preference.setValueConverter(new NumberPickerPreference.ValueConverter() {
            @Override
            public int toDisplayedValue(float storedValue) {
                // Rounds to the nearest whole unit: 0.75 m shows as 75 cm, or as 30 in (29.53
                // rounded).
                return (int) Math.round(DistanceConversionUtils.convertFromMeters(storedValue, unit));
            }

            @Override
            public float toStoredValue(int displayedValue) {
                return (float) DistanceConversionUtils.convertToMeters(displayedValue, unit);
            }
        });
        // ceil on the minimum and floor on the maximum keep both ends inside the limits in meters:
        // 0.3 m is 11.81 in, so the range starts at 12, not 11.
        preference.setRange(
                (int) Math.ceil(DistanceConversionUtils.convertFromMeters(ActivityMonitorSettings.MINIMUM_STRIDE_LENGTH_IN_METERS, unit)),
                (int) Math.floor(DistanceConversionUtils.convertFromMeters(ActivityMonitorSettings.MAXIMUM_STRIDE_LENGTH_IN_METERS, unit)),
                UnitResources.getAbbreviatedUnitStringForUnitType(context, unit));
    }
}
