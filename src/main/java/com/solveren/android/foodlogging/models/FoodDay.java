package com.solveren.android.foodlogging.models;

import com.solveren.common.utils.DateUtils;
import com.solveren.shared.loggedFoods.model.NutrientBudgetCalculator;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.TimeSlot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One day's food entries, plus per-FoodType calorie totals kept up to date as entries are added
 * and removed.
 */
public class FoodDay {
	private final Calendar date;
	
	private final ArrayList<FoodEntry> entries;

	private int calorieBudget;
	private int waterGoal;

	// These hold the calories eaten per type per day, so that we don't have to iterate over elements when querying for calorie percentage
	private final int[] caloriesByFoodType = new int[FoodType.values().length];
	/**
	 * Goal shares indexed by FoodType ordinal; the three shares add up to 1.
	 */
	private final float[] budgetGoalByFoodType = new float[] { 0.3f, 0.45f, 0.25f} ;
	
	public FoodDay(Calendar calendar, int calorieBudget, int waterGoal) {
		// Normalised to the start of the day, so days built from different times on the same date
		// hold equal dates.
		this.date = DateUtils.getBeginningOfDay(calendar);
		this.calorieBudget = calorieBudget;
		this.waterGoal = waterGoal;
		this.entries = new ArrayList<FoodEntry>();
	}
	
	public Calendar getDate() {
		return this.date;
	}
	
	public List<FoodEntry> getFoodEntries() {
		// Read-only view, because changes must go through addFoodEntry and removeFoodEntry to keep
		// caloriesByFoodType in step.
		return Collections.unmodifiableList(entries);
	}
	
	public static List<FoodEntry> getFoodEntriesByType(List<FoodEntry> entries, FoodType foodType) {
		List<FoodEntry> entriesByType = new ArrayList<FoodEntry>();
		for (FoodEntry entry : entries) {
			// An entry counts for a type only with a positive amount for it, and one entry can
			// appear in several types' lists.
			Integer candidateCalories = entry.getCaloriesPerFoodTypeMap().get(foodType);
			if ((candidateCalories != null) && (candidateCalories.intValue() > 0)) {
				entriesByType.add(entry);
			}
		}
		return entriesByType;
	}

	// Succeeds even if there are no entries. Return an empty list in this case.
	public List<FoodEntry> getFoodEntriesForTimeSlot(TimeSlot timeSlot) {
		List<FoodEntry> foodEntriesInSlot = new ArrayList<FoodEntry>();
		
		for(FoodEntry fe : entries) {
			if(fe.getTimeSlot() == timeSlot) {
				foodEntriesInSlot.add(fe);
			}
		}
		
		return foodEntriesInSlot;
	}

	public boolean hasMealBeenLogged(TimeSlot timeSlot) {
		return !getFoodEntriesForTimeSlot(timeSlot).isEmpty();
	}

	// One list of food entries per time slot, might be empty.
	public ArrayList<List<FoodEntry>> getListOfFoodEntriesPerTimeSlot() {
		ArrayList<List<FoodEntry>> mealList = new ArrayList<List<FoodEntry>>();
		for(TimeSlot timeSlot : TimeSlot.values()) {
			mealList.add(getFoodEntriesForTimeSlot(timeSlot));
		}
		return mealList;
	}

	// One list of food entries per unfinished main meal time slot.
	public ArrayList<List<FoodEntry>> getListOfFoodEntriesPerUnfinishedMainMealTimeSlot() {
		ArrayList<List<FoodEntry>> mealList = new ArrayList<List<FoodEntry>>();
		for (TimeSlot timeSlot : getListOfUnfinishedMainMealTimeSlots()) {
			mealList.add(getFoodEntriesForTimeSlot(timeSlot));
		}
		return mealList;
	}
	
	/**
	 * Main meals that are neither logged nor skipped, in TimeSlot declaration order.
	 */
	public ArrayList<TimeSlot> getListOfUnfinishedMainMealTimeSlots() {
		ArrayList<TimeSlot> timeSlots = new ArrayList<TimeSlot>();
		for(TimeSlot timeSlot : TimeSlot.values()) {
			// Snacks are not main meals, and are skipped here.
			if(!timeSlot.isASnack() && !isSkippedMeal(timeSlot) && !hasMealBeenLogged(timeSlot)) {
				timeSlots.add(timeSlot);
			}
		}
		return timeSlots;
	}

	// Get the main meals that have been logged or skipped, i.e. not an empty meal.
	public ArrayList<TimeSlot> getListOfFinishedMainMealTimeSlots() {
		ArrayList<TimeSlot> timeSlots = new ArrayList<TimeSlot>();
		for(TimeSlot timeSlot : TimeSlot.values()) {
			// Snacks are not main meals, and are skipped here.
			if(!timeSlot.isASnack() && (isSkippedMeal(timeSlot) || hasMealBeenLogged(timeSlot))) {
				timeSlots.add(timeSlot);
			}
		}
		return timeSlots;
	}
	
	// One list of food entries per time slot, might be empty.
	public HashMap<TimeSlot, List<FoodEntry>> getMapOfFoodEntriesPerTimeSlot() {
		HashMap<TimeSlot, List<FoodEntry>> mealList = new HashMap<TimeSlot, List<FoodEntry>>();
		for(TimeSlot timeSlot : TimeSlot.values()) {
			mealList.put(timeSlot, getFoodEntriesForTimeSlot(timeSlot));
		}
		return mealList;
	}

	public void addFoodEntry(FoodEntry foodEntry) {
		entries.add(foodEntry);
		// The totals stay correct only if an entry's calorie map is unchanged between adding it
		// and removing it, since removal subtracts the same map.
		Map<FoodType, Integer> caloriesPerFoodTypeMap = foodEntry.getCaloriesPerFoodTypeMap();
		for (Map.Entry<FoodType, Integer> mapping : caloriesPerFoodTypeMap.entrySet()) {
			this.caloriesByFoodType[mapping.getKey().ordinal()] += mapping.getValue();
		}
	}
	
	public void removeFoodEntry(long rowId) {
		// An unknown row id is ignored, and only the first entry with that id is removed.
		FoodEntry entry = getFoodEntryByRowId(rowId);
		if(entry != null) {
			Map<FoodType, Integer> caloriesPerFoodTypeMap = entry.getCaloriesPerFoodTypeMap();
			for (Map.Entry<FoodType, Integer> mapping : caloriesPerFoodTypeMap.entrySet()) {
				this.caloriesByFoodType[mapping.getKey().ordinal()] -= mapping.getValue();
			}
			entries.remove(entry);
		}
	}
	
	public FoodEntry getFoodEntryByRowId(long rowId) {
		for(FoodEntry foodEntry : this.entries) {
			if(foodEntry.getRowId() == rowId) {
				return foodEntry;
			}
		}
		return null;
	}
	
	/**
	 * Returns the calories for a specific food type, in this case, for simplicity, 
	 * the calories is a (rounded) integer
	 * @param foodType
	 * @return int - Total calories for a food type in a day
	 */
	public int getCaloriesForFoodType(FoodType foodType) {
		return this.caloriesByFoodType[foodType.ordinal()];
	}
	

	/**
	 * Gets the percentage of calories of a given foodType for a specific timeSlot
	 * @param foodType
	 * @param timeSlot
	 * @return int - percentage [0-100]
	 */
	public int getCaloriePercentageByFoodTypeAndTimeSlot(FoodType foodType, TimeSlot timeSlot) {
		int caloriesPerTimeSlot = getCaloriesByFoodTypeAndTimeSlot(foodType, timeSlot);
		int allCaloriesPerTimeSlot = 0;
		for (FoodEntry entry : entries) {
			if(entry.getTimeSlot() == timeSlot) {
				allCaloriesPerTimeSlot += entry.getCaloriesForFoodEntry();
			}
		}
		// Truncates toward zero: 150 of 400 calories gives 37.
		return (int)((caloriesPerTimeSlot * 100f)/allCaloriesPerTimeSlot);
	}

	/**
	 * Gets the calories of a given foodType for a specific timeSlot
	 * @param foodType
	 * @param timeSlot
	 * @return int - calories
	 */
	public int getCaloriesByFoodTypeAndTimeSlot(FoodType foodType, TimeSlot timeSlot) {
		int caloriesPerTimeSlot = 0;
		for (FoodEntry entry : entries) {
			if(entry.getTimeSlot() == timeSlot) {
				Integer calories = entry.getCaloriesPerFoodTypeMap().get(foodType);
				if (calories != null) {
					caloriesPerTimeSlot += calories;
				}
			}
		}
		return caloriesPerTimeSlot;
	}
	
	public int getCaloriesForTimeSlot(TimeSlot timeSlot) {
		return getCaloriesForEntries(getFoodEntriesForTimeSlot(timeSlot));
	}

	public static int getCaloriesForEntries(List<FoodEntry> entries) {
		int totalCalories = 0;
		for (FoodEntry foodEntry : entries) {
			totalCalories += foodEntry.getCaloriesForFoodEntry();
		}
		return totalCalories;
	}
	
	/**
	 * Returned as stored in the breakdown, with no unit conversion.
	 */
	public static int getSodiumForEntry(FoodEntry foodEntry) {
		return getMacronutrientsForEntry(foodEntry, "sodium");
	}

	public static int getSodiumForEntries(List<FoodEntry> entries) {
		int totalSodium = 0;
		for(FoodEntry foodEntry : entries) {
			totalSodium += getSodiumForEntry(foodEntry);
		}
		return totalSodium;
	}

	public int getTotalSodium() {
		return getSodiumForEntries(entries);
	}
	
	public int getSodiumForTimeSlot(TimeSlot timeSlot) {
		return getSodiumForEntries(getFoodEntriesForTimeSlot(timeSlot));
	}
	
	/**
	 * Integer division truncates, so 2999 mg gives 2 g.
	 */
	public static int getCarbohydratesForEntry(FoodEntry foodEntry) {
		// Delivered amount is in mg, but we want to return grams
		return getMacronutrientsForEntry(foodEntry, "carbohydrate") / 1000;
	}

	public static int getCarbohydratesForEntries(List<FoodEntry> entries) {
		int totalCarbohydrates = 0;
		for (FoodEntry foodEntry : entries) {
			totalCarbohydrates += getCarbohydratesForEntry(foodEntry);
		}
		return totalCarbohydrates;
	}

	public int getCarbohydratesForTimeSlot(TimeSlot timeSlot) {
		return getCarbohydratesForEntries(getFoodEntriesForTimeSlot(timeSlot));
	}

	public int getTotalCarbohydrates() {
		return getCarbohydratesForEntries(entries);
	}
	
	public int getTotalCalories() {
		return getCaloriesForEntries(entries);
	}

	/**
	 * Gets the percentage of calories of a given foodType 
	 * @param foodType (includes only real foods)
	 * @return int - calorie percentage for real food [0-100]
	 */
	public int getCaloriePercentageOfFoodType(FoodType foodType) {
		int totalRealFoodCalories = 0;

		for(FoodType type : FoodType.REAL_FOOD) {
			totalRealFoodCalories += this.getCaloriesForFoodType(type);
		}
		
		// With no real-food calories this returns 0 rather than dividing.
		if(totalRealFoodCalories <= 0.005f) return 0;
		
		// The share is of real-food calories only, truncated: 250 of 700 gives 35.
		return this.caloriesByFoodType[foodType.ordinal()] * 100 / totalRealFoodCalories;
	}

	public int getCalorieGoalByFoodType(FoodType foodType) {
		// Rounded to the nearest calorie: a budget of 2000 at 0.45 gives 900.
		return Math.round(this.getCalorieBudget() * this.budgetGoalByFoodType[foodType.ordinal()]);
	}
	
	public boolean isEmpty() {
		return entries.isEmpty();
	}
	
	public int getCalorieBudget() {
		return calorieBudget;
	}

	public NutrientBudgetCalculator getNutrientBudgetCalculator() {
		return new NutrientBudgetCalculator(getCalorieBudget());
	}

	public int getWaterGoal() {
		return waterGoal;
	}

	public void setCalorieBudget(int calorieBudget) {
		this.calorieBudget = calorieBudget;
	}
	
	public void setWaterGoal(int waterGoal) {
		this.waterGoal = waterGoal;
	}
	
	public int getMealCount() {
		// Counts distinct slots with any entry, including a skipped-meal marker.
		Set<TimeSlot> timeSlots = EnumSet.noneOf(TimeSlot.class);
		for (FoodEntry entry : entries) {
			timeSlots.add(entry.getTimeSlot());
		}
		return timeSlots.size();
	}
	
	/**
	 * Returns null when there are no entries; on equal times the slot earlier in TimeSlot order
	 * wins, because after() is strict.
	 */
	public TimeSlot lastTimeSlotLogged() {
		/* 
		 * Finds the time slot whose last entry was inserted most recently,
		 * taking the last entry of each time slot as that slot's most recent one.
		 */
		FoodEntry mostRecentEntry = null;
		TimeSlot mostRecentTimeSlot = null;
		for (TimeSlot slot : TimeSlot.values()) {
			List<FoodEntry> entriesPerSlot = getFoodEntriesForTimeSlot(slot);
			if (entriesPerSlot.size() > 0) {
				// entries keeps add order, so this is the entry added most recently to the slot.
				FoodEntry lastInSlot = entriesPerSlot.get(entriesPerSlot.size() - 1);
				if (mostRecentTimeSlot == null || lastInSlot.getTimeInserted().after(mostRecentEntry.getTimeInserted())) {
					mostRecentEntry = lastInSlot;
					mostRecentTimeSlot = slot;
				}
			}
		}
		return mostRecentTimeSlot;
	}
	
	public int getNonSnackMealCount() {
		Set<TimeSlot> timeSlots = EnumSet.noneOf(TimeSlot.class);
		for (FoodEntry entry : entries) {
			if (!entry.getTimeSlot().isASnack()) {
				timeSlots.add(entry.getTimeSlot());
			}
		}
		return timeSlots.size();
	}
	
	public int getCaloriesLeft() {
		// Never negative; going over budget reports 0.
		return Math.max(0, this.calorieBudget - getTotalCalories());
	}

	public int getPercentageOfFoodType(FoodType foodType) {
		return getCaloriePercentageOfFoodType(foodType);
	}

	public boolean isSkippedMeal(TimeSlot timeSlot) {
		return isSkippedMeal(getFoodEntriesForTimeSlot(timeSlot));
	}

	public static boolean isSkippedMeal(List<FoodEntry> entries) {
		// A meal counts as skipped only when the marker is the slot's sole entry; food logged
		// alongside it makes the slot not skipped.
		return (entries.size() == 1)? entries.get(0).isSkippedMealMarker() : false;
	}
	
	private static int getMacronutrientsForEntry(FoodEntry foodEntry, String macronutrientKey) {
		int macronutrient = 0;
		JSONObject nutritionBreakdown = foodEntry.getNutritionBreakdown();
	    if(nutritionBreakdown != null && nutritionBreakdown.has(macronutrientKey)) {
            try {
                // Truncated toward zero; a value that is not numeric leaves 0.
                macronutrient = (int)(nutritionBreakdown.getDouble(macronutrientKey));
            } catch (JSONException e) {
    			// Leave value as 0
    		}
	    }
	    return macronutrient;
	}
}
