/*
 * Carries the optional nutrition and labelling facts of a custom food and converts them to and
 * from JSON. Carbohydrates, sugar, sodium and fat sit in a nested nutritionalData object, while
 * brand, serving size and calories sit at the top level. Fields left null are omitted from the
 * JSON and read back as null, so toJsonObject followed by fromJson reproduces the same values.
 * Both conversions turn any failure into a RuntimeException.
 */
package com.lorbebex.calorific;

import com.solveren.common.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomFoodDetails {
    private static final String KEY_NUTRITIONAL_DATA = "nutritionalData";
    private static final String KEY_CARBOHYDRATES = "carbohydratesInG";
    private static final String KEY_SUGAR = "sugarInG";
    private static final String KEY_SODIUM = "sodiumInMg";
    private static final String KEY_FAT = "fatInG";
    private static final String KEY_CALORIES = "caloriesPerServing";
    private static final String KEY_BRAND = "brand";
    private static final String KEY_SERVING_SIZE = "servingSize";
    
	private String brand;
	private String servingSize;
	/**
	 * Null means the value is unknown; the Integer type lets an absent value be told apart from
	 * zero.
	 */
	private Integer calories;
	private Integer carbohydrates;
	private Integer sugarInGrams;
	private Integer sodiumInMiligrams;
	private Integer fatInGrams;

    public Integer getCalories() {
        return calories;
    }
    
    public void setCalories(Integer calories) {
        this.calories = calories;
    }
    
	public Integer getCarbohydrates() {
        return carbohydrates;
    }

    public void setCarbohydrates(Integer carbohydrates) {
        this.carbohydrates = carbohydrates;
    }
    
    public Integer getSugarInGrams() {
        return sugarInGrams;
    }
    
    public void setSugarInGrams(Integer sugarInGrams) {
        this.sugarInGrams = sugarInGrams;
    }
    
    public Integer getSodiumInMiligrams() {
        return sodiumInMiligrams;
    }
    
    public void setSodiumInMiligrams(Integer sodiumInMiligrams) {
        this.sodiumInMiligrams = sodiumInMiligrams;
    }
    
    public Integer getFatInGrams() {
        return fatInGrams;
    }
    
    public void setFatInGrams(Integer fatInGrams) {
        this.fatInGrams = fatInGrams;
    }
	
	public String getBrand() {
	    return brand;
	}

	public void setBrand(String brand) {
	    this.brand = brand;
	}

	public String getServingSize() {
	    return servingSize;
	}

	public void setServingSize(String servingSize) {
	    this.servingSize = servingSize;
	}
	
	/**
	 * Calories and carbohydrates are not counted, so an object holding only those two returns
	 * false, and an empty brand or serving size counts as absent.
	 */
	public boolean hasAdditionalDetails() {
	    return sugarInGrams != null 
	            || sodiumInMiligrams != null
	            || fatInGrams != null
	            || !StringUtils.isEmpty(brand)
	            || !StringUtils.isEmpty(servingSize);
	}
    
    /**
     * A missing key, or a missing nutritionalData object, leaves the matching fields null. A value
     * of the wrong kind raises JSONException, which is rethrown with the whole input JSON in the
     * message.
     */
    public static CustomFoodDetails fromJson(JSONObject jsonObj) {
        try {
            CustomFoodDetails details = new CustomFoodDetails();
            
            if (jsonObj.has(KEY_NUTRITIONAL_DATA)) {
                JSONObject nutritionalData = jsonObj.getJSONObject(KEY_NUTRITIONAL_DATA);
                details.setCarbohydrates(getIfExists(Integer.class, nutritionalData, KEY_CARBOHYDRATES));
                details.setSugarInGrams(getIfExists(Integer.class, nutritionalData, KEY_SUGAR));
                details.setSodiumInMiligrams(getIfExists(Integer.class, nutritionalData, KEY_SODIUM));
                details.setFatInGrams(getIfExists(Integer.class, nutritionalData, KEY_FAT));
            }
            details.setBrand(getIfExists(String.class, jsonObj, KEY_BRAND));
            details.setServingSize(getIfExists(String.class, jsonObj, KEY_SERVING_SIZE));
            details.setCalories(getIfExists(Integer.class, jsonObj, KEY_CALORIES));
            
            return details;
        } catch (Exception e) {
            throw new RuntimeException("Failed to parse JSON: " + jsonObj, e);
        }
    }

    public JSONObject toJsonObject() {
        try {
            JSONObject nutritionalDataJson = new JSONObject();
            putIfNotNull(nutritionalDataJson, KEY_CARBOHYDRATES, carbohydrates);
            putIfNotNull(nutritionalDataJson, KEY_SUGAR, sugarInGrams);
            putIfNotNull(nutritionalDataJson, KEY_SODIUM, sodiumInMiligrams);
            putIfNotNull(nutritionalDataJson, KEY_FAT, fatInGrams);
            
            JSONObject result = new JSONObject();
            // The nested object is written only when it holds at least one nutrient. For example,
            // calories of 250 alone yield {"caloriesPerServing":250}, and reading that back leaves
            // all four nutrients null.
            if (nutritionalDataJson.length() > 0) {
                result.put(KEY_NUTRITIONAL_DATA, nutritionalDataJson);
            }
            putIfNotNull(result, KEY_BRAND, brand);
            putIfNotNull(result, KEY_SERVING_SIZE, servingSize);
            putIfNotNull(result, KEY_CALORIES, calories);
            return result;
        } catch (Exception e) {
            throw new RuntimeException("Failed to package food entry into JSON", e);
        }
    }
    
    /**
     * Skipping nulls keeps absent fields out of the JSON instead of writing them as JSON null,
     * which fromJson would see as present keys.
     */
    private static <T> void putIfNotNull(JSONObject json, String key, T data) throws JSONException {
        if(data != null) {
            json.put(key, data);
        }
    }

    /**
     * Returns null when the key is absent and also when klass is not String, Integer or Double.
     * The unchecked casts hold because each branch builds exactly the type that klass names.
     */
    @SuppressWarnings("unchecked")
    private static <T> T getIfExists(Class<T> klass, JSONObject json, String key) throws JSONException {
        if (json.has(key)) {
            if (klass.equals(String.class)) {
                return (T)json.getString(key);
            } else if (klass.equals(Integer.class)) {
                return (T)new Integer(json.getInt(key));
            } else if (klass.equals(Double.class)) {
                return (T)new Double(json.getDouble(key));
            }
        }
        return null;
    }
}
