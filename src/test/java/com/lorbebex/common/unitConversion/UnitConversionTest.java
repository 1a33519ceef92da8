/*
 * Checks the conversion helpers with worked numbers. Distance is tested through centimeters and
 * meters, including the choice between small and large units. Weight is tested in kilograms,
 * pounds and stones, along with the calorie value of a pound. Pace is derived from speed, with its
 * rounding and the null or invalid results for speeds that are too low.
 */
package com.lorbebex.common.unitConversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.lorbebex.common.unitConversion.DistanceConversionUtils.DistanceWithUnit;
import com.lorbebex.common.unitConversion.SpeedConversionUtils.Pace;
import com.lorbebex.common.unitConversion.WeightConversionUtils.UnitType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitConversionTest {

    @Test
    public void distancesRoundTripThroughCentimetersAndMeters() {
        DistanceWithUnit cm = DistanceConversionUtils.convertToCm(1, DistanceConversionUtils.UnitType.MILE);
        // One mile is 1609.344 m, which is 160934.4 cm, and converting back gives 1 mile.
        assertEquals(160934.4, cm.distance, 1e-6);
        assertEquals(1.0, DistanceConversionUtils.convertFromCm(cm.distance, DistanceConversionUtils.UnitType.MILE).distance, 1e-9);
        // 5000 m with the imperial flag false gives 5 km.
        assertEquals(5.0, DistanceConversionUtils.convertToMiOrKm(5000f, false), 1e-5);
    }

    @Test
    public void userFriendlyDistanceSwitchesToTheLargeUnitAtOneUnit() {
        // 800 m is about 874.9 yd, shown as "875". Being under a mile, it stays in yards.
        DistanceWithUnit yards = DistanceConversionUtils.convertToUserFriendlyUnits(800, true);
        assertEquals(DistanceConversionUtils.UnitType.YARD, yards.getUnitType());
        assertEquals("875", yards.getDistanceString());
        // 12000 m is about 7.456 miles. The expected 7.5 shows the large unit is rounded to a
        // tenth.
        DistanceWithUnit miles = DistanceConversionUtils.convertToUserFriendlyUnits(12000, true);
        assertEquals(DistanceConversionUtils.UnitType.MILE, miles.getUnitType());
        assertEquals(7.5, miles.distance, 1e-9);
        // Exactly 1000 m already switches to kilometers, so the switch happens at one unit, not
        // above it.
        assertEquals(DistanceConversionUtils.UnitType.KILOMETER, DistanceConversionUtils.convertToUserFriendlyUnits(1000, false).getUnitType());
    }

    @Test
    public void weightsRoundTripAndStonesFormatAsStonesAndPounds() {
        Context context = RuntimeEnvironment.getApplication();
        // Converting 80 kg to stones and back, and to pounds and back, returns 80 kg within 1e-4.
        assertEquals(80f, WeightConversionUtils.convertToKg(WeightConversionUtils.convertFromKg(80f, UnitType.STONES).getWeight(), UnitType.STONES).getWeight(), 1e-4f);
        assertEquals(80f, WeightConversionUtils.convertToKg(WeightConversionUtils.convertFromKg(80f, UnitType.POUNDS).getWeight(), UnitType.POUNDS).getWeight(), 1e-4f);
        // 161 lbs = 11 st 7 lbs
        float stones = WeightConversionUtils.convertFromKg(WeightConversionUtils.convertPoundsToKilograms(161f), UnitType.STONES).getWeight();
        // The stones value prints as whole stones, then the remaining pounds, each followed by its
        // unit string.
        String formatted = new WeightConversionUtils.WeightWithUnit(stones, UnitType.STONES).getFormattedAsValueAndUnit(context);
        assertEquals("11 " + context.getString(com.lorbebex.resources.R.string.unit_stones) + " 7 "
                + context.getString(com.lorbebex.resources.R.string.abbreviated_weight_lbs), formatted);
        // With the flag true, the entry at index 1 of the unit list is the pounds label, and
        // parsing it back gives POUNDS.
        assertEquals(UnitType.POUNDS, UnitType.unitTypeFromString(context, UnitType.getWeightUnitStrings(context, true).get(1).toString()));
        // With the flag false the list has two entries.
        assertEquals(2, UnitType.getWeightUnitStrings(context, false).size());
        // One pound of body weight converts to 3500 calories.
        assertEquals(3500f, UnitConversionUtils.convertKgToCalories(WeightConversionUtils.convertPoundsToKilograms(1f)), 0.01f);
    }

    @Test
    public void paceFromSpeed() {
        // 12 km/h is 5 minutes per kilometer, exactly 5:00.
        Pace perKm = SpeedConversionUtils.convertSpeedInKmHToPace(12, false, false);
        assertEquals(5, perKm.minutes);
        assertEquals(0, perKm.seconds);
        // 10 km/h is 6.2137 mph: 9:39 per mile, 9:40 rounded to ten seconds
        Pace perMile = SpeedConversionUtils.convertSpeedInKmHToPace(10, true, false);
        assertEquals(9, perMile.minutes);
        assertEquals(39, perMile.seconds);
        assertEquals(40, SpeedConversionUtils.convertSpeedInKmHToPace(10, true, true).seconds);
        // 9:39 is 579 s, which is 579000 ms.
        assertEquals(579000L, perMile.getPaceTimeInMillisecs());
        // A speed of zero or NaN gives no pace at all, only null.
        assertNull(SpeedConversionUtils.convertSpeedInKmHToPace(0, false, false));
        assertNull(SpeedConversionUtils.convertSpeedInKmHToPace(Double.NaN, false, false));
        // 0.5 km/h would be 120 minutes per kilometer, and the pace comes back but marked invalid.
        assertFalse(SpeedConversionUtils.convertSpeedInKmHToPace(0.5, false, false).isValid());
    }
}
