/*
 * Reports test purchases one at a time to the server's test purchase endpoint and returns whether
 * each report succeeded, keyed by SKU. GooglePlayPurchaseManager uses it when a success holds only
 * the test SKU.
 */
package com.lorbebex.payment.googleplay;

import com.solveren.coachbase.CoachBaseApi;
import com.lorbebex.common.android.utils.PurchaseInfo;
import com.lorbebex.payment.googleplay.model.VerifiedPurchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Uploads test purchases through the test purchase API.
 */
public class TestPurchaseDataUploader {

	public Map<String, Boolean> uploadAndConsumePurchases(@Nonnull List<VerifiedPurchase> purchases) {
		TestPurchaseApi testPurchaseApi = CoachBaseApi.testPurchaseApi();
	    Map<String, Boolean> successfullyUploadedPurchases = new HashMap<String, Boolean>();
		for (VerifiedPurchase purchase : purchases) {
			PurchaseInfo purchaseInfo = purchase.payload;
			try {
				boolean successfulUpload = testPurchaseApi.updatePromoInfo(
						purchaseInfo.getAccessCode(), purchaseInfo.getTestingOriginalProductId()
						);
				successfullyUploadedPurchases.put(purchase.purchase.getSku(), successfulUpload);
			} catch (Exception exception) {
				// The first failure aborts the loop and discards earlier results. When this runs
				// inside the manager's future, the error surfaces as an ExecutionException from
				// get.
				throw new RuntimeException("Could not upload test purchases", exception);
			}
	    }

		return successfullyUploadedPurchases;
    }
}
