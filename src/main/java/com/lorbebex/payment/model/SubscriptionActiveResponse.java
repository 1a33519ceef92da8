/*
 * Holds one subscription's status: whether it is active, two further flags, and an optional number
 * of days left. It converts to and from JSON. isActive is required, daysLeft becomes null when
 * absent, and isPlatinum and isPaidProgramUser become false when absent.
 */
package com.lorbebex.payment.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionActiveResponse {

    public final boolean isActive;
    public final boolean isPlatinum;
    public final boolean isPaidProgramUser;
    /**
     * Boxed so that a missing value (null) stays distinct from zero days.
     */
    public final Integer daysLeft;

    public SubscriptionActiveResponse(boolean isActive, boolean isPlatinum, boolean isPaidProgramUser, Integer daysLeft) {
        this.isActive = isActive;
        this.daysLeft = daysLeft;
        this.isPlatinum = isPlatinum;
        this.isPaidProgramUser = isPaidProgramUser;
    }

    public static SubscriptionActiveResponse fromJson(String jsonSource) {
        try {
            final JSONObject json = new JSONObject(jsonSource);
            return fromJsonObject(json);
        } catch (JSONException e) {
            throw new RuntimeException("Failed to parse JSON: " + jsonSource, e);
        }
    }

    public static SubscriptionActiveResponse fromJsonObject(JSONObject json) throws JSONException {
        boolean isActive = json.getBoolean("isActive");
        Integer daysLeft = null;
        // has is checked first because getInt throws when the key is missing.
        if (json.has("daysLeft")) {
            daysLeft = json.getInt("daysLeft");
        }
        // optBoolean gives false for a missing key instead of throwing.
        boolean isPlatinum = json.optBoolean("isPlatinum");
        boolean isPaidProgramUser = json.optBoolean("isPaidProgramUser");

        return new SubscriptionActiveResponse(isActive, isPlatinum, isPaidProgramUser, daysLeft);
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

    public void toJsonObject(JSONObject json) throws JSONException {
        json.put("isActive", isActive);
        // putOpt omits a null daysLeft. fromJsonObject's has check then turns the missing key back
        // into null.
        json.putOpt("daysLeft", daysLeft);
        json.put("isPlatinum", isPlatinum);
        json.put("isPaidProgramUser", isPaidProgramUser);
    }

}
