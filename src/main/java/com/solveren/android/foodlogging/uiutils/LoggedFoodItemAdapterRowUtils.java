/*
 * Fills row views for logged food. A meal summary gets a pie, per-type percentage labels and a
 * total-calorie caption. A food list gets one row per DisplayableFoodEntry, inflated from a row
 * layout the caller passes in. renderFoodList clears the container and adds rows built by
 * renderFoodEntry, which fills only the title, pie and calories views that the layout contains.
 * Pie slices come from CalorificPieChartUtils, so the meal labels use the same percentage helper
 * as the meal pie.
 */
package com.solveren.android.foodlogging.uiutils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solveren.android.common.ViewUtils;
import com.solveren.android.foodlogging.MealSummaryPieChart;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.foodlogging.DisplayableFoodEntry;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.common.android.ui.piechart.PieChart;
import com.lorbebex.resources.R;

import java.util.List;

/**
 * Helpers that render logged food items as rows.
 */
public class LoggedFoodItemAdapterRowUtils {

	/**
	 * This method sets the meal summary pie chart with the meal's total calories and the
	 * percentage of calories per food type.
	 */
	public static void renderMealSummaryPieChart(FragmentContext fragmentContext, List<FoodEntry> foodEntryList, MealSummaryPieChart mealSummaryPieChart, int pieSize) {
		PieChart pieChart = mealSummaryPieChart.getPieChart();
		// The chart is sized to a square of pieSize on each side.
		pieChart.setHeight(pieSize);
		pieChart.setWidth(pieSize);
		// false means the entries are always drawn as per-type shares, never as the single grey
		// skipped-meal slice.
		CalorificPieChartUtils.updateForFoodEntriesList(pieChart, foodEntryList, false);

		// Each share is read for its own food type, so the labels match what the pie shows.
		int yellowPercent = CalorificPieChartUtils.getCaloriesForFoodEntriesListByFoodType(foodEntryList, FoodType.YELLOW);
		int redPercent = CalorificPieChartUtils.getCaloriesForFoodEntriesListByFoodType(foodEntryList, FoodType.RED);
		int greenPercent = CalorificPieChartUtils.getCaloriesForFoodEntriesListByFoodType(foodEntryList, FoodType.GREEN);
		// The caption total sums getCalories, while the percentages divide by the sum of
		// getCaloriesForFoodEntry.
		int numberOfCaloriesForMeal = getNumberOfCalories(foodEntryList);

		String formatString = fragmentContext.getResources().getString(R.string.share_meal_piechart_format);
		// The format resource receives the meal total as its only argument.
		pieChart.setText(String.format(formatString, numberOfCaloriesForMeal));
		mealSummaryPieChart.setGreenText(greenPercent + "%");
		mealSummaryPieChart.setYellowText(yellowPercent + "%");
		mealSummaryPieChart.setRedText(redPercent + "%");
	}

	/**
	 * Plain sum of each entry's calories, which is 0 for an empty list.
	 */
	private static int getNumberOfCalories(List<FoodEntry> foodEntryList) {
		int totalCalories = 0;
		for (FoodEntry foodEntry : foodEntryList) {
			totalCalories += foodEntry.getCalories();
		}
		return totalCalories;
	}

	public static void renderFoodList(Context context, List<DisplayableFoodEntry> foodEntryList,              
			LinearLayout foodEntriesContainer, int rowLayoutId, boolean hideSubtitle) {         
		// Clearing first means repeated calls replace the rows instead of appending to them; new
		// rows are added in list order.
		foodEntriesContainer.removeAllViewsInLayout();

		for (DisplayableFoodEntry foodEntry : foodEntryList) {
			foodEntriesContainer.addView(renderFoodEntry(context, foodEntry, rowLayoutId, hideSubtitle));
		}
	}

	public static View renderFoodEntry(Context context, DisplayableFoodEntry displayableFoodEntry, int rowLayoutId, boolean hideSubtitle) {
		// Inflated with a null parent, so the row is not attached here and renderFoodList adds it.
		// Each optional view below is filled only when the layout contains it with the expected
		// type.
		View foodEntryView = LayoutInflater.from(context.getApplicationContext()).inflate(rowLayoutId, null);
		if(foodEntryView.findViewById(R.id.food_logging_logged_item_title) != null 
				&& foodEntryView.findViewById(R.id.food_logging_logged_item_title) instanceof TextView) {
			setItemTitleAndSubtitle(context, foodEntryView, displayableFoodEntry, hideSubtitle);			
		}
		if(foodEntryView.findViewById(R.id.food_logging_logged_item_pie_chart) != null 
				&& foodEntryView.findViewById(R.id.food_logging_logged_item_pie_chart) instanceof PieChart) {
			setItemPiechart(context, foodEntryView, displayableFoodEntry);
		}		
		if (foodEntryView.findViewById(R.id.food_logging_logged_item_calories) != null
				&& foodEntryView.findViewById(R.id.food_logging_logged_item_calories) instanceof TextView) {      
			setCalories(context, foodEntryView, displayableFoodEntry.getCalories());
		}    
		return foodEntryView;
	}

	public static void setItemPiechart(Context context, View foodEntryView, DisplayableFoodEntry displayableFoodEntry) {
		PieChart foodItem = (PieChart) foodEntryView.findViewById(R.id.food_logging_logged_item_pie_chart);
		foodItem.setAttributes(0.55f, 0, 0);

		// The water share fills the blue piece, and false leaves the remainder up to 100
		// transparent.
		CalorificPieChartUtils.updateForPercentages(foodItem, 
				displayableFoodEntry.getPercentCaloriesForFoodType(FoodType.GREEN),
				displayableFoodEntry.getPercentCaloriesForFoodType(FoodType.YELLOW),
				displayableFoodEntry.getPercentCaloriesForFoodType(FoodType.RED),
				displayableFoodEntry.getPercentCaloriesForFoodType(FoodType.WATER),
				false);
	}

	public static void setItemTitleAndSubtitle(Context context, View foodEntryView, DisplayableFoodEntry displayableFoodEntry, boolean hideSubtitle) {
		CustomFontView foodTitle = (CustomFontView) foodEntryView.findViewById(R.id.food_logging_logged_item_title);
		foodTitle.setText(displayableFoodEntry.getTitle());
		// Green entries get the apple colour, and every other entry gets the default font colour.
		int titleTextColorResId = R.color.font_color;
		if(displayableFoodEntry.isGreen()) {
			titleTextColorResId = R.color.apple;
		}
		foodTitle.setTextColorId(titleTextColorResId);

		TextView foodSubtitle = (TextView) foodEntryView.findViewById(R.id.food_logging_logged_item_subtitle);
		String subtitle = displayableFoodEntry.getSubtitle();
		// The subtitle is shown only when it is present and not suppressed; an empty string still
		// counts as present.
		if(subtitle != null && !hideSubtitle) {
			ViewUtils.setVisibilityIfChanged(foodSubtitle, true);
			foodSubtitle.setText(subtitle);
		} else {
			ViewUtils.setVisibilityIfChanged(foodSubtitle, false);
		}
	}

	public static void setCalories(Context context, View foodEntryView, int calories) {
		// Text comes from the log_meal_calories format resource, with the count as its argument.
		String caloriesStr = context.getString(R.string.log_meal_calories, calories);         
		TextView foodItemCaloriesTextView = (TextView) foodEntryView.findViewById(R.id.food_logging_logged_item_calories);
		foodItemCaloriesTextView.setText(caloriesStr);
	}

}
