package com.lorbebex.common.unitConversion;

/**
 * Conversions between body weight and energy.
 */
public class UnitConversionUtils {
    /**
     * A pound of body fat stores about 3500 kcal.
     */
    private static final float CALORIES_PER_POUND = 3500f;

    /**
     * The calories a change of this many kilograms of body weight stands for.
     */
    public static float convertKgToCalories(float kilograms) {
        return WeightConversionUtils.convertKilogramsToPounds(kilograms) * CALORIES_PER_POUND;
    }
}
