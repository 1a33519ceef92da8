/*
 * Carries the display data for one logged food entry and converts it to and from JSON.
 * toJsonObject writes the calorie split per food type, the calories, the titles and the flags, and
 * fromJsonObject rebuilds an entry from that form. toJson and fromJson wrap these two and return
 * null on any exception. The row id and servings text are not written, so a round trip gives row
 * id -1 and null servings text.
 */
package com.lorbebex.calorific.foodlogging;

import com.lorbebex.calorific.FoodType;
import com.lorbebex.common.utils.EnumUtils;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayableFoodEntry{
	private long entryRowId;
	/**
	 * Kept by reference as passed in; food types absent from it count as zero percent.
	 */
	private Map<FoodType, Integer> percentByFoodType;
	private int calories;
	private String title;
	private String subtitle;
	/**
	 * Transient and never written to JSON, so entries rebuilt by fromJsonObject always hold null
	 * here.
	 */
	private transient String servingsText;
	private boolean skippedMeal;
	private boolean isCustomFood;
	private boolean needsCustomFoodDetails;
	private boolean submittedCustomFoodDetails;
	private boolean isRecipe;

	public DisplayableFoodEntry(long entryRowId, Map<FoodType, Integer> percentByFoodType, int calories, String title,
			String subtitle, String servingsText, boolean isCustomFood, boolean needsCustomFoodDetails,
			boolean submittedCustomFoodDetails, boolean representsRecipe, boolean representsSkipMeal) {
		this.entryRowId = entryRowId;
		this.percentByFoodType = percentByFoodType;
		this.calories = calories;
		this.servingsText = servingsText;
		this.title = title;
		this.subtitle = subtitle;
		this.isCustomFood = isCustomFood;
		this.needsCustomFoodDetails = needsCustomFoodDetails;
		this.submittedCustomFoodDetails = submittedCustomFoodDetails;
		this.isRecipe = representsRecipe;
		this.skippedMeal = representsSkipMeal;
	}

	public long getEntryRowId() {
		return entryRowId;
	}

	public int getCalories(){
		return calories;
	}

	public String getServingsText() {
		return servingsText;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public boolean isCustomFood() {
		return isCustomFood;
	}

	public boolean needsCustomFoodDetails() {
		return needsCustomFoodDetails;
	}

	public boolean hasSubmittedCustomFoodDetails() {
		return submittedCustomFoodDetails;
	}

	public boolean representsRecipe() {
		return isRecipe;
	}
	
	public boolean representsSkipMeal() {
		return skippedMeal;
	}
	
	public int getPercentCaloriesForFoodType(FoodType foodType){
		return (percentByFoodType.containsKey(foodType)) ? percentByFoodType.get(foodType) : 0;
	}

	/**
	 * True only when GREEN has a nonzero share and every other type is zero or absent: GREEN at
	 * 100 with others at 0 is green, GREEN at 60 with another type at 40 is not, and an empty map
	 * is not.
	 */
	public boolean isGreen(){
		
		boolean result = false;
		
		for (Map.Entry<FoodType, Integer> entry : percentByFoodType.entrySet()){
			if (entry.getKey() != FoodType.GREEN && entry.getValue() != 0){
				return result;
			}
		}
		
		result = percentByFoodType.containsKey(FoodType.GREEN) && percentByFoodType.get(FoodType.GREEN) != 0;
		
		return result;
	}

	
	/**
	 * Any exception, including JSONException from toJsonObject, is swallowed and null is returned.
	 */
	public String toJson(){

		String jsonString = null;
		try{
			JSONObject jsonObject = new JSONObject();
			toJsonObject(jsonObject);
			jsonString = jsonObject.toString();
		} catch(Exception ex){
		}
		return jsonString;
	}

	public void toJsonObject(JSONObject jsonObject) throws JSONException{
		JSONObject foodTypeObject = new JSONObject();
		for (Map.Entry<FoodType, Integer> entry : percentByFoodType.entrySet()){
			foodTypeObject.putOpt(entry.getKey().toString(), entry.getValue());
		}
		// Omits the key entirely when the map is empty, and fromJsonObject then rebuilds an empty
		// map.
		if (foodTypeObject.length() > 0){
			jsonObject.put("percentByFoodType", foodTypeObject);
		}
		
		jsonObject.put("calories", calories);
		jsonObject.put("title", title);
		// putOpt skips a null subtitle, so the key is absent and fromJsonObject reads back null.
		jsonObject.putOpt("subtitle", subtitle);
		jsonObject.put("isRecipe", isRecipe);
		jsonObject.putOpt("skippedMeal", skippedMeal);
		jsonObject.put("isCustomFood", isCustomFood);
		jsonObject.put("needsCustomFoodDetails", needsCustomFoodDetails);
		jsonObject.put("submittedCustomFoodDetails", submittedCustomFoodDetails);
	}
	
	/**
	 * Returns null if the text fails to parse or a required field is missing.
	 */
	public static DisplayableFoodEntry fromJson(String json){
		DisplayableFoodEntry entry = null;
		
		try{
			JSONObject jsonObject = new JSONObject(json);
			entry = fromJsonObject(jsonObject);
		} catch(Exception ignored){}
		
		return entry;
	}	
	
	public static DisplayableFoodEntry fromJsonObject(JSONObject jsonObject) throws JSONException, ParseException{
		DisplayableFoodEntry entry;
		
		Map<FoodType, Integer> percent = new HashMap<FoodType, Integer>();
		if (jsonObject.has("percentByFoodType")){
			JSONObject foodTypeObject = jsonObject.getJSONObject("percentByFoodType");
			
			Iterator<String> itr = foodTypeObject.keys();
			while (itr.hasNext()){
				String key = itr.next();
				// Keys that safeValueOf cannot map to a FoodType are dropped instead of failing
				// the whole entry.
				FoodType type = EnumUtils.safeValueOf(FoodType.class, key);
				if (type != null){
					percent.put(type, foodTypeObject.getInt(type.toString()));
				}
			}
		}
			
		// calories and title are required, because getInt and getString throw JSONException when
		// they are missing; the remaining fields fall back to defaults.
		Integer calories = jsonObject.getInt("calories");
		String title = jsonObject.getString("title");
		String subtitle = jsonObject.optString("subtitle", null);
		boolean representsRecipe = jsonObject.optBoolean("isRecipe", false);
		boolean representsSkippedMeal = jsonObject.optBoolean("skippedMeal", false);
		boolean isCustomFood = jsonObject.optBoolean("isCustomFood", false);
		boolean needsCustomFoodDetails = false;
		boolean submittedCustomFoodDetails = false;
		// The two detail flags are read only for custom foods; otherwise they stay false even if
		// present in the JSON.
		if (isCustomFood){
			needsCustomFoodDetails = jsonObject.optBoolean("needsCustomFoodDetails", false);
			submittedCustomFoodDetails = jsonObject.optBoolean("submittedCustomFoodDetails", false);
		}
		
		// Row id -1 and null servings text are used because neither value is stored in the JSON.
		entry = new DisplayableFoodEntry(-1, percent, calories, title, subtitle, null, isCustomFood, needsCustomFoodDetails, submittedCustomFoodDetails, representsRecipe, representsSkippedMeal);
		return entry;
	}
}
