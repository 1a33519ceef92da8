package com.lorbebex.calorific;

/**
 * Holds references to the amount of food eaten and how each type of food affects the daily grid
 * or water
 */
public enum FoodAmount {
	/**
	 * Values are calories for GREEN, YELLOW and RED, then cups of water. Example: MEDIUM RED
	 * counts 300 calories, and LARGE adds 2 cups.
	 */
	TINY(25, 50, 50, 0.0F),
	SMALL(50, 100, 150, 0.5F),
	MEDIUM(100, 200, 300, 1.0F),
	LARGE(150, 300, 600, 2.0F);
	
	private int caloriesGreen;
	private int caloriesYellow;
	private int caloriesRed;
	private float cupsOfWater;
	
	private FoodAmount(int caloriesGreen, int caloriesYellow, int caloriesRed, float cupsOfWater) {
		this.caloriesGreen = caloriesGreen;
		this.caloriesYellow = caloriesYellow;
		this.caloriesRed = caloriesRed;
		this.cupsOfWater = cupsOfWater;
	}
	
	/** Returns the number of calories the amount of food contributes in the grid. Zero calories for any other food type */
	public int getCalories(FoodType foodType) {
		int calories; 
	    switch (foodType) {
			case GREEN:
				calories = caloriesGreen;
				break;
			case YELLOW:
				calories = caloriesYellow;
				break;
			case RED:
				calories = caloriesRed;
				break;
			default:
				calories = 0;
	    }
	    return calories;
	}
}
