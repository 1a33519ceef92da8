/*
 * Holds an access code and a coupon code, and converts them to and from a JSON object keyed
 * accessCode and couponCode. fromJson and toJson delegate to the object-level methods and turn a
 * JSONException into a RuntimeException.
 */
package com.lorbebex.payment.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponCodeClaimRequest {

    private String accessCode;

    private String couponCode;

    public CouponCodeClaimRequest(String accessCode, String couponCode) {
        this.accessCode = accessCode;
        this.couponCode = couponCode;
    }

    public String getAccessCode() { return accessCode; }

    public String getCouponCode() { return couponCode; }

    public static CouponCodeClaimRequest fromJson(String jsonSource) {
        try {
            final JSONObject json = new JSONObject(jsonSource);
            return fromJsonObject(json);
        } catch (JSONException e) {
            throw new RuntimeException("Failed to parse JSON: " + jsonSource, e);
        }
    }

    /**
     * Both keys are required, and getString throws JSONException when either is missing.
     */
    public static CouponCodeClaimRequest fromJsonObject(JSONObject json) throws JSONException {
        String accessCode = json.getString("accessCode");
        String couponCode = json.getString("couponCode");

        return new CouponCodeClaimRequest(accessCode, couponCode);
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
     * On Android, JSONObject.put with a null value removes the key, so a null code leaves its key
     * out, and fromJsonObject then fails on that output.
     */
    public void toJsonObject(JSONObject json) throws JSONException {
        json.put("accessCode", accessCode);
        json.put("couponCode", couponCode);
    }

}
