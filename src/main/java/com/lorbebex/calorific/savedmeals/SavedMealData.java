package com.lorbebex.calorific.savedmeals;

import com.solveren.common.utils.SqlDateUtils;
import com.lorbebex.calorific.FoodEntry;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class SavedMealData.
 */
public class SavedMealData {
	/** The id. */
	private long id;
	/** The uuid. */
	private UUID uuid;
	/** The date saved. */
	private Calendar dateSaved;

	/** The meal name. */
	private String mealName;
	/** The food list. */
	private List<FoodEntry> foodList;

	/**
	 * Instantiates a new saved meal data.
	 */
	public SavedMealData() {

	}

	/**
	 * Instantiates a new saved meal data.
	 * 
	 * @param mealName
	 *            the meal name
	 * @param foodList
	 *            the food list
	 */
	public SavedMealData(String mealName, List<FoodEntry> foodList) {
		this.mealName = mealName;
		// A null list yields an empty list, never null, and the caller's list object is never
		// stored here.
		this.foodList = new ArrayList<FoodEntry>();
		if (foodList != null) {
			for (FoodEntry curEntry : foodList) {
				this.foodList.add(FoodEntry.getCopyOf(curEntry));
			}
		}
	}

	/**
	 * Gets the id.
	 * 
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * Sets the id.
	 * 
	 * @param id
	 *            the new id
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Gets the uuid.
	 * 
	 * @return the uuid
	 */
	public UUID getUuid() {
		return uuid;
	}

	/**
	 * Sets the uuid.
	 * 
	 * @param uuid
	 *            the new uuid
	 */
	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	/**
	 * Gets the date saved.
	 * 
	 * @return the date saved
	 */
	public Calendar getDateSaved() {
		return dateSaved;
	}

	/**
	 * Sets the date saved.
	 * 
	 * @param dateSaved
	 *            the new date saved
	 */
	public void setDateSaved(Calendar dateSaved) {
		this.dateSaved = dateSaved;
	}

	/**
	 * Gets the meal name.
	 * 
	 * @return the meal name
	 */
	public String getMealName() {
		return mealName;
	}

	/**
	 * Sets the meal name.
	 * 
	 * @param mealName
	 *            the new meal name
	 */
	public void setMealName(String mealName) {
		this.mealName = mealName;
	}

	/**
	 * Gets the food list.
	 * 
	 * @return the food list
	 */
	public List<FoodEntry> getFoodList() {
		return foodList;
	}

	/**
	 * Sets the food list.
	 * 
	 * @param foodList
	 *            the new food list
	 */
	public void setFoodList(List<FoodEntry> foodList) {
		// Unlike the constructor, this keeps the caller's list itself, so later changes to that
		// list show up in this meal.
		this.foodList = foodList;
	}

	/**
	 * Gets the meal data as json string.
	 * 
	 * @return the meal data as json
	 */
	public String getMealDataAsJson() {
		try {
			JSONObject mealDataAsJson = new JSONObject();
			// A null name is left out of the JSON instead of being written as a null value.
			if (mealName!= null){
				mealDataAsJson.put("mealName", mealName);
			}
			JSONArray foodEntryJsonArray = new JSONArray();
			if (foodList != null){
				for (FoodEntry curEntry : foodList) {
					JSONObject curFoodEntryJson = new JSONObject();
					curEntry.toJsonObject(curFoodEntryJson);
					foodEntryJsonArray.put(curFoodEntryJson);
				}
			}
			// foodList is always written, as an empty array when there are no entries.
			mealDataAsJson.put("foodList", foodEntryJsonArray);
			return mealDataAsJson.toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Populate meal data from json string.
	 * 
	 * @param mealDataJson
	 *            the meal data json
	 */
	public void populateMealDataFromJsonString(String mealDataJson){
		try {
			JSONObject mealData = new JSONObject(mealDataJson);
			// mealName and foodList are optional; a missing name is read back as null.
			mealName = mealData.has("mealName") ? mealData.getString("mealName") : null;
			// Any earlier list is replaced, not appended to.
			foodList = new ArrayList<FoodEntry>();
			if (mealData.has("foodList")) {
				JSONArray foodEntryJsonArray = mealData.getJSONArray("foodList");
				for (int i = 0; i < foodEntryJsonArray.length(); i++) {
					FoodEntry curEntry = new FoodEntry();
					curEntry.fromJsonObject(foodEntryJsonArray.getJSONObject(i));
					foodList.add(curEntry);
				}
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}


	/**
	 * Keys of the outer object. The meal name and food list are not stored here; they live inside
	 * the nested JSON string under KEY_MEAL_DATA_JSON.
	 */
	private static final String KEY_DATE_SAVED = "dateSaved";
	private static final String KEY_UUID = "uuid";
	private static final String KEY_MEAL_DATA_JSON = "mealDataJson";
	protected static final String ARRAY_FOOD_LIST = "foodList";
	protected static final String KEY_MEAL_NAME = "mealName";
	
	public static SavedMealData fromJson(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			return fromJsonObject(jsonObject);
		} catch (JSONException e) {
			throw new RuntimeException("Failed to parse JSON: " + json, e);
		}
	}
	
	/**
	 * Every key is optional. Absent ones leave uuid, dateSaved, mealName and foodList null. id is
	 * never read, so it stays 0.
	 */
	public static SavedMealData fromJsonObject(JSONObject jsonObject) throws JSONException {
		SavedMealData savedMealData = new SavedMealData();
	
		if (jsonObject.has(KEY_UUID)) {
			savedMealData.uuid = UUID.fromString(jsonObject.getString(KEY_UUID));
		}
	
		if (jsonObject.has(KEY_DATE_SAVED)) {
			savedMealData.dateSaved = SqlDateUtils.getLocalDateFromString(jsonObject.getString(KEY_DATE_SAVED));
		}
	
		if (jsonObject.has(KEY_MEAL_DATA_JSON)) {
			// The value is a JSON string holding another JSON document, so it is parsed a second
			// time.
			savedMealData.populateMealDataFromJsonString(jsonObject.getString(KEY_MEAL_DATA_JSON));
		}
	
		return savedMealData;
	}
	
	/**
	 * id is not written, so a toJson/fromJson round trip loses it.
	 */
	public String toJson() {
		try {
			JSONObject jsonObject = new JSONObject();
			toJsonObject(jsonObject);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new RuntimeException("Failed to package instance into JSON", e);
		}
	}
	
	/**
	 * Writes this object's fields into @param jsonObject; {@link #toJson()} then converts it
	 * into a JSON string using the toString() method.
	 */
	public void toJsonObject(JSONObject jsonObject) throws JSONException {
		
		if (uuid != null) {
			// Read back through UUID.fromString on its string form.
			jsonObject.put(KEY_UUID, uuid);
		}
		
		if (dateSaved != null) {
			jsonObject.put(KEY_DATE_SAVED, SqlDateUtils.getSQLDateTimeString(dateSaved));
		}

		// Always written, as a string rather than a nested object, which is why fromJsonObject
		// reads it with getString.
		jsonObject.put(KEY_MEAL_DATA_JSON, getMealDataAsJson());
		
	}

}
