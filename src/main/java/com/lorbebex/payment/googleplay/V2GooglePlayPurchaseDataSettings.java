package com.lorbebex.payment.googleplay;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.solveren.common.utils.StringUtils;
import com.lorbebex.common.android.utils.MarketUtils;
import com.lorbebex.common.android.utils.PreferenceFileHelper;
import com.lorbebex.payment.googleplay.model.Purchase;
import com.lorbebex.payment.googleplay.model.VerifiedPurchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the V2 legacy purchase data for Google Play.
 */
public class V2GooglePlayPurchaseDataSettings {

    /**
     * The global {@link PreferenceFileHelper}.
     */
    private PreferenceFileHelper helper;

    /**
     * The context.
     */
    private Context context;

    /**
     * The key which holds the data for unpinged google play purchases.
     */
    private static final String KEY_GPLAY_PURCHASE_DATA_V2 = "KEY_GPLAY_ONE_TIME_PAYMENT_DATA";

    /**
     * The key which tells whether the V2 google play purchase data has already been sent to the server.
     * Defaults to true when it was never set.
     */
    private static final String KEY_IS_GPLAY_PURCHASE_SENT_TO_SERVER_V2 = "KEY_IS_GPLAY_ONE_TIME_PAYMENT_PINGED";

    /**
     * Keeps the context for the package name written into each rebuilt purchase; all reads and
     * writes go through the global preference file.
     */
    public V2GooglePlayPurchaseDataSettings(Context context_) {
        context = context_;
        helper = PreferenceFileHelper.getGlobalPreferenceHelper(context);
    }

    /**
     * Fetch all legacy google play v2 purchase data that hasn't been sent to the server yet.
     *
     * @return The v2 google play purchase data.
     */
    public List<VerifiedPurchase> getUnuploadedLegacyPurchases() {

        List<VerifiedPurchase> purchases;

        // The sent flag defaults to true, so a device that never stored V2 data has nothing to
        // upload.
        if (getGooglePlayentPinged()) {
            // Nothing left to upload.
            purchases = Collections.emptyList();
        } else {
            // Mutable here because orders are appended below; empty or missing stored data swaps
            // in the immutable empty list instead.
            purchases = new ArrayList<>();

            try {

                String v2PurchasesJson = getGooglePlayPurchaseData();

                if (StringUtils.isEmpty(v2PurchasesJson)) {
                    purchases = Collections.emptyList();
                } else {
                    JSONObject jObject = new JSONObject(v2PurchasesJson);
                    // A missing "orders" array leaves numTransactions at 0, so the result is an
                    // empty list.
                    JSONArray jTransactionsArray = jObject.optJSONArray("orders");  // can be null
                    int numTransactions = 0;
                    if (jTransactionsArray != null) {
                        numTransactions = jTransactionsArray.length();
                    }
                    for (int i = 0; i < numTransactions; ++i) {
                        JSONObject jElement = jTransactionsArray.getJSONObject(i);
                        int response = jElement.getInt("purchaseState");
                        GooglePlayPurchaseConstants.PurchaseState purchaseState =
                                GooglePlayPurchaseConstants.PurchaseState.valueOf(response);
                        String productId = jElement.getString("productId");
                        long purchaseTime = jElement.getLong("purchaseTime");
                        String orderId = jElement.getString("orderId");
                        String merchantOrderId = MarketUtils.getMerchantOrderId(orderId);
                        String purchaseToken = jElement.getString("purchaseToken");
                        String developerPayload = jElement.optString("developerPayload", null);

                        // Rebuild the legacy order as purchase data JSON so it can be wrapped in a VerifiedPurchase.
                        JSONObject newJsonObject = new JSONObject();
                        newJsonObject.put("orderId", merchantOrderId);
                        newJsonObject.put("packageName", context.getPackageName());
                        newJsonObject.put("productId", productId);
                        newJsonObject.put("purchaseTime", purchaseTime);
                        // Stores the enum's ordinal, not the raw "purchaseState" integer read from
                        // the legacy order.
                        newJsonObject.put("purchaseState", purchaseState.ordinal());
                        newJsonObject.put("developerPayload", developerPayload);
                        newJsonObject.put("token", purchaseToken);
                        // Legacy orders carry no signature, so the Purchase is built with a null
                        // one.
                        Purchase mockPurchase = new Purchase(newJsonObject.toString(), null);
                        VerifiedPurchase purchase = VerifiedPurchase.buildFromPurchase(mockPurchase);
                        purchases.add(purchase);
                    }
                }
            } catch (JSONException e) {
                // A parse failure is only logged. Orders parsed before it are still returned, and
                // a missing required field in one order drops it and every order after it. A
                // RuntimeException from buildFromPurchase is not caught here.
                Crashlytics.logException(e);
            }
        }
        return purchases;
    }

    /**
     * After this, getUnuploadedLegacyPurchases returns an empty list, because the flag is checked
     * before the stored data.
     */
    public void markLegacyDataAsUploaded() {
        setGooglePlayPaymentPinged(true);
        setGooglePlayPurchaseData(null);
    }

    /**
     * Defaults to true when the key was never written.
     */
    private boolean getGooglePlayentPinged() {
        return helper.getBoolean(KEY_IS_GPLAY_PURCHASE_SENT_TO_SERVER_V2, true);
    }

    private void setGooglePlayPaymentPinged(boolean pingedServer) {
        helper.setBoolean(KEY_IS_GPLAY_PURCHASE_SENT_TO_SERVER_V2, pingedServer);
    }

    private String getGooglePlayPurchaseData() {
        return helper.getString(KEY_GPLAY_PURCHASE_DATA_V2, null);
    }

    private void setGooglePlayPurchaseData(String jsonPurchaseResponse) {
        helper.setString(KEY_GPLAY_PURCHASE_DATA_V2, jsonPurchaseResponse);
    }

}
