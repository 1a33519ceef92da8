package com.solveren.android.foodlogging.fooddatabase.ranking;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How a ranker arrived at one result's rank, as text per entry type, for debugging the ranking.
 */
public class RankerProfilingInformation {

    public enum EntryType {
        ITEM_UUID,
        TITLE,
        POPULARITY_SCORE,
        TITLE_MATCH_SCORE,
        LENGTH_PENALTY,
        FINAL_RANK
    }

    private final Map<EntryType, String> measurements = new EnumMap<EntryType, String>(EntryType.class);

    /**
     * A second value for the same type replaces the first.
     */
    public void addMeasurement(EntryType entryType, String value) {
        measurements.put(entryType, value);
    }

    public void toJsonObject(JSONObject jsonObject) throws JSONException {
        for (Map.Entry<EntryType, String> entry : measurements.entrySet()) {
            jsonObject.put(entry.getKey().name(), entry.getValue());
        }
    }

    /**
     * Keys that name no EntryType are skipped.
     */
    public void fromJsonObject(JSONObject jsonObject) throws JSONException {
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            for (EntryType entryType : EntryType.values()) {
                if (entryType.name().equals(key)) {
                    measurements.put(entryType, jsonObject.getString(key));
                }
            }
        }
    }
}
