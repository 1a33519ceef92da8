package com.solveren.android.foodlogging.fooddatabase;

import android.content.Context;

import com.solveren.android.foodlogging.fooddatabase.ranking.RankerProfilingInformation;
import com.solveren.android.foodlogging.models.FoodUnitWithAmount;
import com.lorbebex.calorific.FoodType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The natural order puts higher rank first, with ties broken by title.
 */
public class SearchResult implements Comparable<SearchResult> {
    private String itemTitle;
    private String highlightedItemTitle;
    private double rank;
    private FoodLoggingSource source;
    private RankerProfilingInformation profilingInformation;
    private FoodUnitWithAmount foodUnitWithAmount;
    private FoodType foodType;

    public SearchResult(FoodType foodType, String itemTitle, String highlightedItemTitle, double rank, FoodLoggingSource source,
                        FoodUnitWithAmount foodUnitWithAmount) {
        this.itemTitle = itemTitle;
        this.highlightedItemTitle = highlightedItemTitle;
        this.rank = rank;
        this.source = source;
        this.foodUnitWithAmount = foodUnitWithAmount;
        this.foodType = foodType;
    }

    public SearchResult(FoodType foodType, String itemTitle, FoodLoggingSource source,
                        FoodUnitWithAmount foodUnitWithAmount) {
        this(foodType, itemTitle, null, 0, source, foodUnitWithAmount);
    }

    public FoodType getFoodType() {
        return foodType;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getHighlightedItemTitle() {
        return highlightedItemTitle;
    }

    public double getRank() {
        return rank;
    }

    public FoodUnitWithAmount getFoodUnitWithAmount() {
        return foodUnitWithAmount;
    }

    public String getPortionString(Context context) {
        return foodUnitWithAmount.getPortionString(context);
    }

    public RankerProfilingInformation getProfilingInformation() {
        return profilingInformation;
    }

    public FoodLoggingSource getSource() {
        return source;
    }

    public void setProfilingInformation(RankerProfilingInformation profilingInformation) {
        this.profilingInformation = profilingInformation;
    }

    /**
     * A null highlighted title counts as highlighting, since equals(null) is false.
     */
    public boolean hasItemTitleHighlighting() {
        return !itemTitle.equals(highlightedItemTitle);
    }

    /**
     * Creates a new instance of search result with the same item title and rank, but with the given food type,
     * highlighted title, source and food unit.
     */
    public SearchResult withNewitemTitleHighlightAndSource(FoodType foodType, String highlightedTitle, FoodLoggingSource source,
                                                           FoodUnitWithAmount foodUnitWithAmount) {
        return new SearchResult(foodType, itemTitle, highlightedTitle, rank, source, foodUnitWithAmount);
    }

    @Override
    public int compareTo(SearchResult another) {
        // Ranks closer than 0.0001 count as equal and fall back to ascending title order, so
        // 0.50003 and 0.5 tie. signum keeps small rank gaps from truncating to 0 in the int cast.
        double diff = another.rank - rank;
        if (Math.abs(diff) < 0.0001) {
            diff = itemTitle.compareTo(another.itemTitle);
        }
        return (int) Math.signum(diff);
    }


    /**
     * Factory method that creates instance from a json string. Returns a new SearchResult instance.
     *
     * @param json
     * @return
     */
    public static SearchResult fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return fromJsonObject(jsonObject);
        } catch (JSONException e) {
            // The failing input is kept in the message.
            throw new RuntimeException("Failed to parse JSON: " + json, e);
        }
    }

    /**
     * Factory method that creates instance from a json object. This is mostly intended for JSON serialization of search
     * results.
     *
     * @param jsonObject Json object to be decoded.
     * @return Instance of SearchResult
     */
    public static SearchResult fromJsonObject(JSONObject jsonObject) throws JSONException {
        // Only title, highlighted title, rank and profiling are restored. Food type and food unit
        // are null and source is a fresh FoodLoggingSource, so getPortionString can't be used on
        // the result. optString gives "" when highlightedTitle is absent.
        String itemTitle = jsonObject.getString("title");
        String highlightedItemTitle = jsonObject.optString("highlightedTitle");
        double rank = jsonObject.getDouble("rank");
        SearchResult result = new SearchResult(null, itemTitle, highlightedItemTitle, rank, new FoodLoggingSource(), null);
        if (jsonObject.has("profiling")) {
            RankerProfilingInformation profiling = new RankerProfilingInformation();
            profiling.fromJsonObject(jsonObject.getJSONObject("profiling"));
            result.setProfilingInformation(profiling);
        }
        return result;
    }

    /**
     * Stores current instance as JSON string.
     *
     * @return String containing JSON object representing this search result.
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
     * Stores contents of this object into provided json object.
     *
     * @param jsonObject JSON object instance where the result will be stored.
     * @throws JSONException if the serialization fails.
     */
    public void toJsonObject(JSONObject jsonObject) throws JSONException {
        // Writes only title, highlighted title, rank and profiling; putOpt omits highlightedTitle
        // when it is null. Food type, source and food unit are not serialized.
        jsonObject.put("title", itemTitle);
        jsonObject.putOpt("highlightedTitle", highlightedItemTitle);
        jsonObject.put("rank", rank);
        if (profilingInformation != null) {
            JSONObject profilingJson = new JSONObject();
            profilingInformation.toJsonObject(profilingJson);
            jsonObject.put("profiling", profilingJson);
        }
    }
}
