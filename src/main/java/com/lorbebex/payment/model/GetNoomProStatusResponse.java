/*
 * Maps access codes to their SubscriptionActiveResponse and uses a flat JSON object whose keys are
 * the access codes and whose values are status objects. Parsing walks json.names() and hands each
 * value to SubscriptionActiveResponse.fromJsonObject. Writing does the reverse for each map entry.
 * A HashMap holds the entries, so their iteration order need not match the input's key order.
 */
package com.lorbebex.payment.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNoomProStatusResponse {

    /**
     * Stored exactly as passed in. getStatuses returns this same map, so changes to it show up in
     * toJsonObject.
     */
    private final Map<String, SubscriptionActiveResponse> accessCodeToStatusMap;

    public GetNoomProStatusResponse(Map<String, SubscriptionActiveResponse> accessCodeToStatusMap) {
        this.accessCodeToStatusMap = accessCodeToStatusMap;
    }

    public Map<String, SubscriptionActiveResponse> getStatuses() {
        return accessCodeToStatusMap;
    }

    public static GetNoomProStatusResponse fromJson(String jsonSource) {
        try {
            final JSONObject json = new JSONObject(jsonSource);
            return fromJsonObject(json);
        } catch (JSONException e) {
            throw new RuntimeException("Failed to parse JSON: " + jsonSource, e);
        }
    }

    public static GetNoomProStatusResponse fromJsonObject(JSONObject json) throws JSONException {
        // Every top-level key is an access code mapped to its status.
        Map<String, SubscriptionActiveResponse> accessCodeToStatusMap = new HashMap<>();

        JSONArray accessCodes = json.names();
        // names() is null for an empty object.
        if (accessCodes != null) {
            for (int i = 0; i < accessCodes.length(); i++) {
                String accessCode = accessCodes.getString(i);
                // Each value must be a JSON object. Otherwise getJSONObject throws and the whole
                // parse fails. For example, {"a":{"isActive":true}} maps "a" to isActive true, a
                // null daysLeft and both flags false.
                JSONObject userResponse =json.getJSONObject(accessCode);
                SubscriptionActiveResponse response = SubscriptionActiveResponse.fromJsonObject(userResponse);
                accessCodeToStatusMap.put(accessCode, response);
            }
        }

        return new GetNoomProStatusResponse(accessCodeToStatusMap);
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
     * Writes into the caller's object, and put overwrites an existing key of the same name. An
     * empty map writes nothing, which gives {}, and {} parses back to an empty map.
     */
    public void toJsonObject(JSONObject json) throws JSONException {
        for (Map.Entry<String, SubscriptionActiveResponse> userEntry : accessCodeToStatusMap.entrySet()) {
            JSONObject userResponse = new JSONObject();
            userEntry.getValue().toJsonObject(userResponse);
            json.put(userEntry.getKey(), userResponse);
        }
    }

}
