/*
 * Carries a list of access codes and converts it to and from a JSON object whose accessCodes key
 * holds them as an array. Parsing and writing both walk the codes by index or iteration order, so
 * the order is the same in both directions. fromJson and toJson turn a JSONException into a
 * RuntimeException.
 */
package com.lorbebex.payment.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNoomProStatusRequest {

    /**
     * The constructor stores the caller's list itself without copying it, so later changes by the
     * caller show up in toJson.
     */
    public final List<String> accessCodes;

    public GetNoomProStatusRequest(List<String> accessCodes) {
        this.accessCodes = accessCodes;
    }

    public static GetNoomProStatusRequest fromJson(String jsonSource) {
        try {
            final JSONObject json = new JSONObject(jsonSource);
            return fromJsonObject(json);
        } catch (JSONException e) {
            throw new RuntimeException("Failed to parse JSON: " + jsonSource, e);
        }
    }

    /**
     * The accessCodes key is required. getJSONArray throws JSONException when the key is missing
     * or its value is not an array. An empty array yields an empty list.
     */
    public static GetNoomProStatusRequest fromJsonObject(JSONObject json) throws JSONException {
        List<String> accessCodes = new ArrayList<>();

        JSONArray accessCodeArray = json.getJSONArray("accessCodes");
        for (int i = 0; i < accessCodeArray.length(); i++) {
            String accessCode = accessCodeArray.getString(i);
            accessCodes.add(accessCode);
        }

        return new GetNoomProStatusRequest(accessCodes);
    }

    public String toJson() {
        try {
            final JSONObject json = new JSONObject();
            toJsonObject(json);
            return json.toString();
        } catch (JSONException e) {
            throw new RuntimeException("Failed to package instance into JSON", e);
        }
    }

    /**
     * accessCodes must be non-null, or the for-each loop throws NullPointerException. An empty
     * list writes an empty array.
     */
    public void toJsonObject(JSONObject json) throws JSONException {
        JSONArray accessCodeArray = new JSONArray();

        for (String accessCode : accessCodes) {
            accessCodeArray.put(accessCode);
        }

        json.put("accessCodes", accessCodeArray);
    }

}
