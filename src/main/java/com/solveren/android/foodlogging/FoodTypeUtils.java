/*
 * Maps each FoodType to a color resource ID, returning eggplant for any other value, including
 * null. The dark variant differs from the normal one only for YELLOW and RED.
 */
package com.solveren.android.foodlogging;

import com.lorbebex.calorific.FoodType;
import com.lorbebex.resources.R;

public class FoodTypeUtils {
	public static int colorForFoodType(FoodType foodType) {
		return foodType == FoodType.GREEN ? R.color.apple
				: foodType == FoodType.YELLOW ? R.color.sun
						: foodType == FoodType.RED ? R.color.cherry
								: foodType == FoodType.WATER ? R.color.pbr
										: R.color.eggplant;
	}
	
	/**
	 * GREEN and WATER keep the same colors as in colorForFoodType.
	 */
	public static int darkColorForFoodType(FoodType foodType) {
		return foodType == FoodType.GREEN ? R.color.apple
				: foodType == FoodType.YELLOW ? R.color.sun_dark
						: foodType == FoodType.RED ? R.color.cherry_dark
								: foodType == FoodType.WATER ? R.color.pbr
										: R.color.eggplant;
	}
}
