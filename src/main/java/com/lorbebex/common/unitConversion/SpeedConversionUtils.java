package com.lorbebex.common.unitConversion;

/**
 * Conversions of speeds, given in km/h, to mph and to pace (time per kilometer or per mile).
 */
public class SpeedConversionUtils {

    /**
     * Minutes and seconds per kilometer or mile.
     */
    public static class Pace {
        public final int minutes;
        public final int seconds;

        public Pace(int minutes, int seconds) {
            this.minutes = minutes;
            this.seconds = seconds;
        }

        /**
         * A pace of an hour or more per unit is too slow to be a pace.
         */
        public boolean isValid() {
            return minutes >= 0 && minutes < 60;
        }

        public long getPaceTimeInMillisecs() {
            return (minutes * 60L + seconds) * 1000L;
        }
    }

    public static float convertToKmhOrMph(float speedInKmH, boolean useImperialUnits) {
        return useImperialUnits
                ? (float) DistanceConversionUtils.convert(speedInKmH, DistanceConversionUtils.UnitType.KILOMETER, DistanceConversionUtils.UnitType.MILE)
                : speedInKmH;
    }

    /**
     * Returns null when there is no movement (a speed of zero, below zero or NaN). With
     * roundToTenSeconds the pace is rounded to the nearest ten seconds.
     */
    public static Pace convertSpeedInKmHToPace(double speedInKmH, boolean useImperialUnits, boolean roundToTenSeconds) {
        if (Double.isNaN(speedInKmH) || speedInKmH <= 0) {
            return null;
        }
        double speedInUnitsPerHour = useImperialUnits
                ? DistanceConversionUtils.convert(speedInKmH, DistanceConversionUtils.UnitType.KILOMETER, DistanceConversionUtils.UnitType.MILE)
                : speedInKmH;
        double secondsPerUnit = 3600.0 / speedInUnitsPerHour;
        if (secondsPerUnit > Integer.MAX_VALUE) {
            return null;
        }
        long totalSeconds = roundToTenSeconds ? Math.round(secondsPerUnit / 10.0) * 10 : Math.round(secondsPerUnit);
        return new Pace((int) (totalSeconds / 60), (int) (totalSeconds % 60));
    }
}
