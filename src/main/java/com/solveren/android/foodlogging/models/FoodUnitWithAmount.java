/*
 * Pairs a food amount with either an easy unit or a precise unit and derives calories and a
 * portion label from it. The easy unit wins whenever it is non-null; only then may the precise
 * unit be left unset. The setters return this, so the units can be chained onto the constructor.
 */
package com.solveren.android.foodlogging.models;

import android.content.Context;

import com.lorbebex.resources.R;

public class FoodUnitWithAmount {
	private double amount;
	private DisplayableFoodUnit easyUnit;
	private PreciseUnit preciseUnit;
	
	public FoodUnitWithAmount(double amount) {
		this.amount = amount;
		this.easyUnit = null;
		this.preciseUnit = null;
	}
	
	public FoodUnitWithAmount setEasyUnit(DisplayableFoodUnit unit) {
		this.easyUnit = unit;
		return this;
	}
	
	public FoodUnitWithAmount setPreciseUnit(PreciseUnit unit) {
		this.preciseUnit = unit;
		return this;
	}
	
	public DisplayableFoodUnit getEasyUnit() {
		return this.easyUnit;
	}
	
	public PreciseUnit getPreciseUnit() {
		return this.preciseUnit;
	}
	
	public double getAmount() {
		return this.amount;
	}
	
	public int getCalories() {
		double caloriesPerUnit;
		if (hasEasyUnit()) {
			caloriesPerUnit = easyUnit.getCalories();
		}
		else { // preciseUnit
			caloriesPerUnit = preciseUnit.getCalories();
		}
		// Rounds to the nearest whole calorie: 1.5 units at 73 calories each is 109.5, which
		// becomes 110.
		return (int) Math.round(this.amount * caloriesPerUnit);
	}

	public String getPortionString(Context context) {
		return (hasEasyUnit()) ? 
				easyUnit.getName() : 
				context.getString(R.string.food_search_portion_text_format, trimmedAmountString(), preciseUnit.getName());
	}

	private String trimmedAmountString() {
		// Prints as few decimals as exactly fit: 2.0 gives "2", 2.5 gives "2.5" because 25 equals
		// its rounding, and 2.25 gives "2.25".
		if (amount == Math.round(amount)) {
			return Integer.toString((int) amount);
		}
		else if (amount * 10 == Math.round(amount * 10)) {
			return String.format("%.1f", amount);
		}
		else {
			return String.format("%.2f", amount);
		}
	}

	public boolean hasEasyUnit() {
		return easyUnit != null;
	}
}
