/*
 * Keeps verified Google Play purchases in global preferences until the server accepts them, then
 * consumes the uploaded in-app ones. uploadAndConsumePurchases merges new purchases with leftovers
 * from the legacy V2 settings and from earlier failed runs, removing duplicates by order id. It
 * stores the merged list and clears the sent flag before any network call, posts each purchase
 * through uploadPurchase, and afterwards either clears the stored data or writes back only the
 * failures. The shared state is two preference entries: a boolean sent flag and a JSON array of
 * purchases, which is read only while the flag is false. The return value maps each new purchase's
 * SKU to whether it was uploaded.
 */
package com.lorbebex.payment.googleplay;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.solveren.android.common.InternetUtils;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.api.FormEncodingBuilderWrapper;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.Flag;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.StringUtils;
import com.squareup.okhttp.Response;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.AppsFlyerIntegrationHelper;
import com.lorbebex.common.android.utils.MarketUtils;
import com.lorbebex.common.android.utils.PreferenceFileHelper;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.payment.googleplay.model.Purchase;
import com.lorbebex.payment.googleplay.model.VerifiedPurchase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayPurchaseDataUploader {

	/**
	 * While this flag is false, the purchase list under the next key is pending upload.
	 */
	private static final String KEY_IS_GPLAY_PURCHASE_SENT_TO_SERVER = "KEY_IS_GPLAY_PURCHASE_SENT_TO_SERVER";
	private static final String KEY_GPLAY_PURCHASE_DATA = "KEY_GPLAY_PURCHASE_DATA";
	/**
	 * Endpoints are formed from the data server flag's value when the class is initialised; inapp
	 * purchases post to the one-time payment URL and subs to the subscription URL.
	 */
	private static Flag<String> SUBSCRIPTION_INFO_UPDATE_URL = Flag.setValue(ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL.value() + "/HighScoreServer/payments/updateGooglePlaySubscriptionInfo");
	private static Flag<String> ONE_TIME_PAYMENT_INFO_UPDATE_URL = Flag.setValue(ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL.value() + "/HighScoreServer/payments/updateGooglePlayOneTimePaymentInfoController");
	private Context context;
	private V2GooglePlayPurchaseDataSettings legacySettings;

	public GooglePlayPurchaseDataUploader(Context context) {
		this.context = context;
		this.legacySettings = new V2GooglePlayPurchaseDataSettings(context);
	}

	public static void setGooglePlayPaymentPinged(Context context, boolean isSentToServer) {
		PreferenceFileHelper.getGlobalPreferenceHelper(context).setBoolean(KEY_IS_GPLAY_PURCHASE_SENT_TO_SERVER, isSentToServer);
	}

	public static boolean getGooglePlayentPinged(Context context) {
		// Defaults to true when nothing was ever stored, so a fresh install has no pending list to
		// parse.
		return PreferenceFileHelper.getGlobalPreferenceHelper(context).getBoolean(KEY_IS_GPLAY_PURCHASE_SENT_TO_SERVER, true);
	}

	public static void setGooglePlayPurchaseData(Context context, String purchaseResponse) {
		PreferenceFileHelper.getGlobalPreferenceHelper(context).setString(KEY_GPLAY_PURCHASE_DATA, purchaseResponse);
	}

	public static String getGooglePlayPurchaseData(Context context) {
		// Null when nothing is stored; it is only read while the sent flag is false.
		return PreferenceFileHelper.getGlobalPreferenceHelper(context).getString(KEY_GPLAY_PURCHASE_DATA, null);
	}

	// returns the upload status of each new purchase, keyed by sku.
	public Map<String, Boolean> uploadAndConsumePurchases(GooglePlayPurchaseManager googlePlayPurchaseManager, List<VerifiedPurchase> newPurchases) {
		List<VerifiedPurchase> allPurchases = getAllPurchasesToUpload(newPurchases);
		// Persisting the merged list and clearing the flag before uploading means a crash mid-loop
		// leaves every purchase pending for the next call.
		setGooglePlayPurchaseData(context, convertPurchasesToJson(allPurchases));
		setGooglePlayPaymentPinged(context, false);
		// Legacy purchases are already part of the list just stored, so later retries come from
		// there.
		legacySettings.markLegacyDataAsUploaded();

		Map<String, VerifiedPurchase> uploadedPurchases = new HashMap<String, VerifiedPurchase>();
		List<VerifiedPurchase> unUploadedPurchases = new LinkedList<VerifiedPurchase>();

		// Attempt to upload all pending purchases
		for (VerifiedPurchase purchase : allPurchases) {
			boolean uploadSucceeded = uploadPurchase(purchase);
			if (uploadSucceeded) {
				// Keyed by order id, so a purchase that appears twice counts once.
				uploadedPurchases.put(purchase.purchase.getOrderId(), purchase);
			} else {
				unUploadedPurchases.add(purchase);
			}
		}

		List<VerifiedPurchase> actuallyUploadedPurchases = new ArrayList<VerifiedPurchase>(uploadedPurchases.values()); // purchases may appear both as new and previously failed.

		// Consume all uploaded purchases
		for (VerifiedPurchase p : actuallyUploadedPurchases) {
			// Only in-app items with a token are consumed; subscriptions and failed uploads are
			// left as they are.
			if (p.payload.getPurchaseType() == GooglePlayPurchaseConstants.ProductType.inapp) {
				if (!StringUtils.isEmpty(p.purchase.getToken())) {
					googlePlayPurchaseManager.consume(p.payload.getPurchaseType(), p.purchase.getToken());
				}
			}
		}

		// Example: 3 pending and 2 uploaded gives sizes 3 and 2, so the flag stays false and only
		// the one failure is stored for the next call to read back.
		if (allPurchases.size() == actuallyUploadedPurchases.size()) {
			setGooglePlayPaymentPinged(context, true);
			setGooglePlayPurchaseData(context, null);
		} else {
			setGooglePlayPurchaseData(context, convertPurchasesToJson(unUploadedPurchases));
		}
		// Only purchases the server accepted are reported to AppsFlyer.
		AppsFlyerIntegrationHelper.recordPurchases(context, actuallyUploadedPurchases);

		Map<String, Boolean> uploadedNewPurchasesStatusMap = new HashMap<String, Boolean>();
		for (VerifiedPurchase newPurchase : newPurchases) {
			// Status follows the order id, but the key is the SKU, so when two new purchases share
			// a SKU the later one's status wins.
			boolean uploadSucceeded = uploadedPurchases.containsKey(newPurchase.purchase.getOrderId());
			uploadedNewPurchasesStatusMap.put(newPurchase.purchase.getSku(), uploadSucceeded);
		}
		return uploadedNewPurchasesStatusMap;
	}

	private List<VerifiedPurchase> getAllPurchasesToUpload(List<VerifiedPurchase> newPurchases) {
		List<VerifiedPurchase> allPurchases = new ArrayList<VerifiedPurchase>();
		// Sources are added as legacy, then stored, then new; a later put replaces an earlier one
		// with the same order id, so the new copy is kept. The returned order follows HashMap
		// iteration, not this order.
		allPurchases.addAll(legacySettings.getUnuploadedLegacyPurchases()); // leftover purchases from V2 last update
		allPurchases.addAll(getUnuploadedPurchases());
		allPurchases.addAll(newPurchases);

		// verify there are no duplicate purchases (by order Id).
		Map<String, VerifiedPurchase> uniquePurchases = new HashMap<String, VerifiedPurchase>();
		for (VerifiedPurchase purchase : allPurchases) {
			uniquePurchases.put(purchase.purchase.getOrderId(), purchase);
		}
		return new ArrayList<VerifiedPurchase>(uniquePurchases.values());
	}

	private List<VerifiedPurchase> getUnuploadedPurchases() {
		List<VerifiedPurchase> purchases;
		if (getGooglePlayentPinged(context)) {
			purchases = Collections.emptyList();
		} else {
			purchases = new ArrayList<VerifiedPurchase>();
			try {
				// Any failure while parsing is logged, and the purchases read before it are
				// returned.
				JSONArray purchasesJson = new JSONArray(getGooglePlayPurchaseData(context));
				for (int i = 0; i < purchasesJson.length(); i++) {
					JSONObject obj = purchasesJson.getJSONObject(i);
					VerifiedPurchase purchase = VerifiedPurchase.fromJsonObject(obj);
					purchases.add(purchase);
				}
			} catch (Throwable e) {
				Crashlytics.logException(e);
			}
		}
		return purchases;
	}

	private String convertPurchasesToJson(List<VerifiedPurchase> purchases) {
		try {
			JSONArray purchasesJson = new JSONArray();
			for (VerifiedPurchase purchase : purchases) {
				JSONObject jsonObject = new JSONObject();
				// Written with toJsonObject so that getUnuploadedPurchases can rebuild each entry
				// with fromJsonObject.
				purchase.toJsonObject(jsonObject);
				purchasesJson.put(jsonObject);
			}
			return purchasesJson.toString();
		} catch (JSONException e) {
			throw new RuntimeException(e); // should never happen
		}
	}

	public boolean uploadPurchase(VerifiedPurchase verifiedPurchase) {
		// Offline attempts fail without logging, which keeps the purchase pending.
		if (!InternetUtils.isOnline(context)) {
			return false;
		}
		// check if this is a subscription or one time payment
		final String accessCode = new AccessCodeSettings(context).getAccessCode();
		final Purchase purchase = verifiedPurchase.purchase;
		// Ordinals outside the enum map to CANCELED through PurchaseState.valueOf.
		final GooglePlayPurchaseConstants.PurchaseState purchaseState = GooglePlayPurchaseConstants.PurchaseState.valueOf(purchase.getPurchaseState());
		final GooglePlayPurchaseConstants.ProductType productType = verifiedPurchase.payload.getPurchaseType();

		String url;
		// The product type comes from the developer payload. A type that is neither inapp nor subs
		// fails every time, so that purchase stays pending.
		if (productType == GooglePlayPurchaseConstants.ProductType.inapp) {
			url = ONE_TIME_PAYMENT_INFO_UPDATE_URL.value();
		} else if (productType == GooglePlayPurchaseConstants.ProductType.subs) {
			url = SUBSCRIPTION_INFO_UPDATE_URL.value();
		} else {
			//Shouldn't happen.
			return false;
		}

		// The purchase time in milliseconds is turned into an SQL datetime string, the merchant
		// order id is derived from the order id, and the full payload JSON is sent as
		// purchaseInfoJson.
		FormEncodingBuilderWrapper builder = new FormEncodingBuilderWrapper().add("purchaseState", purchaseState.name())
		                                                                     .add("productId", purchase.getSku())
		                                                                     .add("purchaseTime", SqlDateUtils.getSQLDateTimeString(DateUtils.getCalendarFromTimeInMillis(purchase.getPurchaseTime())))
		                                                                     .add("accessCode", accessCode)
		                                                                     .add("merchantOrderId", MarketUtils.getMerchantOrderId(purchase.getOrderId()))
		                                                                     .add("purchaseToken", purchase.getToken())
		                                                                     .add("signature", purchase.getSignature())
		                                                                     .add("originalJson", purchase.getOriginalJson())

		                                                                     .add("purchaseInfoJson", verifiedPurchase.payload.toJson());
		try {
			Response response = CoachBaseApi.secure().post(url, builder);
			// A non-success HTTP status is logged with the order id and access code, the body is
			// closed, and the upload counts as failed.
			if (!response.isSuccessful()) {
				Crashlytics.log("failed to upload purchase with order ID " + purchase.getOrderId() + " for user " + accessCode);
				Crashlytics.logException(new RuntimeException(response.toString()));
				response.body().close();
				return false;
			} else {
				CoachBaseApi.eventTracker("purchase_uploader", "success")
				            .withInfoComponent("order_id", purchase.getOrderId())
				            .withInfoComponent("token", purchase.getToken())
				            .withInfoComponent("developerPayload", purchase.getDeveloperPayload())
				            .send();
				return true;
			}
		} catch (IOException e) {
			// Network errors are logged the same way and also count as a failed upload.
			Crashlytics.log("failed to upload purchase with order ID " + purchase.getOrderId() + " for user " + accessCode);
			Crashlytics.logException(e);
			return false;
		}
	}
}
