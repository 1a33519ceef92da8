/*
 * Adds a subscription length in months to the shared purchase record, and new records are tagged
 * as in-app products. It is serialized through the parent's JSON object with one extra key and
 * read back by fromJson.
 */
package com.lorbebex.common.android.utils;

import com.lorbebex.payment.googleplay.GooglePlayPurchaseConstants;

import org.json.JSONException;
import org.json.JSONObject;

/** Allows storing various purchase info in a text format **/
public class OneTimePurchaseInfo extends PurchaseInfo {

	private int subscriptionLength; //Subscription duration in months
	
	public OneTimePurchaseInfo(int subscriptionLength, int version, String promoName) {
		super(version, promoName, GooglePlayPurchaseConstants.ProductType.inapp);
		this.subscriptionLength = subscriptionLength;
	}
	
	private OneTimePurchaseInfo(JSONObject serializedData) {
		super(serializedData);
		try {
			// If the key is missing, the exception is printed and subscriptionLength stays 0,
			// while the fields the parent read are kept.
			this.subscriptionLength = serializedData.getInt("subscriptionLength");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	public static OneTimePurchaseInfo createOldVersion(int subscriptionLength, String accessCode) {
		// Such records are built at version 0 with the fixed promo name "old version", and only
		// the access code is filled in.
		OneTimePurchaseInfo purchaseInfo = new OneTimePurchaseInfo(subscriptionLength, 0, "old version");
		purchaseInfo.setAccessCode(accessCode);
		return purchaseInfo;
	}
	
	/**
	 * Create a new OneTimePurchaseInfo again from its serialized data
	 */
	public static OneTimePurchaseInfo fromJson(String jsonSerialized) throws JSONException {
		JSONObject serializedData = new JSONObject(jsonSerialized);
		return new OneTimePurchaseInfo(serializedData);
	}
	
	public int getSubscriptionLength() {
		return subscriptionLength;
	}
	
	@Override
	protected JSONObject toJsonObject() {
		JSONObject serializedData = super.toJsonObject();
		try {
			serializedData.put("subscriptionLength", subscriptionLength);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return serializedData;
	}
}
