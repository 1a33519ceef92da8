package com.lorbebex.payment.googleplay;

/**
 * Values defined by Google Play for the product model
 */
public class GooglePlayPurchaseConstants {

	// @formatter:off
	public static final String KEY_RESPONSE_CODE                = "RESPONSE_CODE";
	/**
	 * These are the keys of the billing service's response bundles, and the strings must match the
	 * service exactly.
	 */
	public static final String KEY_RESPONSE_PURCHASE_DATA_LIST  = "INAPP_PURCHASE_DATA_LIST";
	public static final String KEY_RESPONSE_SIGNATURE_LIST      = "INAPP_DATA_SIGNATURE_LIST";
	public static final String KEY_RESPONSE_CONTINUE_TOKEN      = "INAPP_CONTINUATION_TOKEN";
	public static final String KEY_RESPONSE_PURCHASE_DATA       = "INAPP_PURCHASE_DATA";
	public static final String KEY_RESPONSE_SIGNATURE           = "INAPP_DATA_SIGNATURE";
	public static final String KEY_BUY_INTENT                   = "BUY_INTENT";

	public static final String KEY_RESPONSE_SKU_DETAILS_LIST    = "DETAILS_LIST";                // bundle of the sku request response
	public static final String GET_SKU_DETAILS_REQUEST_KEY_ITEM_LIST = "ITEM_ID_LIST";

	public static final int BILLING_RESPONSE_RESULT_OK                      = 0;   // Success
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED           = 1;   // User pressed back or canceled a dialog
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE     = 3;   // Billing API version is not supported for the type requested
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE        = 4;   // Requested product is not available for purchase
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR         = 5;   // Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for in-app billing in Google Play, or does not have the necessary permissions in its manifest
	public static final int BILLING_RESPONSE_RESULT_ERROR                   = 6;   // Fatal error during the API action
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED      = 7;   // Failure to purchase since item is already owned
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED          = 8;   // Failure to consume since item is not owned
	// @formatter:on

	public enum ProductType { inapp, subs, unavailable }

	/**
	 * Ordinals are matched to the integer purchase state read from each purchase, so the order of
	 * these constants must not change.
	 */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED,
		FAILED;

		/**
		 * This overloads the generated valueOf(String). For example, 0 gives PURCHASED, 3 gives
		 * FAILED, and 4 or -1 give CANCELED.
		 */
		public static PurchaseState valueOf(int ordinal) {
			PurchaseState [] enumValues = values();
			if (ordinal < 0 || ordinal >= enumValues.length) {
				// unknown server enum value will result in select "Cancelled".
				return CANCELED;
			} else {
				return enumValues[ordinal];
			}
		}
	}
}
