/*
 * Pairs a Google Play Purchase with the PurchaseInfo parsed from that purchase's developer
 * payload, and converts it to and from a JSON object that holds only the original purchase data
 * and its signature. Every instance is built through buildFromPurchase, including those read back
 * by fromJson and fromJsonObject, so the payload is parsed again on each read rather than stored.
 * toJson and toJsonObject write the purchase fields and never the payload.
 */
package com.lorbebex.payment.googleplay.model;

import com.lorbebex.common.android.utils.OneTimePurchaseInfo;
import com.lorbebex.common.android.utils.PurchaseInfo;
import com.lorbebex.common.android.utils.SubscriptionPurchaseInfo;
import com.lorbebex.payment.googleplay.GooglePlayPurchaseConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifiedPurchase {

    public final Purchase purchase;

    /**
     * Derived from purchase's developer payload in buildFromPurchase; it is never written by
     * toJsonObject.
     */
    public final PurchaseInfo payload;

    private VerifiedPurchase(Purchase purchase, PurchaseInfo obfuscatedPayload) {
        this.purchase = purchase;
        this.payload = obfuscatedPayload;
    }

    public static VerifiedPurchase buildFromPurchase(Purchase purchase) {
        return new VerifiedPurchase(purchase, getPurchaseInfoFromDeveloperPayload(purchase.getDeveloperPayload()));
    }

    /**
     * Picks a parser from the product type read from the payload. With no type, it builds a
     * SubscriptionPurchaseInfo with -1 and sets the raw payload as the access code. With subs, it
     * uses SubscriptionPurchaseInfo.fromJson. Any other type uses OneTimePurchaseInfo.fromJson. A
     * JSONException is rethrown unchecked, so callers of buildFromPurchase see a RuntimeException.
     */
    private static PurchaseInfo getPurchaseInfoFromDeveloperPayload(String obfuscatedDeveloperPayload) {

        PurchaseInfo purchaseInfo;

        GooglePlayPurchaseConstants.ProductType productType =
                PurchaseInfo.getProductTypeFromJson(obfuscatedDeveloperPayload);
        if (productType == null) {
            // A payload without a product type is treated as a bare access code.
            purchaseInfo = new SubscriptionPurchaseInfo(-1, null);
            purchaseInfo.setAccessCode(obfuscatedDeveloperPayload);
        } else {
            try {
                if (productType == GooglePlayPurchaseConstants.ProductType.subs) {
                    purchaseInfo = SubscriptionPurchaseInfo.fromJson(obfuscatedDeveloperPayload);
                } else {
                    purchaseInfo = OneTimePurchaseInfo.fromJson(obfuscatedDeveloperPayload);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return purchaseInfo;
    }

    public static VerifiedPurchase fromJson(String jsonSource) {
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
    public static VerifiedPurchase fromJsonObject(JSONObject json) throws JSONException {
        String purchaseDataJson = json.getString("purchaseDataJson");
        String signature = json.getString("signature");
        return VerifiedPurchase.buildFromPurchase(new Purchase(purchaseDataJson, signature));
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
     * Writes into the caller's object using the same keys fromJsonObject reads, so toJson output
     * parses back through fromJson.
     */
    public void toJsonObject(JSONObject json) throws JSONException {
        json.put("purchaseDataJson", purchase.getOriginalJson());
        json.put("signature", purchase.getSignature());
    }
}
