/*
 * Builds height choices for a picker, one Height per whole inch or centimetre between the limits
 * from Constants, and maps a stored height back to its position in that list. Height keeps a value
 * in one unit plus a flag, formats it as feet and inches or as centimetres, and converts using
 * 2.54 cm per inch. getHeightStrings and getHeightValues each rebuild the option list and return
 * parallel arrays of labels and raw values.
 */
package com.lorbebex.common.utils;

import com.lorbebex.noom.setup.Constants;

import java.util.Locale;

public class HeightUtils {
    public static class Height {
        public final static double HEIGHT_METRIC_CONVERSION_FACTOR = 2.54;

        private final static String imperialFormat = "%d'%d\"";
        private final static String metricFormat = "%d cm";
        private final float heightValue;
        private final boolean imperial;
        
        public Height(float heightValue, boolean imperial) {
            this.heightValue = heightValue;
            this.imperial = imperial;
        }
        
        @Override
        public String toString() {
            String heightString = "";
            if (imperial) {
                // Feet are whole twelves and inches the remainder, both truncated: 70.0 gives
                // 5'10".
                heightString = String.format(Locale.getDefault(), imperialFormat, (int)(heightValue / 12), (int)(heightValue % 12));
            } else {
                heightString = String.format(Locale.getDefault(), metricFormat, Math.round(heightValue));
            }
            return heightString;
        }

        public float getMetricValue() {
            // Inches times 2.54, e.g. 70 in becomes 177.8 cm; centimetres are returned unchanged.
            return (float) (imperial ? (heightValue * HEIGHT_METRIC_CONVERSION_FACTOR) : heightValue);
        }

        public float getImperialValue() {
            return (float) (imperial ? heightValue : (heightValue * (1 / HEIGHT_METRIC_CONVERSION_FACTOR)));
        }
    }


    public static Height[] getImperialHeightOptions() {
        return getHeightOptions(true, Constants.getMinHeightIn(), Constants.getMaxHeightIn());
    }

    public static Height[] getMetricHeightOptions() {
        return getHeightOptions(false, Constants.getMinHeightCm(), Constants.getMaxHeightCm());
    }

    private static Height[] getHeightOptions(boolean imperial, int minHeight, int maxHeight) {
        // Both limits are included: limits of 48 and 84 would give 37 options.
        Height[] heightValues = new Height[maxHeight - minHeight + 1];

        for (int i = 0; i < heightValues.length; i++) {
            float heightValue = i + minHeight;

            heightValues[i] = new Height(heightValue, imperial);
        }
        return heightValues;
    }

    public static String[] getHeightStrings(boolean isImperial) {
        Height[] heights;
        if (isImperial) {
            heights = HeightUtils.getImperialHeightOptions();
        } else {
            heights = HeightUtils.getMetricHeightOptions();
        }
        String [] heightStrings = new String[heights.length];
        for (int i = 0; i < heights.length; i++) {
            heightStrings[i] = heights[i].toString();
        }
        return heightStrings;
    }

    public static float[] getHeightValues(boolean isImperial) {
        Height[] heights;
        if (isImperial) {
            heights = HeightUtils.getImperialHeightOptions();
        } else {
            heights = HeightUtils.getMetricHeightOptions();
        }
        float [] heightValues = new float[heights.length];
        for (int i = 0; i < heights.length; i++) {
            // Reads the raw value in the list's own unit, with no conversion.
            heightValues[i] = heights[i].heightValue;
        }
        return heightValues;
    }

    public static int getIndexOfHeightInList(float heightValue, boolean imperial) {
        Height height = new Height(heightValue, imperial);
        // The value is taken in the unit given by the flag, so the conversion returns it
        // unchanged; it is then rounded and offset by that unit's minimum to match
        // getHeightOptions. With a minimum of 48, 70.4 in gives index 22. Nothing clamps the
        // result, so heights outside the limits give negative or too-large indices.
        return imperial ? Math.round(height.getImperialValue()) - Constants.getMinHeightIn() : Math.round(height.getMetricValue()) - Constants.getMinHeightCm();
    }
}
