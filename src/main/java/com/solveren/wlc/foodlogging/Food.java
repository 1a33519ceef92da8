/*
 * Holds one food's identifiers, color type, barcode, brand, name, units data and nutritional JSON,
 * and returns them through getters. The `toJsonObject` method serializes the fields and nests the
 * JSON from `RawFoodUnits`. It does not write `searchDocumentId` or `nutritionalData`. A separate
 * static helper builds the display label that `getBrandAndName` returns.
 */
package com.solveren.wlc.foodlogging;

import com.solveren.common.utils.StringUtils;
import com.lorbebex.calorific.FoodType;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Food {
	private static final String BRAND_AND_NAME_FORMAT = "%s %s";

	private long searchDocumentId;
	private UUID uuid;
	private UUID categoryUuid;
	private FoodType color;
	private String barcode;
	private String name;
	private String brand;
	private RawFoodUnits rawFoodUnits;
	private JSONObject nutritionalData;

	public Food(long searchDocumentId, UUID uuid, UUID categoryUuid, FoodType color,
			String barcode, String name, String brand, RawFoodUnits rawFoodUnits,
			JSONObject nutritionalData) {
		super();
		this.searchDocumentId = searchDocumentId;
		this.uuid = uuid;
		this.categoryUuid = categoryUuid;
		this.color = color;
		this.barcode = barcode;
		this.name = name;
		this.brand = brand;
		this.rawFoodUnits = rawFoodUnits;
		this.nutritionalData = nutritionalData;
	}

	public String getBrandAndName() {
		return composeBrandAndName(brand, name);
	}

	public long getSearchDocumentId() {
		return searchDocumentId;
	}

	public UUID getUuid() {
		return uuid;
	}

	public UUID getCategoryUuid() {
		return categoryUuid;
	}

	public FoodType getColor() {
		return color;
	}

	public String getBarcode() {
		return barcode;
	}

	public String getName() {
		return name;
	}

	public String getBrand() {
		return brand;
	}

	public RawFoodUnits getRawFoodUnits() {
		return rawFoodUnits;
	}

	public JSONObject getNutritionalData() {
		return nutritionalData;
	}

	/**
	 * A null `rawFoodUnits` fails at the nested call below. A checked `JSONException` is rethrown
	 * unchecked, so callers need no try block.
	 */
	public JSONObject toJsonObject() {
		try {
			JSONObject result = new JSONObject();
			result.put("uuid", uuid);
			// `putOpt` skips a null `categoryUuid`, so the key is absent rather than present with
			// no value.
			result.putOpt("categoryUuid", categoryUuid);
			result.put("color", color);
			result.put("barcode", barcode);
			result.put("name", name);
			result.put("brand", brand);
			result.put("rawFoodUnits", rawFoodUnits.toJsonObject());
			return result;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Compares case-insensitively in the default locale and skips the brand when the name already
	 * starts with it. For example, brand "Acme" with name "acme oats" gives "acme oats", and brand
	 * "Acme" with name "Oats" gives "Acme Oats". When `StringUtils.isEmpty` reports the brand as
	 * empty, the name is returned unchanged. Otherwise `name` must be non-null, because it is
	 * lowercased.
	 */
	public static String composeBrandAndName(String brand, String name) {
		if (StringUtils.isEmpty(brand)
				|| name.toLowerCase(Locale.getDefault()).startsWith(brand.toLowerCase(Locale.getDefault()))) {
			return name;
		} else {
			return String.format(Locale.getDefault(), BRAND_AND_NAME_FORMAT, brand, name);
		}
	}

}
