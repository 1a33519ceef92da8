/*
 * Turns a chosen unit and amount into calories, an amount and a map of extra data, then either
 * creates a new food entry or rewrites an existing one. Subclasses write new entries through their
 * own log method, while the base class updates an existing entry and hands it to the controller.
 * The map records whether an easy or a precise unit was picked and its name, plus the precise
 * unit's standard unit when one is set. Source data is added to the map only for new entries.
 */
package com.solveren.android.foodlogging;

import android.content.Context;

import com.solveren.android.foodlogging.fooddatabase.FoodLoggingSource;
import com.solveren.android.foodlogging.models.DisplayableFoodUnit;
import com.solveren.android.foodlogging.models.FoodUnitWithAmount;
import com.solveren.android.foodlogging.models.PreciseUnit;
import com.solveren.android.foodlogging.models.StandardUnit;
import com.solveren.common.utils.CollectionUtils;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class LoggableFood {
	
	/**
	 * Where the food came from; subclasses read its identifiers when logging, and new entries get
	 * its data copied into their extra data.
	 */
	protected FoodLoggingSource source;
	
	public LoggableFood(FoodLoggingSource source) {
		this.source = source;
	}
	
	public FoodLoggingSource getSource() {
		return source;
	}
	
	/**
	 * Defaults to no nutritional data; update passes this result to the entry's nutrition
	 * breakdown, so subclasses that have data override it.
	 */
	public JSONObject getNutritionalData() {
		return null;
	}
	
	public abstract String getName();

	public abstract List<DisplayableFoodUnit> getEasyUnits();
	
	public abstract List<PreciseUnit> getPreciseUnits();

	public abstract FoodType getFoodColor();

	/**
	 * Passes null as the entry id so the source data is added to the map, then hands off to the
	 * subclass's log.
	 */
	public void logWithUnit(Context context, FoodLoggingController foodLoggingController, FoodUnitWithAmount foodUnit) {
		int calories = foodUnit.getCalories();
		Double amount = foodUnit.getAmount();
		Map<String, String> extraDataMap = getLoggingExtraDataMapWithUnit(foodUnit, null);
		
		log(context, foodLoggingController, calories, amount, extraDataMap);
	}
	
	public void updateWithUnit(FoodEntry editingFoodEntry, FoodLoggingController foodLoggingController, FoodUnitWithAmount foodUnit) {
		int calories = foodUnit.getCalories();
		Double amount = foodUnit.getAmount();
		// Passing the edited entry's row id keeps the source data out of the map, so the entry
		// keeps the source fields it already holds.
		Map<String, String> extraDataMap = getLoggingExtraDataMapWithUnit(foodUnit, editingFoodEntry.getRowId());
		
		update(editingFoodEntry, foodLoggingController, calories, amount, extraDataMap);
	}
	
	/**
	 * Changes the entry in memory first and only then asks the controller to save it; subclasses
	 * may add keys to the map before calling this.
	 */
	protected void update(FoodEntry editingFoodEntry, FoodLoggingController foodLoggingController, int calories, Double servingAmount, Map<String, String> extraDataMap) {
		editingFoodEntry.setCalories(calories);
		editingFoodEntry.setServings(servingAmount);
		editingFoodEntry.updateExtraDataJson(extraDataMap);
		editingFoodEntry.updateNutritionBreakdown(this.getNutritionalData(), extraDataMap);
		foodLoggingController.updateFoodEntry(editingFoodEntry);
	}

	protected abstract void log(Context context, FoodLoggingController foodLoggingController, int calories, Double servingAmount, Map<String, String> extraDataMap);
	
	protected Map<String, String> getLoggingExtraDataMapWithUnit(FoodUnitWithAmount foodUnit, Long editFoodEntryId) {
		Map<String, String> loggingExtraDataMap = null;
		// An easy unit takes precedence; otherwise the precise unit is used, and its original
		// standard unit is also recorded when it is not null.
		if(foodUnit.hasEasyUnit()) {
			loggingExtraDataMap = getLoggingExtraDataMap("easy", foodUnit.getEasyUnit().getName(), null, getSource(), editFoodEntryId);
		}
		else {
			PreciseUnit preciseUnit = foodUnit.getPreciseUnit();
			loggingExtraDataMap = getLoggingExtraDataMap("precise", preciseUnit.getName(), preciseUnit.getOriginalStandardUnit(), getSource(), editFoodEntryId);
		}
		return loggingExtraDataMap;
	}
	
	private static Map<String, String> getLoggingExtraDataMap(String unitType, String unitName, StandardUnit originalStandardUnit, FoodLoggingSource source, Long editFoodEntryId) {
		// Example: an easy unit named cup gives unitType=easy and unitName=cup; the map must
		// accept later puts, since standard unit, source data and subclass extras are added to it.
		Map<String, String> dataMap = CollectionUtils.createMapBuilderAndPut("unitType", unitType).put("unitName", unitName).getMap();
		if(originalStandardUnit!=null) {
			dataMap.put("standardUnit", originalStandardUnit.name());
		}
		// Source data is only copied for new entries, not when editing an existing one.
		if(editFoodEntryId==null) {
			source.copyToFoodEntryExtraDataMap(dataMap);
		}
		return dataMap;
	}

}
