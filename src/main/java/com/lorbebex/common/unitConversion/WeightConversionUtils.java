package com.lorbebex.common.unitConversion;

import android.content.Context;

import com.lorbebex.resources.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Conversions between weight units, through kilograms.
 */
public class WeightConversionUtils {

    public static final float POUNDS_PER_KILOGRAM = 2.20462262f;
    public static final int POUNDS_PER_STONE = 14;

    /**
     * The ordinal is the position of the unit in the weight unit list of the settings screen, so
     * STONES, offered to English speakers only, stays last.
     */
    public enum UnitType {
        KILOGRAMS(R.string.unit_kilograms, R.string.abbreviated_weight_kg),
        POUNDS(R.string.unit_pounds, R.string.abbreviated_weight_lbs),
        STONES(R.string.unit_stones, R.string.unit_stones);

        private final int nameResId;
        private final int abbreviationResId;

        UnitType(int nameResId, int abbreviationResId) {
            this.nameResId = nameResId;
            this.abbreviationResId = abbreviationResId;
        }

        public static String getAbbreviatedUnitStringForUnitType(Context context, UnitType unitType) {
            return context.getString(unitType.abbreviationResId);
        }

        /**
         * The unit names in ordinal order; stones only when includeStones is set.
         */
        public static ArrayList<CharSequence> getWeightUnitStrings(Context context, boolean includeStones) {
            ArrayList<CharSequence> unitStrings = new ArrayList<CharSequence>();
            for (UnitType unitType : values()) {
                if (unitType != STONES || includeStones) {
                    unitStrings.add(context.getString(unitType.nameResId));
                }
            }
            return unitStrings;
        }

        /**
         * The inverse of getWeightUnitStrings; a string that names no unit gives KILOGRAMS.
         */
        public static UnitType unitTypeFromString(Context context, String unitString) {
            for (UnitType unitType : values()) {
                if (context.getString(unitType.nameResId).equals(unitString)) {
                    return unitType;
                }
            }
            return KILOGRAMS;
        }
    }

    /**
     * A weight together with the unit it is in. Stones are kept as their total pounds, 161 being
     * 11 stones 7 pounds.
     */
    public static class WeightWithUnit {
        private final float weight;
        private final UnitType unitType;

        public WeightWithUnit(float weight, UnitType unitType) {
            this.weight = weight;
            this.unitType = unitType;
        }

        public float getWeight() {
            return weight;
        }

        public UnitType getUnitType() {
            return unitType;
        }

        /**
         * For example "70.5 kg", "155.4 lbs", or "11 st 7 lbs".
         */
        public String getFormattedAsValueAndUnit(Context context) {
            if (unitType == UnitType.STONES) {
                int totalPounds = Math.round(weight);
                return (totalPounds / POUNDS_PER_STONE) + " "
                        + UnitType.getAbbreviatedUnitStringForUnitType(context, UnitType.STONES) + " "
                        + (totalPounds % POUNDS_PER_STONE) + " "
                        + UnitType.getAbbreviatedUnitStringForUnitType(context, UnitType.POUNDS);
            }
            return formatWeight(weight) + " " + UnitType.getAbbreviatedUnitStringForUnitType(context, unitType);
        }
    }

    public static float convertKilogramsToPounds(float kilograms) {
        return kilograms * POUNDS_PER_KILOGRAM;
    }

    public static float convertPoundsToKilograms(float pounds) {
        return pounds / POUNDS_PER_KILOGRAM;
    }

    public static WeightWithUnit convertFromKg(float kilograms, UnitType unitType) {
        float weight;
        switch (unitType) {
            case POUNDS:
            case STONES:
                weight = convertKilogramsToPounds(kilograms);
                break;
            default:
                weight = kilograms;
                break;
        }
        return new WeightWithUnit(weight, unitType);
    }

    public static WeightWithUnit convertToKg(float weight, UnitType unitType) {
        float kilograms;
        switch (unitType) {
            case POUNDS:
            case STONES:
                kilograms = convertPoundsToKilograms(weight);
                break;
            default:
                kilograms = weight;
                break;
        }
        return new WeightWithUnit(kilograms, UnitType.KILOGRAMS);
    }

    /**
     * Body mass index: weight in kg over the square of the height in meters.
     */
    public static float calculateBMI(float weightInKg, float heightInCm) {
        float heightInMeters = heightInCm / 100f;
        return weightInKg / (heightInMeters * heightInMeters);
    }

    /**
     * At most one digit after the decimal point, for example "70.5" or "70".
     */
    public static String formatWeight(float weight) {
        return new DecimalFormat("0.#").format(weight);
    }

    public static String formatWeightForUnit(Context context, float weight, UnitType unitType) {
        return new WeightWithUnit(weight, unitType).getFormattedAsValueAndUnit(context);
    }
}
