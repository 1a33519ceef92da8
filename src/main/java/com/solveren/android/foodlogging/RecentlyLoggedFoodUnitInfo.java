/*
 * Tallies how a single food was logged: per unit name, both overall and per time slot, and within
 * each unit how often each calorie value was used. updateWithLoggedItem adds one log to the slot
 * map and to the overall map. Queries pick the most used unit or calorie value with
 * Collections.min and comparators that order by descending count, so ties go to the smallest key.
 * Time slots are used exactly as given here, without the snack folding done in the cache.
 */
package com.solveren.android.foodlogging;

import com.lorbebex.calorific.TimeSlot;

import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class RecentlyLoggedFoodUnitInfo {

	/**
	 * Counts across all time slots, updated alongside the per-slot map on every log.
	 */
	private Map<String, UnitInfo> overallUnitNameToInfoMap;
	/**
	 * Per time slot; a slot's map is only created when something is logged in that slot.
	 */
	private Map<TimeSlot, Map<String, UnitInfo>> timeSlotToUnitInfoMap;

	/**
	 * Orders by higher count first, then by name. For example, with counts cup 3, slice 3 and gram
	 * 1, the minimum is cup.
	 */
	private static final Comparator<Map.Entry<String, UnitInfo>> MOST_USED_UNIT_COMPARATOR = new Comparator<Map.Entry<String, UnitInfo>>() {
		@Override
		public int compare(Map.Entry<String, UnitInfo> lhs, Map.Entry<String, UnitInfo> rhs) {
			int diff = -((Integer)lhs.getValue().frequency).compareTo(rhs.getValue().frequency);
			return diff == 0 ? lhs.getKey().compareTo(rhs.getKey()) : diff;
		}
	};

	/**
	 * Orders by higher count first, then by smaller calorie value. For example, with counts 100
	 * twice and 120 twice, the result is 100.
	 */
	private static final Comparator<Map.Entry<Integer, Integer>> MOST_USED_CALORIES_COMPARATOR = new Comparator<Map.Entry<Integer, Integer>>() {
		@Override
		public int compare(Map.Entry<Integer, Integer> lhs, Map.Entry<Integer, Integer> rhs) {
			int diff = -((Integer)lhs.getValue()).compareTo(rhs.getValue());
			return diff == 0 ? lhs.getKey().compareTo(rhs.getKey()) : diff;
		}
	};

	public RecentlyLoggedFoodUnitInfo() {
		this.overallUnitNameToInfoMap = new HashMap<String, UnitInfo>();
		this.timeSlotToUnitInfoMap = new EnumMap<TimeSlot, Map<String,UnitInfo>>(TimeSlot.class);
	}

	public int getUnitNameFrequency(String unitName) {
		return this.getFrequencyForUnitNameFromMap(this.overallUnitNameToInfoMap, unitName);
	}

	public int getUnitNameFrequency(String unitName, TimeSlot timeSlot) {
		Map<String, UnitInfo> unitNameToInfoMap = this.timeSlotToUnitInfoMap.get(timeSlot);
		// Returns 0 when nothing has been logged in the slot.
		return unitNameToInfoMap == null || unitNameToInfoMap.isEmpty() ? 0 : this.getFrequencyForUnitNameFromMap(unitNameToInfoMap, unitName);
	}

	public String getMostFrequentlyUsedUnitName() {
		return this.getMostFrequencyUsedUnitNameFromMap(this.overallUnitNameToInfoMap);
	}

	public String getMostFrequentlyUsedUnitName(TimeSlot timeSlot) {
		Map<String, UnitInfo> unitNameToInfoMap = this.timeSlotToUnitInfoMap.get(timeSlot);
		return unitNameToInfoMap == null || unitNameToInfoMap.isEmpty() ? null : this.getMostFrequencyUsedUnitNameFromMap(unitNameToInfoMap);
	}

	private int getFrequencyForUnitNameFromMap(Map<String, UnitInfo> unitNameToInfoMap, String unitName) {
		int frequency = 0;
		if (!unitNameToInfoMap.isEmpty()) {
			UnitInfo info = unitNameToInfoMap.get(unitName);
			if (info != null) {
				frequency = info.frequency;
			}
		}
		return frequency;
	}

	private String getMostFrequencyUsedUnitNameFromMap(Map<String, UnitInfo> unitNameToInfoMap) {
		// Returns null for an empty map, since Collections.min throws on an empty collection.
		return unitNameToInfoMap.isEmpty() ? null : Collections.min(unitNameToInfoMap.entrySet(), MOST_USED_UNIT_COMPARATOR).getKey();
	}

	public Integer getMostFrequentlyUsedCalories(TimeSlot timeSlot, String unitName) {
		Map<String, UnitInfo> unitNameToInfoMap = this.timeSlotToUnitInfoMap.get(timeSlot);
		return unitNameToInfoMap == null || unitNameToInfoMap.isEmpty() ? null : this.getMostFrequentlyUsedCalories(unitNameToInfoMap, unitName);
	}

	public Integer getMostFrequentlyUsedCalories(String unitName) {
		return this.getMostFrequentlyUsedCalories(this.overallUnitNameToInfoMap, unitName);
	}

	public Integer getMostFrequentlyUsedCalories(Map<String, UnitInfo> unitNameToInfoMap, String unitName) {
		UnitInfo info = unitNameToInfoMap.get(unitName);
		// Returns null when the unit was never logged, or when it was only logged without
		// calories.
		return info == null || info.calorieToFrequencyMap.isEmpty() ? null : Collections.min(info.calorieToFrequencyMap.entrySet(), MOST_USED_CALORIES_COMPARATOR).getKey();
	}

	public void updateWithLoggedItem(TimeSlot timeSlot, String unitName, Integer caloriesLogged) {
		Map<String, UnitInfo> unitNameToInfoMap = this.timeSlotToUnitInfoMap.get(timeSlot);
		if (unitNameToInfoMap == null) {
			unitNameToInfoMap = new HashMap<String, UnitInfo>();
			this.timeSlotToUnitInfoMap.put(timeSlot, unitNameToInfoMap);
		}
		// Both maps receive the same log, so a unit's overall count is the sum of its per-slot
		// counts.
		this.updateUnitInfoMap(unitNameToInfoMap, unitName, caloriesLogged);
		this.updateUnitInfoMap(this.overallUnitNameToInfoMap, unitName, caloriesLogged);
	}

	private void updateUnitInfoMap(Map<String, UnitInfo> unitNameToInfoMap, String unitName, Integer caloriesLogged) {
		UnitInfo info = unitNameToInfoMap.get(unitName);
		if (info == null) {
			info = new UnitInfo();
			unitNameToInfoMap.put(unitName, info);
		}
		// The unit count rises even when calories are null, so a unit can have a count but no
		// calorie history.
		++info.frequency;
		if (caloriesLogged != null) {
			Integer previousCalorieFrequency = info.calorieToFrequencyMap.get(caloriesLogged);
			if (previousCalorieFrequency == null) {
				previousCalorieFrequency = 0;
			}
			// Counts repeated calorie values. For example, logging 150 twice gives 150 a count of
			// 2.
			info.calorieToFrequencyMap.put(caloriesLogged, previousCalorieFrequency + 1);
		}
	}

	/**
	 * Mutable holder updated in place by updateUnitInfoMap.
	 */
	private static class UnitInfo {
		public int frequency;
		public Map<Integer, Integer> calorieToFrequencyMap;

		public UnitInfo() {
			this.frequency = 0;
			this.calorieToFrequencyMap = new HashMap<Integer, Integer>();
		}
	}
}
