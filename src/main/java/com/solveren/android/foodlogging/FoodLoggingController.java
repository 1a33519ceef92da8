package com.solveren.android.foodlogging;

import android.content.Context;

import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.android.foodlogging.recipes.models.Recipe;
import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.StringUtils;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.noom.coachredesign.ExtraTaskHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * This is the master class for logging food. It is tied to a given meal (date-timeSlot combination)
 * in the food day.
 */
public class FoodLoggingController {
	
	Context context;
	private FoodDay foodDay;
	private final TimeSlot timeSlot;
	private final Calendar date;
	private final FoodEntriesTable foodEntriesTable;
	/**
	 * Snapshot of the meal taken by startLogging. It stays null if no entries existed then.
	 */
	private List<FoodEntry> oldMealEntries;
	
	public FoodLoggingController(Context applicationContext, FoodDay foodDay, TimeSlot timeSlotId, 
		 Calendar date, FoodEntriesTable foodEntriesTableLayer) {
		this.context = applicationContext;
		this.foodDay = foodDay;
		this.timeSlot = timeSlotId;
		this.date = date;
		this.foodEntriesTable = foodEntriesTableLayer;
	}
	
	/**
	 * Logs a food entry for a master or custom food and updates the recently logged food cache.
	 * @return the row id of the logged food entry
	 */
	public long logFoodFromMasterOrCustomFood(FoodType foodType, String foodCategoryCode, UUID masterFoodUuid, UUID customFoodId, int calories,
		Double servingAmount, Map<String, String> extraDataMap, JSONObject nutritionalBreakdown) {
		
		FoodEntry foodEntry = FoodEntry.getFoodEntry(null, null, null, foodType, null, foodCategoryCode, null,
			calories, servingAmount, masterFoodUuid, customFoodId, null);
		// The breakdown is applied before saving so that it is persisted with the entry.
		foodEntry.updateNutritionBreakdown(nutritionalBreakdown, extraDataMap);
		long rowId =  logFoodEntry(foodEntry, extraDataMap);
		// Only entries tied to a master or custom food update the recent-food cache. The master
		// UUID wins if both are set.
		if (masterFoodUuid != null || customFoodId != null) {
			UUID foodId = (masterFoodUuid != null ? masterFoodUuid : customFoodId);
			// extraDataMap must not be null on this path, since get is called on it.
			String unitName = extraDataMap.get("unitName");
			RecentlyLoggedFoodCache.asyncIncrementFrequency(context, foodId, timeSlot, unitName, calories);
		}
		
		return rowId;
	}
	
	/**
	 * Always updates the cache under the recipe UUID, so extraDataMap must not be null.
	 */
	public void logRecipe(Recipe recipe, int calories, Double servingAmount, Map<String, String> extraDataMap) {
		FoodEntry fe = FoodEntry.getFoodEntry(null, null, null, null, null, null, null,
			calories, servingAmount, recipe.getUuid(), null , null);
		logFoodEntry(fe, extraDataMap);
		String unitName = extraDataMap.get("unitName");
		RecentlyLoggedFoodCache.asyncIncrementFrequency(context, recipe.getUuid(), timeSlot, unitName, calories);
	}

	public void logSkippedMealMarker() {
		logFoodEntry(FoodEntry.getSkippedMealMarkerFoodEntry(), null);
	}

	public long logFoodEntry(FoodEntry foodEntry, Map<String, String> extraDataMap) {
		// Logging anything into a skipped meal first erases the whole slot, which drops the skip
		// marker.
		if (isCurrentMealSkipped()) {
			clearCurrentMeal();
		}

		foodEntry.setTimeInserted(Calendar.getInstance());
		foodEntry.setDateConsumed(date);
		foodEntry.setTimeSlot(timeSlot);
		// The map only fills extra data when the entry carries none of its own.
		if (StringUtils.isEmpty(foodEntry.getExtraDataJson())) {
			foodEntry.setExtraDataJson(FoodEntry.getExtraDataJson(extraDataMap));
		}

		// Saves food to the database.
		foodEntriesTable.saveFoodEntryToDatabase(foodEntry);
		foodDay.addFoodEntry(foodEntry);

		// Optionally add a task to the list of what we should do.
		new ExtraTaskHelper(context).maybeAddLoggedMealAsTask(foodEntry);

		// The row id is read from the entry after the table save.
		return foodEntry.getRowId();
	}
	
	public FoodEntry getFoodEntryFromId(long rowId) {
		return foodEntriesTable.getFoodEntry(rowId);
	}
	
	/**
	 * Just persists an updated food entry
	 * @param foodEntry
	 */
	public void updateFoodEntry(FoodEntry foodEntry) {
		foodEntriesTable.updateFoodEntry(foodEntry);
	}
	
	/**
	 * Clears out all food from current time/meal/date combination
	 */
	public void clearCurrentMeal() {
		for (FoodEntry foodEntry : foodDay.getFoodEntriesForTimeSlot(timeSlot))
		    removeFoodEntry(foodEntry.getRowId());
	}
	
	public boolean isCurrentMealSkipped() {
		return foodDay.isSkippedMeal(timeSlot);
	}
	
	/**
	 * Removes a single food entry from current date/time/meal combination.
	 * @param foodEntryRowId
	 */
	public void removeFoodEntry(long foodEntryRowId) {
		FoodEntry fe = foodDay.getFoodEntryByRowId(foodEntryRowId);
		// Mirrors the increment done at logging time, using the same master-before-custom choice.
		if (fe != null && (fe.getMasterFoodUuid() != null || fe.getCustomFoodUuid() != null)) {
			UUID foodId = (fe.getMasterFoodUuid() != null ? fe.getMasterFoodUuid() : fe.getCustomFoodUuid());
			RecentlyLoggedFoodCache.asyncDecrementFrequency(context, foodId, fe.getTimeSlot());
		}
		foodEntriesTable.eraseEntry(fe);
		foodDay.removeFoodEntry(foodEntryRowId);		
	}

	/**
	 * Called when we are about to begin a food logging session. We need to save the old list 
	 * in memory so as to update the table later
	 */
	public void startLogging() {
		//sometimes we can be starting to log a second item, so in that case, don't blow away the old list.
		List<FoodEntry> currEntries = getCurrentlyLoggedMeal();
		// An empty current meal keeps any earlier snapshot, so a second item in one session does
		// not overwrite it.
		if(!CollectionUtils.isEmpty(currEntries)) {			
			oldMealEntries = new ArrayList<FoodEntry>(currEntries);
		}		
	}
	
	/**
	 * Called when the user is done logging food. This will update the personal associations table
	 * with foods the user logs.
	 */
	public void stopLogging() {
		// oldMealEntries may still be null here if startLogging never saw any entries.
		new PersonalFoodAssociationsTable(context).updateFromFoodEntries(getCurrentlyLoggedMeal(),oldMealEntries);		
	}
	
	public FoodDay getFoodDay() {
		return foodDay;
	}
	
	public TimeSlot getTimeSlot() {
		return timeSlot;
	}
	
	public List<FoodEntry> getCurrentlyLoggedMeal() {
		// Side effect: the cached foodDay is replaced with a fresh load from the table.
		foodDay = foodEntriesTable.getFoodDay(date);
		return foodDay.getFoodEntriesForTimeSlot(timeSlot);
	}

	public boolean hasLoggedMeals() {
		return foodEntriesTable.getNumberOfFoodEntries() > 0;
	}
}
