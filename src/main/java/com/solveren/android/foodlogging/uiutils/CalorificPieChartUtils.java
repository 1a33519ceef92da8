/*
 * Turns calorie figures into coloured pie pieces and passes them to a PieChart through setPieces.
 * One method plots a FoodDay's raw calories per food type plus calories left. Another plots
 * percentages given by the caller, with a remainder slice that is grey or transparent. A third
 * plots a list of food entries, either as one grey slice for a skipped meal or as per-type
 * percentages from the public helper that row renderers also call.
 */
package com.solveren.android.foodlogging.uiutils;

import com.solveren.android.foodlogging.models.FoodDay;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.common.android.ui.piechart.PieChart;
import com.lorbebex.common.android.ui.piechart.PiePiece;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CalorificPieChartUtils {

    /**
     * Pieces carry raw calorie counts, not percentages, in the order green, yellow, red, then
     * calories left in grey.
     */
    public static void updateForFoodDayWithBudget(PieChart pieChart, FoodDay foodDay) {

        final int numGreen = foodDay.getCaloriesForFoodType(FoodType.GREEN);
        final int numYellow = foodDay.getCaloriesForFoodType(FoodType.YELLOW);
        final int numRed = foodDay.getCaloriesForFoodType(FoodType.RED);
        final int numCaloriesLeft = foodDay.getCaloriesLeft();
        List<PiePiece> newPieces = new ArrayList<>();
        newPieces.add(new PiePiece(numGreen, PiePiece.PieColor.SOLID_GREEN));
        newPieces.add(new PiePiece(numYellow, PiePiece.PieColor.SOLID_YELLOW));
        newPieces.add(new PiePiece(numRed, PiePiece.PieColor.SOLID_RED));
        newPieces.add(new PiePiece(numCaloriesLeft, PiePiece.PieColor.SOLID_GRAY));
        pieChart.setPieces(newPieces);
    }

    /**
     * Returns transparent when asked, otherwise solid grey; in this class it is used only for the
     * remainder slice.
     */
    private static PiePiece.PieColor getCaloriesLeftColor(boolean useTransparentColor) {
        PiePiece.PieColor caloriesLeftColor;
        if (useTransparentColor) {
            caloriesLeftColor = PiePiece.PieColor.TRANSPARENT;
        } else {
            caloriesLeftColor = PiePiece.PieColor.SOLID_GRAY;
        }
        return caloriesLeftColor;
    }

    public static void updateForPercentages(final PieChart pieChart, int green, int yellow, int red, int blue, boolean fillUpEmptySpace) {

        // The remainder brings the four shares up to 100; for example, 30+20+10+15 leaves 25.
        final int calsLeft = 100 - (green + yellow + red + blue);
        // The flag is negated: fillUpEmptySpace true paints the remainder grey, and false leaves
        // it transparent.
        final PiePiece.PieColor calsLeftColor = getCaloriesLeftColor(!fillUpEmptySpace);

        List<PiePiece> newPieces = new ArrayList<>();
        newPieces.add(new PiePiece(green, PiePiece.PieColor.SOLID_GREEN));
        newPieces.add(new PiePiece(yellow, PiePiece.PieColor.SOLID_YELLOW));
        newPieces.add(new PiePiece(red, PiePiece.PieColor.SOLID_RED));
        newPieces.add(new PiePiece(blue, PiePiece.PieColor.SOLID_BLUE));
        newPieces.add(new PiePiece(calsLeft, calsLeftColor));
        pieChart.setPieces(newPieces);
    }

    public static void updateForFoodEntriesList(PieChart pieChart, List<FoodEntry> foodEntriesList, boolean usePieToIndicateSkippedMeal) {
        List<PiePiece> newPieces;
        if (usePieToIndicateSkippedMeal) {
            // A skipped meal shows as one full grey slice, and the entries are not read at all.
            newPieces = Collections.singletonList(new PiePiece(100, PiePiece.PieColor.SOLID_GRAY));
        } else {
            newPieces = new ArrayList<>();
            // Each call walks the whole list once, and the three shares get no remainder slice.
            int numGreen = getCaloriesForFoodEntriesListByFoodType(foodEntriesList, FoodType.GREEN);
            int numYellow = getCaloriesForFoodEntriesListByFoodType(foodEntriesList, FoodType.YELLOW);
            int numRed = getCaloriesForFoodEntriesListByFoodType(foodEntriesList, FoodType.RED);
            newPieces.add(new PiePiece(numGreen, PiePiece.PieColor.SOLID_GREEN));
            newPieces.add(new PiePiece(numYellow, PiePiece.PieColor.SOLID_YELLOW));
            newPieces.add(new PiePiece(numRed, PiePiece.PieColor.SOLID_RED));
        }
        pieChart.setPieces(newPieces);
    }

    public static int getCaloriesForFoodEntriesListByFoodType(List<FoodEntry> foodEntries, FoodType foodType) {
        int foodTypeCalories = 0;
        int totalCalories = 0;

        for (FoodEntry foodEntry : foodEntries) {
            totalCalories += foodEntry.getCaloriesForFoodEntry();
            Integer caloriesForFoodType = foodEntry.getCaloriesPerFoodTypeMap().get(foodType);
            if (caloriesForFoodType != null) {
                foodTypeCalories += caloriesForFoodType.intValue();
            }
        }
        // The result is a truncated percent of all entry calories: 250 of 1000 gives 25, and 333
        // of 1000 gives 33. An empty list gives 0/0, which is NaN and casts to 0.
        int percent = (int) (foodTypeCalories * 100.0f / totalCalories);
        return percent;
    }

}
