/*
 * Holds the details of a store purchase and converts them to and from a JSON string. Subclasses
 * pass their product type to the protected constructor and extend toJsonObject with their own
 * keys. Their fromJson factories parse the string and hand the object to the JSON constructor.
 * getProductTypeFromJson reads only the purchaseType key without building a record.
 */
package com.lorbebex.common.android.utils;

import com.solveren.shared.curriculum.Curriculum;
import com.lorbebex.common.utils.EnumUtils;
import com.lorbebex.payment.googleplay.GooglePlayPurchaseConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo {

	private int version;
	private String accessCode;
	private String promoName;
	private Curriculum curriculum;
	private GooglePlayPurchaseConstants.ProductType purchaseType;
	private String testingOriginalProductId;

	protected PurchaseInfo(int version, String promoName, GooglePlayPurchaseConstants.ProductType purchaseType) {
		this.promoName = promoName;
		this.version = version;
		this.purchaseType = purchaseType;
	}

	/**
	 * Keys are read in order, and the first missing required key stops the rest. For example, if
	 * accessCode is absent, purchaseType and promoName stay null. Curriculum and
	 * testingOriginalProductId are optional and are checked with has first.
	 */
	protected PurchaseInfo(JSONObject serializedData) {
		try {
			this.version = serializedData.getInt("version");
			this.accessCode = serializedData.getString("accessCode");
			this.purchaseType = EnumUtils.safeValueOf(GooglePlayPurchaseConstants.ProductType.class,
					serializedData.getString("purchaseType"));
			this.promoName = serializedData.getString("promoName");

			if (serializedData.has("curriculum")) {
				this.curriculum = EnumUtils.safeValueOf(Curriculum.class, serializedData.getString("curriculum"));
			}
			if (serializedData.has("testingOriginalProductId")) {
				this.testingOriginalProductId = serializedData.getString("testingOriginalProductId");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getVersion() {
		return version;
	}

	public String getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}

	public GooglePlayPurchaseConstants.ProductType getPurchaseType() {
		return purchaseType;
	}

	public String getPromoName() {
		return promoName;
	}

	public Curriculum getCurriculum() {
		return curriculum;
	}

	public void setCurriculum(Curriculum curriculum) {
		this.curriculum = curriculum;
	}

	public String getTestingOriginalProductId() {
		return testingOriginalProductId;
	}

	public void setTestingOriginalProductId(String testingOriginalProductId) {
		this.testingOriginalProductId = testingOriginalProductId;
	}

	/**
	 * Serialize all the fields to a string
	 */
	public String toJson() {
		return toJsonObject().toString();
	}

	protected JSONObject toJsonObject() {
		JSONObject serializedData = new JSONObject();
		try {
			serializedData.put("version", version);
			// JSONObject.put with a null value removes the key, so a record without an access code
			// reads back with only its version set.
			serializedData.put("accessCode", accessCode);
			serializedData.put("purchaseType", purchaseType.toString());
			serializedData.put("promoName", promoName);

			// Optional fields are written only when set, matching the has checks in the JSON
			// constructor.
			if (curriculum != null) {
				serializedData.put("curriculum", curriculum.toString());
			}
			if (testingOriginalProductId != null) {
				serializedData.put("testingOriginalProductId", testingOriginalProductId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return serializedData;
	}

	/**
	 * Retrieve the type of purchase the user has made from a json object
	 */
	public static GooglePlayPurchaseConstants.ProductType getProductTypeFromJson(String jsonSerialized) {
		GooglePlayPurchaseConstants.ProductType purchaseType = null;
		try {
			JSONObject serializedData = new JSONObject(jsonSerialized);
			// Returns null when the key is absent or the string is not valid JSON, since the
			// JSONException is swallowed.
			purchaseType = serializedData.has("purchaseType") ? EnumUtils.safeValueOf(
					GooglePlayPurchaseConstants.ProductType.class, serializedData.getString("purchaseType")) : null;
		} catch (JSONException e) {
		}

		return purchaseType;
	}
}
