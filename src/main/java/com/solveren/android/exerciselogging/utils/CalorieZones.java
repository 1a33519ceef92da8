/*
 * Maps a calorie count to one of six ascending calorie zones, each holding a background drawable
 * id and a text color, and floors calorie sums to coarser steps. The constructor fills the zone
 * list in ascending lower-bound order, which getZoneFromCalorieCount relies on; the two static
 * floor helpers share no state with it.
 */
package com.solveren.android.exerciselogging.utils;

import android.graphics.Color;

import java.util.ArrayList;

public class CalorieZones {

	/**
	 * Opaque ARGB color used as the text color only on the top zone, in place of white.
	 */
	private static final int COLOR_GOLDENBROWN = 0xFF4F3514;
	
	public static class CalorieZone {

		/**
		 * Inclusive lower calorie bound; the zone ends where the next zone's bound begins.
		 */
		private final int lowerBoundLimit;
		private final int drawableResourceId;
		private final int textColor;

		public CalorieZone(int lowerBound, int drawableResourceId, int textColor) {
			lowerBoundLimit = lowerBound;
			this.drawableResourceId = drawableResourceId;
			this.textColor = textColor;
		}

		public int getDrawableResId() {
			return drawableResourceId;
		}

		public int getTextColor() {
			return textColor;
		}
		
	}
	
	private ArrayList<CalorieZone> zones = new ArrayList<CalorieZone>();

	public CalorieZones(int blackBackgroundResourceId, int greenBackgroundResourceId, int blueBackgroundResourceId, int bronzeBackgroundResourceId, int silverBackgroundResourceId, int goldBackgroundResourceId) {

		// Bounds must stay ascending, because the lookup compares only neighbouring entries.
		zones.add(new CalorieZone(0, blackBackgroundResourceId, Color.WHITE));
		zones.add(new CalorieZone(300, greenBackgroundResourceId, Color.WHITE));
		zones.add(new CalorieZone(600, blueBackgroundResourceId, Color.WHITE));
		zones.add(new CalorieZone(1000, bronzeBackgroundResourceId, Color.WHITE));
		zones.add(new CalorieZone(1500, silverBackgroundResourceId, Color.WHITE));
		zones.add(new CalorieZone(2000, goldBackgroundResourceId, COLOR_GOLDENBROWN));
	}

	public static int floorToMultipleOf(int val, int multiple){
		
		// floor prevents rounding up, e.g. 299 stays below 300
		float factordFactor = val/(float)multiple;
		
		// Example: val 1234 with multiple 100 gives 12.34, floored to 12, then 1200.
		int roundedMultiplied = (int) (Math.floor(factordFactor) * multiple);
		
		return roundedMultiplied;
	}

	/**
	 * Example: 2750 is at least 2000, so it floors to a multiple of 500 and gives 2500, while 1999
	 * floors to 1900.
	 */
	public static int floorCaloriesBasedOnRange(int caloriesSum){

		final int approximateCalories;

		// < 100 of course we want to be as exact as possible, plot every 10
		if (caloriesSum < 100){
			approximateCalories = floorToMultipleOf(caloriesSum, 10);
		// < 2000 plot every 100
		} else if (caloriesSum < 2000){
			approximateCalories = floorToMultipleOf(caloriesSum, 100);
		// >= 2000 plot every 500
		} else {
			approximateCalories = floorToMultipleOf(caloriesSum, 500);
		}

		return approximateCalories;
	}

	public CalorieZone getZoneFromCalorieCount(int calorieCount) {
		
		// It is assumed zones are ordered by the lower bound.
		// Find the zone by calorie count by scanning the lower bound
		for (int i = 1; i < zones.size(); i++) {
			// Example: 750 matches the pair 600 and 1000 and returns the zone at index 2; a count
			// of 2000 or more matches no pair and reaches the final return.
			if (zones.get(i-1).lowerBoundLimit <= calorieCount && calorieCount < zones.get(i).lowerBoundLimit) {
				return zones.get(i-1);
			}
		}
		
		// return the highest 
		return zones.get(zones.size() - 1);
	}

}
