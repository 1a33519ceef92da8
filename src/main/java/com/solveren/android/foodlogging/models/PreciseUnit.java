/*
 * Pairs a unit name with the calories for one of that unit and a unit type, and can keep the
 * standard unit it was built from. fromStandardUnit renders the standard unit's name and scales a
 * calories-per-SI-unit figure by that unit's conversion factor for the default locale.
 * DISPLAY_COMPARATOR sorts units for display.
 */
package com.solveren.android.foodlogging.models;

import com.solveren.android.foodlogging.FoodUnitRenderer;
import com.solveren.android.foodlogging.fooddatabase.ResourceAbstraction.FoodResources;
import com.solveren.android.foodlogging.models.StandardUnit.UnitType;
import com.solveren.common.utils.CollectionUtils;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

/**
 * A unit with its calories, used for the "Precise Units" list.
 */
public class PreciseUnit {
	
	/**
	 * Orders units by type in the sequence custom, volume, weight, energy, and by name within a
	 * type. Each unit's type must appear in typeOrder, because get returns null for any other
	 * type.
	 */
	public static final Comparator<PreciseUnit> DISPLAY_COMPARATOR = new Comparator<PreciseUnit>() {
		// Display order of the unit types
		private final Map<UnitType,Integer> typeOrder = CollectionUtils.arrayToIndexMap(
			new UnitType[] {
				UnitType.CUSTOM,
				UnitType.VOLUME,
				UnitType.WEIGHT,
				UnitType.ENERGY
			}
		);
		
		@Override
		public int compare(PreciseUnit lhs, PreciseUnit rhs) {
			int typeComparison = typeOrder.get(lhs.type).compareTo(typeOrder.get(rhs.type));
			
			if (typeComparison == 0) {
				return lhs.name.compareTo(rhs.name);
			}
			else {
				return typeComparison;
			}
		}
	
	};
	
	private String name;
	private double calories;
	private StandardUnit originalStandardUnit;
	private UnitType type;
	
	public PreciseUnit(String name, double calories, UnitType type, StandardUnit originalStandardUnit) {
		this.name = name;
		this.calories = calories;
		this.type = type;
		this.originalStandardUnit = originalStandardUnit;
	}

	public PreciseUnit(String name, double calories, UnitType type) {
		this(name, calories, type, null);
	}

	public String getName() {
		return name;
	}
	public double getCalories() {
		return calories;
	}
	public StandardUnit getOriginalStandardUnit() {
		return originalStandardUnit;
	}
	public UnitType getUnitType() {
		return type;
	}
	
    public static PreciseUnit fromStandardUnit(StandardUnit standardUnit, FoodResources res, double caloriesPerSiUnit) {
		FoodUnitRenderer unitRenderer = new FoodUnitRenderer(res);
		String name = unitRenderer.render(standardUnit);
		UnitType unitType = standardUnit.getUnitType();
		double conversionFactor = standardUnit.getSiConversionFactor(Locale.getDefault());
		// Calories per unit are the conversion factor times calories per SI unit: a factor of 0.5
		// and 120 calories per SI unit give 60.
		double calories = (conversionFactor * caloriesPerSiUnit);
		return new PreciseUnit(name, calories, unitType, standardUnit);
	}
}
