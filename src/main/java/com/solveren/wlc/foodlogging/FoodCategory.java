/*
 * Holds a food category's UUID, code, color type, name, description and default units. `toString`
 * returns the name, so anything that prints the object shows the category name. `BLANK_CATEGORY`
 * is one shared instance whose fields are all null.
 */
package com.solveren.wlc.foodlogging;

import com.lorbebex.calorific.FoodType;

import java.util.UUID;

public class FoodCategory {
	/**
	 * Every field is null here, so `toString` on this instance returns null.
	 */
	public static final FoodCategory BLANK_CATEGORY = new FoodCategory();

	private UUID uuid;
	private String code;

	private FoodType color;

	private String name;
	private String description;

	private RawFoodUnits rawFoodUnits;

	/**
	 * Being private, this constructor can only build the shared blank instance.
	 */
	private FoodCategory() {
		// intentional noop, used to create a singleton instance
	}

	public FoodCategory(UUID uuid, String code, FoodType color, String name, String description,
			RawFoodUnits rawFoodUnits) {
		super();
		this.uuid = uuid;
		this.code = code;
		this.color = color;
		this.name = name;
		this.description = description;
		this.rawFoodUnits = rawFoodUnits;
	}

	public UUID getUuid() {
		return uuid;
	}

	public String getCode() {
		return code;
	}

	public FoodType getColor() {
		return color;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public RawFoodUnits getRawFoodUnits() {
		return rawFoodUnits;
	}

	@Override
	public String toString() {
		return getName();
	}
}
