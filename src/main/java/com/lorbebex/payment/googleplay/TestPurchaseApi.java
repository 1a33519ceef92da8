package com.lorbebex.payment.googleplay;

import javax.annotation.Nonnull;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Returns a value instead of taking a Callback, so Retrofit runs it synchronously on the calling
 * thread.
 */
public interface TestPurchaseApi {

	/**
	 * Update the user promo info to indicate that he made that product purchase.
	 * 
	 * @param productId The id of the product in the configuration, not to be 
	 * 			confused with the sku.
	 */
	@GET("/payments/test/{accessCode}/updatePromoInfo")
	boolean updatePromoInfo(
			@Nonnull @Path("accessCode") String accessCode,
			@Nonnull @Query(value = "productId") String productId
			);
}
