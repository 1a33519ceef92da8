package com.solveren.wlc.foodlogging;

/**
 * Enum of food color coding systems. Used to hold some semi-arbitrary metadata about which parts of the food color
 * are reserved for various nutritional needs.
 */
public enum FoodColorSystem {
	/**
	 * Lowest bit of each system's share of the food color value; the starting bits step by 5.
	 */
	OBESITY(0),
	HYPERTENSION(5),
	DIABETES(10),
	COMORBIDITY_DIABETES_HYPERTENSION(15);

	private final int lowestBit;

	private FoodColorSystem(int lowestBit) {
		this.lowestBit = lowestBit;
	}

	public int getLowestBit() {
		return lowestBit;
	}

}
