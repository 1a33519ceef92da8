/*
 * Wraps one access code and converts it to and from a JSON object keyed accessCode. Unlike the
 * sibling models, createFromJson returns null instead of throwing, and toJson falls back to a
 * format string.
 */
package com.lorbebex.payment.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionRequest {

    private final static String REQUEST_JSON_FORMAT_STRING = "{\"accessCode\":\"%s\"}";

    public final String accessCode;

    public SubscriptionRequest(String accessCode) {
        this.accessCode = accessCode;
    }

    /**
     * Returns null when json is null or malformed or lacks accessCode, so callers must check the
     * result. Parse errors are only printed.
     */
    public static SubscriptionRequest createFromJson(String json) {
        SubscriptionRequest subscriptionRequest = null;

        if (json != null) {
            try {
                JSONObject requestObject = new JSONObject(json);
                subscriptionRequest = new SubscriptionRequest(requestObject.getString("accessCode"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return subscriptionRequest;
    }

    /**
     * If put throws, the JSON is built instead by substituting accessCode into
     * REQUEST_JSON_FORMAT_STRING, which gives the same single-key shape.
     */
    public String toJson() {
        String jsonString;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accessCode", accessCode);
            jsonString = jsonObject.toString();
        }
        catch (JSONException e) {
            // For ultimate backup.
            jsonString = String.format(REQUEST_JSON_FORMAT_STRING, accessCode);
        }

        return jsonString;
    }

}
