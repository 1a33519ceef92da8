package com.lorbebex.common.unitConversion;

import java.util.Locale;

/**
 * Conversions between distance units. Each unit knows its length in meters, and every conversion
 * goes through meters.
 */
public class DistanceConversionUtils {

    public enum UnitType {
        CENTIMETER(0.01),
        INCH(0.0254),
        FEET(0.3048),
        YARD(0.9144),
        METER(1.0),
        KILOMETER(1000.0),
        MILE(1609.344);

        private final double meters;

        UnitType(double meters) {
            this.meters = meters;
        }
    }

    /**
     * A distance together with the unit it is in.
     */
    public static class DistanceWithUnit {
        public final double distance;
        public final UnitType unitType;

        public DistanceWithUnit(double distance, UnitType unitType) {
            this.distance = distance;
            this.unitType = unitType;
        }

        public UnitType getUnitType() {
            return unitType;
        }

        /**
         * Kilometers and miles get two digits after the decimal point, smaller units are whole.
         */
        public String getDistanceString() {
            if (unitType == UnitType.KILOMETER || unitType == UnitType.MILE) {
                return String.format(Locale.getDefault(), "%.2f", distance);
            }
            return String.valueOf(Math.round(distance));
        }
    }

    public static double convert(double value, UnitType fromUnit, UnitType toUnit) {
        return value * fromUnit.meters / toUnit.meters;
    }

    public static double convertToMeters(double value, UnitType unit) {
        return convert(value, unit, UnitType.METER);
    }

    public static double convertFromMeters(double meters, UnitType unit) {
        return convert(meters, UnitType.METER, unit);
    }

    public static DistanceWithUnit convertToCm(double value, UnitType unit) {
        return new DistanceWithUnit(convert(value, unit, UnitType.CENTIMETER), UnitType.CENTIMETER);
    }

    public static DistanceWithUnit convertFromCm(double cm, UnitType unit) {
        return new DistanceWithUnit(convert(cm, UnitType.CENTIMETER, unit), unit);
    }

    public static DistanceWithUnit createDistanceWithUnitFromMeters(double meters, UnitType unit) {
        return new DistanceWithUnit(convertFromMeters(meters, unit), unit);
    }

    /**
     * Meters to miles when imperial, else to kilometers.
     */
    public static float convertToMiOrKm(float meters, boolean useImperialUnits) {
        return (float) convertFromMeters(meters, useImperialUnits ? UnitType.MILE : UnitType.KILOMETER);
    }

    public static DistanceWithUnit convertToMiOrKmUnit(float meters, boolean useImperialUnits) {
        return createDistanceWithUnitFromMeters(meters, useImperialUnits ? UnitType.MILE : UnitType.KILOMETER);
    }

    /**
     * Below one mile (imperial) or one kilometer the distance is given in whole yards or meters,
     * above it in miles or kilometers rounded to one decimal. For example, 800 m gives 875 yards
     * or 800 meters, and 12000 m gives 7.5 miles or 12 kilometers.
     */
    public static DistanceWithUnit convertToUserFriendlyUnits(double meters, boolean useImperialUnits) {
        UnitType smallUnit = useImperialUnits ? UnitType.YARD : UnitType.METER;
        UnitType largeUnit = useImperialUnits ? UnitType.MILE : UnitType.KILOMETER;
        if (Math.abs(meters) < largeUnit.meters) {
            return new DistanceWithUnit(Math.round(convertFromMeters(meters, smallUnit)), smallUnit);
        }
        return new DistanceWithUnit(Math.round(convertFromMeters(meters, largeUnit) * 10.0) / 10.0, largeUnit);
    }
}
