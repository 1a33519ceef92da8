/*
 * Writes one CSV row per food day: the date, the calorie budget, total calories, calories for each
 * of six meal time slots, and the share of calories from red, yellow and green food types. Days
 * come from FoodEntriesTable in the order getAllFoodDays returns them, each filled into the quoted
 * ROW_TEMPLATE after a fixed header, and write failures surface as an IOException after a final
 * flush.
 */
package com.lorbebex.noom.export;

import android.content.Context;

import com.solveren.android.foodlogging.FoodEntriesTable;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.common.utils.StringUtils;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.common.android.file.FileAccess;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class MealExporter {

    private static final String HEADER = "Date,Calorie Budget,Calories Logged,Breakfast Cals,Morning Snack Cals.,Lunch Cals,Afternoon Snack Cals.,Dinner Cals.,Evening Snack Cals.,% Red,% Yellow,% Green";
    /**
     * Twelve quoted placeholders, matching the twelve header columns in order.
     */
    private static final String ROW_TEMPLATE = "\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\"";

    public static void exportMealsToCsv(Context context, String mealsFile) throws IOException {
        FileOutputStream outputStream = FileAccess.openForWritingToPackageOrSdCard(context, mealsFile, false);
        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
        PrintWriter writer = new PrintWriter(bufferedWriter);
        try {

        writer.println(HEADER);

        DateFormat mediumDateFormat = new SimpleDateFormat("yyyy-MM-dd", StringUtils.SERVER_LOCALE);
        // Calories are rounded to whole numbers with grouping, so 1234.6 is written as 1,235.
        NumberFormat numberFormat = new DecimalFormat("#,##0");
        // The quoted '%' is a literal suffix, not a percent pattern, so the value is not
        // multiplied by 100: 12.3 is written as 12.30%.
        NumberFormat floatingPointFormat = new DecimalFormat("#0.00'%'");

        FoodEntriesTable foodEntriesTable = new FoodEntriesTable(context);
        List<FoodDay> allFoodDays = foodEntriesTable.getAllFoodDays(false);

        // An empty list leaves only the header in the file.
        for (FoodDay foodDay : allFoodDays) {
            String row = String.format(ROW_TEMPLATE,
                    mediumDateFormat.format(foodDay.getDate().getTime()),
                    numberFormat.format(foodDay.getCalorieBudget()),
                    numberFormat.format(foodDay.getTotalCalories()),
                    numberFormat.format(foodDay.getCaloriesForTimeSlot(TimeSlot.BREAKFAST)),
                    numberFormat.format(foodDay.getCaloriesForTimeSlot(TimeSlot.MORNING_SNACK)),
                    numberFormat.format(foodDay.getCaloriesForTimeSlot(TimeSlot.LUNCH)),
                    numberFormat.format(foodDay.getCaloriesForTimeSlot(TimeSlot.AFTERNOON_SNACK)),
                    numberFormat.format(foodDay.getCaloriesForTimeSlot(TimeSlot.DINNER)),
                    numberFormat.format(foodDay.getCaloriesForTimeSlot(TimeSlot.EVENING_SNACK)),
                    floatingPointFormat.format(foodDay.getCaloriePercentageOfFoodType(FoodType.RED)),
                    floatingPointFormat.format(foodDay.getCaloriePercentageOfFoodType(FoodType.YELLOW)),
                    floatingPointFormat.format(foodDay.getCaloriePercentageOfFoodType(FoodType.GREEN)));

            writer.println(row);
        }

        writer.flush();
        // checkError is the only way a PrintWriter reports write failures, so this check turns
        // them into the declared IOException.
        if (writer.checkError()) {
            throw new IOException("Failed to write " + mealsFile);
        }
        } finally {
            writer.close();
        }
    }

}
