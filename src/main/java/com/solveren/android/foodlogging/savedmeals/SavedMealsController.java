package com.solveren.android.foodlogging.savedmeals;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.solveren.android.foodlogging.FoodLoggingController;
import com.solveren.android.foodlogging.MealOverviewActivity;
import com.solveren.android.foodlogging.utils.TimeSlotUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.replication.CalorificReplicationService;
import com.lorbebex.calorific.savedmeals.SavedMealData;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.LaunchUtils;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves the meal of its food logging controller under a name, and logs saved meals into that
 * meal. Every change to the saved meals is scheduled for upload.
 */
public class SavedMealsController {

	private final FragmentContext context;
	private final FoodLoggingController foodLoggingController;
	private final SavedMealsTable savedMealsTable;

	public SavedMealsController(FragmentContext context, FoodLoggingController foodLoggingController) {
		this.context = context;
		this.foodLoggingController = foodLoggingController;
		this.savedMealsTable = SavedMealsTable.getInstance(context.getApplicationContext());
	}

	/**
	 * Newest first, one per meal name.
	 */
	public List<SavedMealData> getSavedMeals() {
		return new ArrayList<SavedMealData>(savedMealsTable.getSavedMeals().values());
	}

	/**
	 * Asks for a name, the meal's long name to start with, and saves the meal's current entries
	 * under it. An empty name or an empty meal saves nothing.
	 */
	public void showSaveThisMealDialog() {
		final EditText mealNameInput = new EditText(context);
		mealNameInput.setSingleLine(true);
		mealNameInput.setText(TimeSlotUtils.getSlotLongName(foodLoggingController.getTimeSlot(), context));
		mealNameInput.selectAll();

		SimpleDialog.createSimpleDialog(context)
				.withTitle(R.string.food_logging_save_this_meal)
				.withCustomView(mealNameInput)
				.withPositiveButton(R.string.simple_dialog_save)
				.withNegativeButton(R.string.simple_dialog_cancel)
				.withOnClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == DialogInterface.BUTTON_POSITIVE) {
							saveCurrentMeal(mealNameInput.getText().toString().trim());
						}
					}
				})
				.show();
	}

	private void saveCurrentMeal(String mealName) {
		// Skip markers are not food, so they are not part of a saved meal.
		List<FoodEntry> currentMeal = FoodEntry.filterSkipMealMarkers(foodLoggingController.getCurrentlyLoggedMeal());
		if (StringUtils.isEmpty(mealName) || currentMeal.isEmpty()) {
			return;
		}
		savedMealsTable.insertSavedMeal(new SavedMealData(mealName, currentMeal), false);
		CalorificReplicationService.scheduleDelayedSyncToServer(context.getApplicationContext());
	}

	/**
	 * Logs a copy of every entry of the saved meal into the current meal, then shows that meal.
	 */
	public void logSavedMeal(SavedMealData savedMeal) {
		foodLoggingController.startLogging();
		for (FoodEntry foodEntry : savedMeal.getFoodList()) {
			foodLoggingController.logFoodEntry(FoodEntry.getCopyOf(foodEntry), null);
		}
		foodLoggingController.stopLogging();
		CalorificReplicationService.scheduleDelayedSyncToServer(context.getApplicationContext());

		Intent overviewIntent = LaunchUtils.createIntentToLaunchActivityToTop(context, MealOverviewActivity.class);
		Bundle arguments = context.getStartingArguments();
		if (arguments != null) {
			overviewIntent.putExtras(arguments);
		}
		context.startActivity(overviewIntent);
	}

	public void deleteSavedMeal(SavedMealData savedMeal) {
		savedMealsTable.removeSavedMeal(savedMeal.getId());
		CalorificReplicationService.scheduleDelayedSyncToServer(context.getApplicationContext());
	}
}
