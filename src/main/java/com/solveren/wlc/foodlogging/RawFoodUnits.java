/*
 * Carries calorie density per gram and per milliliter, plus four unit definitions kept as raw JSON
 * text. `toJsonObject` writes them out under fixed keys. `hasPreciseUnitsDefinitions` reports
 * whether any of the values is present.
 */
package com.solveren.wlc.foodlogging;

import com.solveren.common.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a set of food units definitions and calorific information, as they are defined at the moment of deserialization.
 */
public class RawFoodUnits {
	/**
	 * These are boxed so that null can mean "not given", which is distinct from a value of 0.0.
	 */
	private Double caloriesPerGram;
	private Double caloriesPerMilliliter;

	/**
	 * These stay unparsed strings, and this class never reads their contents.
	 */
	private String standardUnitIncludesJson;
	private String standardUnitExcludesJson;
	private String easyUnitsJson;
	private String customUnitsJson;

	public RawFoodUnits(Double caloriesPerGram, Double caloriesPerMilliliter,
			String standardUnitIncludesJson, String standardUnitExcludesJson, String easyUnitsJson,
			String customUnitsJson) {
		super();
		this.caloriesPerGram = caloriesPerGram;
		this.caloriesPerMilliliter = caloriesPerMilliliter;
		this.standardUnitIncludesJson = standardUnitIncludesJson;
		this.standardUnitExcludesJson = standardUnitExcludesJson;
		this.easyUnitsJson = easyUnitsJson;
		this.customUnitsJson = customUnitsJson;
	}

	public JSONObject toJsonObject() {
		try {
			JSONObject result = new JSONObject();
			// The JSON keys "caloriesPerG" and "caloriesPerML" differ from the field names, so
			// readers of this JSON must use these keys.
			result.put("caloriesPerG", caloriesPerGram);
			result.put("caloriesPerML", caloriesPerMilliliter);
			result.put("standardUnitIncludesJson", standardUnitIncludesJson);
			result.put("standardUnitExcludesJson", standardUnitExcludesJson);
			result.put("easyUnitsJson", easyUnitsJson);
			result.put("customUnitsJson", customUnitsJson);
			return result;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public Double getCaloriesPerGram() {
		return caloriesPerGram;
	}

	public Double getCaloriesPerMilliliter() {
		return caloriesPerMilliliter;
	}

	public String getStandardUnitIncludesJson() {
		return standardUnitIncludesJson;
	}

	public String getStandardUnitExcludesJson() {
		return standardUnitExcludesJson;
	}

	public String getEasyUnitsJson() {
		return easyUnitsJson;
	}

	public String getCustomUnitsJson() {
		return customUnitsJson;
	}

	/**
	 * Only null is tested for the calorie values, so a `caloriesPerGram` of 0.0 alone still
	 * returns true. The method returns false only when both doubles are null and
	 * `StringUtils.isEmpty` holds for all four strings.
	 */
	public boolean hasPreciseUnitsDefinitions() {
		return (caloriesPerGram != null ||
				caloriesPerMilliliter != null ||
				!StringUtils.isEmpty(standardUnitIncludesJson) ||
				!StringUtils.isEmpty(standardUnitExcludesJson) ||
				!StringUtils.isEmpty(easyUnitsJson) ||
				!StringUtils.isEmpty(customUnitsJson));
	}
}
