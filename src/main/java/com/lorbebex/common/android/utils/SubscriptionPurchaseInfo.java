/*
 * Purchase record for subscriptions that adds no fields of its own. It tags records it creates as
 * subs and reuses the parent's JSON layout for storing and reading back.
 */
package com.lorbebex.common.android.utils;

import com.lorbebex.payment.googleplay.GooglePlayPurchaseConstants;

import org.json.JSONException;
import org.json.JSONObject;

/** Allows storing the purchase the user recently made */
public class SubscriptionPurchaseInfo extends PurchaseInfo {

	public SubscriptionPurchaseInfo(int version, String promoName) {
		super(version, promoName, GooglePlayPurchaseConstants.ProductType.subs);
	}

	public SubscriptionPurchaseInfo(JSONObject serializedData) {
		super(serializedData);
	}

	@SuppressWarnings("deprecation")
	public static SubscriptionPurchaseInfo createOldVersion(String accessCode) {
		// Version 0 and the fixed promo name "old version" mark records built from an access code
		// alone.
		SubscriptionPurchaseInfo purchaseInfo = new SubscriptionPurchaseInfo(0, "old version");
		purchaseInfo.setAccessCode(accessCode);
		return purchaseInfo;
	}

	/**
	 * Create a new SubscriptionPurchaseInfo from its serialized data
	 */
	public static SubscriptionPurchaseInfo fromJson(String jsonSerialized) throws JSONException {
		JSONObject serializedData = new JSONObject(jsonSerialized);
		return new SubscriptionPurchaseInfo(serializedData);
	}
}
