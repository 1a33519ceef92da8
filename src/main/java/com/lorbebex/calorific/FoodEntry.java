/*
 * Holds one logged food item and converts it to and from JSON through toJson and fromJson. Besides
 * its typed fields it keeps a free-form extraDataJson string of key/value pairs.
 * parseExtraDataJson pulls customFoodDetails out of that string, and ensureExtraDataMapIsParsed
 * lazily flattens it into parsedExtraDataMap, which getExtraDataValue and the serving, calorie and
 * nutrition helpers read. Code that replaces extraDataJson must also clear that cache, as
 * setExtraDataJson and fromJsonObject do, while updateExtraDataJson writes through the cache and
 * re-serializes it. getSkippedMealMarkerFoodEntry builds a special WATER entry that
 * isSkippedMealMarker recognizes and filterSkipMealMarkers removes from lists.
 */
package com.lorbebex.calorific;

import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.StringUtils;
import com.lorbebex.calorific.replication.ReplicationUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodEntry
{
    /**
     * Under this key the extra data holds a nested JSON object rather than a string.
     * getExtraDataJson rebuilds it as an object, and getExtraDataMapForCopying leaves it out.
     */
    public static final String EXTRA_DATA_CUSTOM_FOOD_KEY = "customFoodDetails";

    public static final String EXTRA_DATA_NAME_KEY = "name";
    public static final String EXTRA_DATA_BRAND_KEY = "brand";
    public static final String EXTRA_DATA_STANDARD_UNIT_KEY = "standardUnit";

    public static final String EXTRA_DATA_UNIT_NAME_KEY = "unitName";
    public static final String EXTRA_DATA_UNIT_TYPE_KEY = "unitType";

    /**
     * Stored as the string "true" on skipped-meal markers, and isSkippedMealMarker compares
     * against that exact text.
     */
    public static final String EXTRA_DATA_JSON_SKIP_MEAL_KEY = "isSkippedMeal";
    public static final String EXTRA_DATA_JSON_SERVINGS_KEY = "servings";
    /**
     * Per-colour calorie counts, read by getCaloriesPerFoodTypeMap only when foodType is null.
     * Each value must be an integer string.
     */
    public static final String EXTRA_DATA_JSON_GREEN_CALORIES_KEY = "caloriesGreen";
    public static final String EXTRA_DATA_JSON_YELLOW_CALORIES_KEY = "caloriesYellow";
    public static final String EXTRA_DATA_JSON_RED_CALORIES_KEY = "caloriesRed";

    /**
     * Holds the serialized JSON object that updateNutritionBreakdown builds and
     * getNutritionBreakdown reads back.
     */
    public static final String EXTRA_DATA_NUTRITION_BREAKDOWN_KEY = "nutritionBreakdown";

    /**
     * Keys inside the nutritional data passed to updateNutritionBreakdown: a servingSize object
     * with integer calories, and a nutrientsInMg object with integer sodium and carbohydrate
     * amounts.
     */
    public static final String NUTRITION_SERVING_SIZE_KEY = "servingSize";
    public static final String NUTRITION_SERVING_SIZE_CALORIES_KEY = "calories";

    public static final String NUTRITION_SODIUM_KEY = "sodium";
    public static final String NUTRITION_CARBOHYDRATES_KEY = "carbohydrate";
    public static final String NUTRITION_NUTRIENTS_IN_MG_KEY = "nutrientsInMg";

    /**
     * Transient, so Java serialization skips it. Factory-built entries start at -1, while fromJson
     * leaves the default 0.
     */
    private transient long rowId;
    private Calendar timeInserted;
    private Calendar dateConsumed;
    private TimeSlot timeSlot;
    private FoodType foodType;
    private FoodAmount amount;
    private String foodCategoryCode;
    private String matchedSearchTerm;
    /**
     * Null means not yet computed. getCaloriesForFoodEntry fills it from amount and foodType on
     * first use and keeps that value.
     */
    private Integer calories;
    private Double servings;
    private UUID masterFoodUuid;
    private UUID customFoodUuid;
    private String extraDataJson;
    /**
     * Set only from the customFoodDetails key of the extra data or by setCustomFoodDetails. It is
     * never serialized on its own, so it travels only inside extraDataJson.
     */
    private CustomFoodDetails customFoodDetails;
    private UUID uuid;
    /**
     * Lazy cache of extraDataJson as flat strings. Null means not parsed yet, and it must be reset
     * to null whenever extraDataJson is replaced.
     */
    private transient Map<String, String> parsedExtraDataMap;

    /**
     * Assigns the arguments as given, with no validation or copying, and leaves uuid null until
     * setUuid.
     */
    public static FoodEntry getFoodEntry(Calendar timeInserted, Calendar dateConsumed,
                                         TimeSlot timeSlot, FoodType foodType, FoodAmount amount,
                                         String categoryCode, String matchedSearchTerm,
                                         Integer calories, Double servings,
                                         UUID masterFoodUuid, UUID customFoodUuid,
                                         String extraDataJson)
    {
        FoodEntry foodEntry = new FoodEntry();
        foodEntry.timeInserted = timeInserted;
        foodEntry.dateConsumed = dateConsumed;
        foodEntry.timeSlot = timeSlot;
        foodEntry.foodType = foodType;
        foodEntry.amount = amount;
        foodEntry.foodCategoryCode = categoryCode;
        foodEntry.matchedSearchTerm = matchedSearchTerm;
        foodEntry.calories = calories;
        foodEntry.servings = servings;
        foodEntry.masterFoodUuid = masterFoodUuid;
        foodEntry.customFoodUuid = customFoodUuid;
        foodEntry.extraDataJson = extraDataJson;
        // Marks the entry as not yet stored; setRowId assigns the real id.
        foodEntry.rowId = -1;

        // Only customFoodDetails is pulled out here. The flat map is built later, on first access.
        foodEntry.parseExtraDataJson(extraDataJson);

        return foodEntry;
    }

    /**
     * Builds the marker that isSkippedMealMarker tests for: FoodType.WATER, calories 0 (non-null),
     * extra data {"isSkippedMeal":"true"} and every other checked field null. Changing any of
     * these arguments would stop the marker from being recognized.
     */
    public static FoodEntry getSkippedMealMarkerFoodEntry()
    {
        String extraDataJson = FoodEntry.getExtraDataJson(
                Collections.singletonMap(EXTRA_DATA_JSON_SKIP_MEAL_KEY, String.valueOf(true)));
        FoodEntry foodEntry = FoodEntry.getFoodEntry(
                null,
                null,
                null,
                FoodType.WATER,
                null,
                null,
                null,
                0,
                null,
                null,
                null,
                extraDataJson);

        return foodEntry;
    }

    /**
     * For getting a copy of the logged food item.
     */
    public static FoodEntry getCopyOf(FoodEntry foodEntry)
    {
        // The copy gets rowId -1 and no uuid, and it shares the same Calendar and other object
        // references. It re-derives customFoodDetails from the extra data JSON, so details set
        // only through setCustomFoodDetails are not carried over.
        FoodEntry foodEntryCopy = FoodEntry.getFoodEntry(
                foodEntry.getTimeInserted(),
                foodEntry.getDateConsumed(),
                foodEntry.getTimeSlot(),
                foodEntry.getFoodType(),
                foodEntry.getAmount(),
                foodEntry.getFoodCategoryCode(),
                foodEntry.getMatchedSearchTerm(),
                foodEntry.getCalories(),
                foodEntry.getServings(),
                foodEntry.getMasterFoodUuid(),
                foodEntry.getCustomFoodUuid(),
                foodEntry.getExtraDataJson());
        return foodEntryCopy;
    }

    public long getRowId()
    {
        return rowId;
    }

    public void setRowId(long rowId)
    {
        this.rowId = rowId;
    }

    public Calendar getTimeInserted()
    {
        return timeInserted;
    }

    public void setTimeInserted(Calendar timeInserted)
    {
        this.timeInserted = timeInserted;
    }

    public Calendar getDateConsumed()
    {
        return dateConsumed;
    }

    public void setDateConsumed(Calendar dateConsumed)
    {
        this.dateConsumed = dateConsumed;
    }

    public TimeSlot getTimeSlot()
    {
        return timeSlot;
    }

    public void setTimeSlot(TimeSlot timeSlot)
    {
        this.timeSlot = timeSlot;
    }

    public FoodType getFoodType()
    {
        return foodType;
    }

    public void setFoodType(FoodType foodType)
    {
        this.foodType = foodType;
    }

    public FoodAmount getAmount()
    {
        return amount;
    }

    public void setAmount(FoodAmount amount)
    {
        this.amount = amount;
    }

    public String getFoodCategoryCode()
    {
        return foodCategoryCode;
    }

    public void setFoodCategoryCode(String foodCategoryCode)
    {
        this.foodCategoryCode = foodCategoryCode;
    }

    public String getMatchedSearchTerm()
    {
        return matchedSearchTerm;
    }

    public void setMatchedSearchTerm(String matchedSearchTerm)
    {
        this.matchedSearchTerm = matchedSearchTerm;
    }

    public Integer getCalories()
    {
        return calories;
    }

    public void setCalories(Integer calories)
    {
        this.calories = calories;
    }

    public Double getServings()
    {
        return servings;
    }

    public void setServings(Double servings)
    {
        this.servings = servings;
    }

    public UUID getMasterFoodUuid()
    {
        return masterFoodUuid;
    }

    public void setMasterFoodUuid(UUID masterFoodUuid)
    {
        this.masterFoodUuid = masterFoodUuid;
    }

    public UUID getCustomFoodUuid()
    {
        return customFoodUuid;
    }

    public void setCustomFoodUuid(UUID customFoodUuid)
    {
        this.customFoodUuid = customFoodUuid;
    }

    public String getExtraDataJson()
    {
        return extraDataJson;
    }

    public JSONObject getNutritionBreakdown()
    {
        // Returns null when there is no extra data, no breakdown key, or a stored value that is
        // not a valid JSON object.
        JSONObject nutritionBreakdown = null;
        if (extraDataJson != null)
        {
            String nutritionBreakdownJsonString = getExtraDataValue(EXTRA_DATA_NUTRITION_BREAKDOWN_KEY, null);
            if (nutritionBreakdownJsonString != null)
            {
                try
                {
                    nutritionBreakdown = new JSONObject(nutritionBreakdownJsonString);
                }
                catch (JSONException jsonException)
                {
                }
            }
        }

        return nutritionBreakdown;
    }

    public void updateNutritionBreakdown(JSONObject nutritionalData, Map<String, String> extraDataMap)
    {
        JSONObject nutritionBreakdown = new JSONObject();

        try
        {
            if (nutritionalData != null)
            {
                // getJSONObject throws when servingSize or nutrientsInMg is missing, and the catch
                // below then leaves the entry unchanged. optInt gives 0 for missing calories,
                // which keeps scaleFactor at 1.
                JSONObject nutritionalServingSize = nutritionalData.getJSONObject(NUTRITION_SERVING_SIZE_KEY);
                double servingCalories = nutritionalServingSize.optInt(NUTRITION_SERVING_SIZE_CALORIES_KEY);
                double scaleFactor = 1;
                // Scales per-serving nutrients to the logged calories. Example: entry calories 200
                // and serving calories 100 give scaleFactor 2.0, so sodium 150 becomes 300.0.
                // getCaloriesForFoodEntry needs calories or amount to be set.
                if (this.getCaloriesForFoodEntry() != 0 && servingCalories != 0)
                {
                    scaleFactor = this.getCaloriesForFoodEntry() / servingCalories;
                }

                JSONObject nutrientsInMg = nutritionalData.getJSONObject(NUTRITION_NUTRIENTS_IN_MG_KEY);
                if (nutrientsInMg.has(NUTRITION_SODIUM_KEY))
                {
                    double sodiumInMg = nutrientsInMg.getInt(NUTRITION_SODIUM_KEY) * scaleFactor;
                    nutritionBreakdown.put(NUTRITION_SODIUM_KEY, sodiumInMg);
                }
                if (nutrientsInMg.has(NUTRITION_CARBOHYDRATES_KEY))
                {
                    double carbohydratesInMg = nutrientsInMg.getInt(NUTRITION_CARBOHYDRATES_KEY) * scaleFactor;
                    nutritionBreakdown.put(NUTRITION_CARBOHYDRATES_KEY, carbohydratesInMg);
                }
            }

            // Nothing is written when neither nutrient was found, so an existing breakdown stays
            // in place.
            if (nutritionBreakdown.length() > 0)
            {
                // A non-null extraDataMap receives the new key through put, so the caller's map
                // must be mutable and is changed by this call.
                if (extraDataMap == null)
                {
                    extraDataMap = new HashMap<String, String>();
                }

                extraDataMap.put(EXTRA_DATA_NUTRITION_BREAKDOWN_KEY, nutritionBreakdown.toString());
                // Merges every non-empty value of extraDataMap into the entry's extra data, not
                // only the breakdown.
                updateExtraDataJson(extraDataMap);
            }
        }
        catch (JSONException jsonException)
        {
        }
    }

    public CustomFoodDetails getCustomFoodDetails()
    {
        return customFoodDetails;
    }

    /**
     * True when custom food details exist but hasAdditionalDetails is false.
     * submittedCustomFoodDetails below is its counterpart, and both return false when there are no
     * details.
     */
    public boolean needsAdditionalCustomFoodDetails()
    {
        return customFoodDetails != null && !customFoodDetails.hasAdditionalDetails();
    }

    public boolean submittedCustomFoodDetails()
    {
        return customFoodDetails != null && customFoodDetails.hasAdditionalDetails();
    }

    public void setCustomFoodDetails(CustomFoodDetails customFoodDetails)
    {
        this.customFoodDetails = customFoodDetails;
    }

    public void setExtraDataJson(String extraDataJson)
    {
        this.extraDataJson = extraDataJson;
        // Parsing keeps the old customFoodDetails when the new JSON lacks the key or is malformed.
        parseExtraDataJson(extraDataJson);
        // Clearing the cache makes the next read rebuild the flat map from the new string.
        clearParsedExtraDataMap();
    }

    private void parseExtraDataJson(String extraDataJson)
    {
        // Null or empty input and unparsable JSON leave customFoodDetails as it was.
        if (!StringUtils.isEmpty(extraDataJson))
        {
            try
            {
                JSONObject jsonData = new JSONObject(extraDataJson);
                if (jsonData.has(EXTRA_DATA_CUSTOM_FOOD_KEY))
                {
                    customFoodDetails = CustomFoodDetails.fromJson(jsonData.getJSONObject(EXTRA_DATA_CUSTOM_FOOD_KEY));
                }
            }
            catch (JSONException jsonException)
            {
            }
        }
    }

    public UUID getUuid()
    {
        return uuid;
    }

    public void setUuid(UUID uuid)
    {
        this.uuid = uuid;
    }

    public int getCaloriesForFoodEntry()
    {
        // Throws NullPointerException when both calories and amount are null. The computed value
        // is cached in calories, so later changes to amount or foodType do not alter it.
        if (calories == null)
        {
            calories = amount.getCalories(foodType);
        }
        return calories;
    }

    public static List<FoodEntry> filterSkipMealMarkers(List<FoodEntry> foodEntries)
    {
        // An empty list is returned as the same instance. Otherwise a new list holding the
        // non-marker entries is returned, and the input list is not modified.
        if (!foodEntries.isEmpty())
        {
            List<FoodEntry> filteredList = new ArrayList<FoodEntry>(foodEntries.size());
            for (FoodEntry foodEntry : foodEntries)
            {
                if (!foodEntry.isSkippedMealMarker())
                {
                    filteredList.add(foodEntry);
                }
            }
            foodEntries = filteredList;
        }

        return foodEntries;
    }

    public String getServingsText()
    {
        Map<String, String> extraDataMap = this.getExtraDataMap();
        if (extraDataMap.containsKey(EXTRA_DATA_UNIT_NAME_KEY) && extraDataMap.containsKey(EXTRA_DATA_UNIT_TYPE_KEY))
        {
            String unitName = extraDataMap.get(EXTRA_DATA_UNIT_NAME_KEY);
            String unitType = extraDataMap.get(EXTRA_DATA_UNIT_TYPE_KEY);

            // "easy" units show the unit name alone, and "precise" units prefix it with the
            // servings to one decimal: servings 1.5 with unit "cup" gives "1.5 cup", using the
            // default locale's decimal separator. Any other type, missing keys, or a precise unit
            // with null servings returns null.
            if (unitType.equals("easy"))
            {
                return unitName;
            }
            else if (unitType.equals("precise"))
            {
                Double servings = this.getServings();
                if (servings != null)
                {
                    return String.format("%1.1f %s", servings, unitName);
                }
            }
        }

        return null;
    }

    public boolean isSkippedMealMarker()
    {
        boolean skippedMealMarker = false;
        // Dates, time slot, customFoodUuid and uuid are not checked, so they can be set on a
        // marker without changing its status.
        if (foodType == FoodType.WATER && amount == null && foodCategoryCode == null &&
                matchedSearchTerm == null && calories != null && servings == null &&
                masterFoodUuid == null && extraDataJson != null)
        {
            // Only the exact string "true" counts, and the "" default makes a missing key count as
            // false.
            skippedMealMarker = Boolean.TRUE.toString().equals(getExtraDataValue(EXTRA_DATA_JSON_SKIP_MEAL_KEY, ""));
        }

        return skippedMealMarker;
    }

    /**
     * The default is used only when the key is absent from the parsed map.
     */
    public String getExtraDataValue(String key, String defaultValue)
    {
        ensureExtraDataMapIsParsed();

        String value = defaultValue;
        if (parsedExtraDataMap.containsKey(key))
        {
            value = parsedExtraDataMap.get(key);
        }

        return value;
    }

    /**
     * Returns an unmodifiable view of the cache itself, so it reflects updateExtraDataJson changes
     * until the cache is cleared.
     */
    public Map<String, String> getExtraDataMap()
    {
        ensureExtraDataMapIsParsed();
        return Collections.unmodifiableMap(parsedExtraDataMap);
    }

    /**
     * Returns a snapshot copy without the custom food details key, fit for use as the extra data
     * of a new entry.
     */
    public Map<String, String> getExtraDataMapForCopying()
    {
        ensureExtraDataMapIsParsed();

        Map<String, String> copiedMap = new HashMap<String, String>();
        copiedMap.putAll(parsedExtraDataMap);
        copiedMap.remove(EXTRA_DATA_CUSTOM_FOOD_KEY);

        return Collections.unmodifiableMap(copiedMap);
    }

    private void ensureExtraDataMapIsParsed()
    {
        // The map is built once. A parse failure leaves it empty or partly filled, and parsing is
        // not retried until clearParsedExtraDataMap resets it.
        if (parsedExtraDataMap == null)
        {
            parsedExtraDataMap = new HashMap<String, String>();

            if (extraDataJson != null)
            {
                try
                {
                    JSONObject extraDataJsonObject = new JSONObject(extraDataJson);
                    JSONArray keys = extraDataJsonObject.names();
                    // names() returns null for an empty object, which is treated here as zero
                    // keys.
                    for (int i = 0, length = keys == null ? 0 : keys.length(); i < length; ++i)
                    {
                        String key = keys.getString(i);
                        parsedExtraDataMap.put(key, extraDataJsonObject.getString(key));
                    }
                }
                catch (JSONException jsonException)
                {
                }
            }
        }
    }

    private void clearParsedExtraDataMap()
    {
        parsedExtraDataMap = null;
    }

    /**
     * With a foodType, all calories go to that one type in an immutable map. Without one, the
     * three colour counts come from extra data, with missing ones as 0: caloriesGreen "120" and
     * caloriesRed "30" give GREEN=120, YELLOW=0, RED=30. A non-integer value throws
     * NumberFormatException.
     */
    public Map<FoodType, Integer> getCaloriesPerFoodTypeMap()
    {
        Map<FoodType, Integer> caloriesPerFoodTypeMap;
        if (foodType != null)
        {
            caloriesPerFoodTypeMap = Collections.singletonMap(foodType, getCaloriesForFoodEntry());
        }
        else
        {
            caloriesPerFoodTypeMap = new EnumMap<FoodType, Integer>(FoodType.class);
            caloriesPerFoodTypeMap.put(FoodType.GREEN, Integer.parseInt(getExtraDataValue(EXTRA_DATA_JSON_GREEN_CALORIES_KEY, "0")));
            caloriesPerFoodTypeMap.put(FoodType.YELLOW, Integer.parseInt(getExtraDataValue(EXTRA_DATA_JSON_YELLOW_CALORIES_KEY, "0")));
            caloriesPerFoodTypeMap.put(FoodType.RED, Integer.parseInt(getExtraDataValue(EXTRA_DATA_JSON_RED_CALORIES_KEY, "0")));
        }

        return caloriesPerFoodTypeMap;
    }

    /**
     * Returns "brand name" when both are set and the name alone when brand is empty. It returns
     * null when name is empty, even if a brand exists.
     */
    public String getStoredBrandAndName()
    {
        String brandAndName = null;

        String brand = getExtraDataValue(FoodEntry.EXTRA_DATA_BRAND_KEY, null);
        String name = getExtraDataValue(FoodEntry.EXTRA_DATA_NAME_KEY, null);

        if (!StringUtils.isEmpty(name))
        {
            brandAndName = name;

            if (!StringUtils.isEmpty(brand))
            {
                brandAndName = brand + " " + brandAndName;
            }
        }

        return brandAndName;
    }

    /**
     * Returns null for a null or empty map. Empty values are dropped, so a map holding only empty
     * values yields "{}". The custom food details value must itself be JSON object text, otherwise
     * the JSONException is rethrown as a RuntimeException.
     */
    public static String getExtraDataJson(Map<String, String> extraDataMap)
    {
        String extraDataJson = null;
        if (extraDataMap != null && !extraDataMap.isEmpty())
        {
            try
            {
                JSONObject extraDataJsonObject = new JSONObject();

                for (String key : extraDataMap.keySet())
                {
                    String string = extraDataMap.get(key);
                    Object jsonObjectToAdd = string;

                    if (EXTRA_DATA_CUSTOM_FOOD_KEY.equals(key))
                    {
                        jsonObjectToAdd = new JSONObject(string);
                    }
                    else if (StringUtils.isEmpty(string))
                    {
                        jsonObjectToAdd = null;
                    }

                    if (jsonObjectToAdd != null)
                    {
                        extraDataJsonObject.put(key, jsonObjectToAdd);
                    }
                }

                extraDataJson = extraDataJsonObject.toString();
            }
            catch (JSONException jsonException)
            {
                throw new RuntimeException("Could not package extra data json (food logging)", jsonException);
            }
        }

        return extraDataJson;
    }

    /**
     * Values are merged into the cache, but empty or null values are skipped, so this cannot
     * remove or blank a key. The cache is then re-serialized into extraDataJson, and
     * customFoodDetails is not re-parsed.
     */
    public void updateExtraDataJson(Map<String, String> extraDataMap)
    {
        ensureExtraDataMapIsParsed();
        for (String key : extraDataMap.keySet())
        {
            String value = extraDataMap.get(key);
            if (!StringUtils.isEmpty(value))
            {
                parsedExtraDataMap.put(key, value);
            }
        }

        extraDataJson = getExtraDataJson((parsedExtraDataMap));
    }

    /**
     * Builds a fresh entry and wraps any failure, including unknown enum names and bad dates or
     * UUIDs, in a RuntimeException that carries the input text.
     */
    public static FoodEntry fromJson(String jsonString)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(jsonString);
            FoodEntry foodEntry = new FoodEntry();
            foodEntry.fromJsonObject(jsonObject);
            return foodEntry;
        }
        catch (Exception e)
        {
            throw new RuntimeException("Failed to parse JSON: " + jsonString, e);
        }
    }

    /**
     * Only keys present in the JSON overwrite fields, so absent keys keep their current values. A
     * bad value stops parsing partway and leaves the earlier fields already set.
     */
    public void fromJsonObject(JSONObject jsonObject) throws JSONException, ParseException
    {
        if (jsonObject.has("uuid"))
        {
            uuid = UUID.fromString(jsonObject.getString("uuid"));
        }
        if (jsonObject.has("timeInserted"))
        {
            // Time and date use the ReplicationUtils formats, which must match those used by
            // toJsonObject.
            timeInserted = DateUtils.getCalendarFromDate(ReplicationUtils.getTimeFormat().parse(jsonObject.getString("timeInserted")));
        }
        if (jsonObject.has("dateConsumed"))
        {
            dateConsumed = DateUtils.getCalendarFromDate(ReplicationUtils.getDateFormat().parse(jsonObject.getString("dateConsumed")));
        }
        if (jsonObject.has("timeSlot"))
        {
            timeSlot = TimeSlot.valueOf(jsonObject.getString("timeSlot"));
        }
        if (jsonObject.has("foodType"))
        {
            foodType = FoodType.valueOf(jsonObject.getString("foodType"));
        }
        if (jsonObject.has("amount"))
        {
            amount = FoodAmount.valueOf(jsonObject.getString("amount"));
        }
        if (jsonObject.has("foodCategoryCode"))
        {
            foodCategoryCode = jsonObject.getString("foodCategoryCode");
        }
        if (jsonObject.has("matchedSearchTerm"))
        {
            matchedSearchTerm = jsonObject.getString("matchedSearchTerm");
        }
        if (jsonObject.has("calories"))
        {
            calories = jsonObject.getInt("calories");
        }
        if (jsonObject.has("servings"))
        {
            servings = jsonObject.getDouble("servings");
        }
        if (jsonObject.has("masterFoodUuid"))
        {
            masterFoodUuid = UUID.fromString(jsonObject.getString("masterFoodUuid"));
        }
        if (jsonObject.has("customFoodUuid"))
        {
            customFoodUuid = UUID.fromString(jsonObject.getString("customFoodUuid"));
        }
        if (jsonObject.has("extraDataJson"))
        {
            extraDataJson = jsonObject.getString("extraDataJson");
            // Refreshes customFoodDetails and clears the flat-map cache so it is rebuilt from the
            // new string.
            parseExtraDataJson(extraDataJson);
            clearParsedExtraDataMap();
        }
    }

    /**
     * Wraps any packaging failure in a RuntimeException.
     */
    public String toJson()
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            toJsonObject(jsonObject);
            return jsonObject.toString();
        }
        catch (Exception e)
        {
            throw new RuntimeException("Failed to package food entry into JSON", e);
        }
    }

    /**
     * Writes only non-null fields, under the same keys fromJsonObject reads. rowId,
     * customFoodDetails and the parsed cache are not written; the details travel inside
     * extraDataJson.
     */
    public void toJsonObject(JSONObject jsonObject) throws JSONException
    {
        if (uuid != null)
        {
            jsonObject.put("uuid", uuid);
        }
        if (timeInserted != null)
        {
            jsonObject.put("timeInserted", ReplicationUtils.getTimeFormat().format(timeInserted.getTime()));
        }
        if (dateConsumed != null)
        {
            jsonObject.put("dateConsumed", ReplicationUtils.getDateFormat().format(dateConsumed.getTime()));
        }
        if (timeSlot != null)
        {
            jsonObject.put("timeSlot", timeSlot.toString());
        }
        if (foodType != null)
        {
            jsonObject.put("foodType", foodType.toString());
        }
        if (amount != null)
        {
            jsonObject.put("amount", amount.toString());
        }
        if (foodCategoryCode != null)
        {
            jsonObject.put("foodCategoryCode", foodCategoryCode);
        }
        if (matchedSearchTerm != null)
        {
            jsonObject.put("matchedSearchTerm", matchedSearchTerm);
        }
        if (calories != null)
        {
            jsonObject.put("calories", calories);
        }
        if (servings != null)
        {
            jsonObject.put("servings", servings);
        }
        if (masterFoodUuid != null)
        {
            jsonObject.put("masterFoodUuid", masterFoodUuid);
        }
        if (customFoodUuid != null)
        {
            jsonObject.put("customFoodUuid", customFoodUuid);
        }
        if (extraDataJson != null)
        {
            jsonObject.put("extraDataJson", extraDataJson);
        }
    }
}
