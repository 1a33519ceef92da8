package com.lorbebex.payment.googleplay.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's details as the billing service lists them, as JSON.
 */
public class SkuDetails {
    private final String sku;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        sku = json.optString("productId");
    }

    public String getSku() {
        return sku;
    }
}
