package com.solveren.android.foodlogging.models;

import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.foodlogging.RawFoodUnits;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed view of the JSON fields held by RawFoodUnits.
 */
public class FoodUnits {
	
	private RawFoodUnits rawUnits;
	private Set<StandardUnit> includedUnits;
	private Set<StandardUnit> excludedUnits;
	private List<DisplayableFoodUnit> easyUnits;
	private List<DisplayableFoodUnit> customUnits;

	public FoodUnits(RawFoodUnits rawUnits) {
		try {
			this.rawUnits = rawUnits;
			this.includedUnits = getStandardUnitsFromJson(rawUnits.getStandardUnitIncludesJson());
			this.excludedUnits = getStandardUnitsFromJson(rawUnits.getStandardUnitExcludesJson());
			this.easyUnits = getDisplayableUnitsFromJson(rawUnits.getEasyUnitsJson());
			this.customUnits = getDisplayableUnitsFromJson(rawUnits.getCustomUnitsJson());
		} catch (JSONException e) {
			// Malformed JSON in any field aborts construction with an unchecked exception.
			throw new RuntimeException(e);
		}
		// Easy units are kept sorted by calories.
		if (easyUnits != null && !easyUnits.isEmpty()) {
			Collections.sort(easyUnits, DisplayableFoodUnit.CALORIE_ORDER);
		}
	}

	public RawFoodUnits getRawUnits() {
		return rawUnits;
	}

	public Set<StandardUnit> getIncludedUnits() {
		return includedUnits;
	}

	public Set<StandardUnit> getExcludedUnits() {
		return excludedUnits;
	}

	public List<DisplayableFoodUnit> getEasyUnits() {
		return easyUnits;
	}

	public List<DisplayableFoodUnit> getCustomUnits() {
		return customUnits;
	}

	/**
	 * For each unit string in the JSONArray, look up the corresponding StandardUnit instance, then return a collection of the resulting instances.
	 * @throws JSONException
	 */
    private static Set<StandardUnit> getStandardUnitsFromJson(String unitsJson) throws JSONException {
        // Empty input gives an immutable empty set; otherwise array order is kept and duplicates
        // are dropped.
        if (StringUtils.isEmpty(unitsJson)) {
    		return Collections.<StandardUnit>emptySet();
    	}
    	else {
    		Set<StandardUnit> standardUnits = new LinkedHashSet<StandardUnit>();
    		JSONArray array = new JSONArray(unitsJson);
    		if (array != null) {
	        	for (int i = 0; i < array.length(); i++) {
	        		String unitString = array.getString(i);
					// Unrecognised unit strings are dropped rather than failing the whole parse.
					StandardUnit unit = StandardUnit.safeValueOf(unitString);
					if (unit != null) {
						standardUnits.add(unit);
					}
	        	}
    		}
	        return standardUnits;
    	}
	}

	/**
	 * For each unit in the JSONArray, extract the unit name and the number of calories for that unit.
	 * Add both values as a new DisplayableFoodUnit in a collection, then return that collection.
	 * @throws JSONException
	 */
    private static List<DisplayableFoodUnit> getDisplayableUnitsFromJson(String unitsJson) throws JSONException {
    	// Returns null, not an empty list, for empty input.
    	if (StringUtils.isEmpty(unitsJson)) {
    		return null;
    	}
    	else {
    		List<DisplayableFoodUnit> displayableUnits = new ArrayList<DisplayableFoodUnit>();
    		JSONArray array = new JSONArray(unitsJson);
	        for (int index = 0; index < array.length(); index++) {
	        	JSONObject unit = array.getJSONObject(index);
				// Each element is a one-key object such as {"slice": 80}; only the first key from
				// the iterator is read and any others are ignored.
				String unitName = unit.keys().next();
				// A calorie value that is not numeric throws a JSONException.
				double unitCalories = unit.getDouble(unitName);
				DisplayableFoodUnit displayableUnit = new DisplayableFoodUnit(unitName, unitCalories);
				displayableUnits.add(displayableUnit);
			}
	        return displayableUnits;
    	}
	}
}
