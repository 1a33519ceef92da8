/*
 * Posts a coupon code, together with the stored access code, to the payments server and hands the
 * parsed response to a listener. It also maps the discount rates it knows to prebuilt discounted
 * price sets. claimCode checks connectivity first, then runs the request and the JSON parsing in
 * performInBackground. It passes the result to the listener in onPostExecute, where a null
 * response becomes onCommunicationsFailed. getPricesForDiscountRate reads a static map that is
 * filled once, when the class is initialized, with the 50 and 30 rate promos.
 */
package com.solveren.wlc.upsell;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.solveren.android.common.InternetUtils;
import com.solveren.android.common.async.NoomAsyncTask;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.Flag;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.promo.CurrentPromo;
import com.solveren.wlc.promo.PromoSetBuilder;
import com.solveren.wlc.promo.Promos;
import com.solveren.wlc.promo.model.PriceBuilder;
import com.solveren.wlc.promo.model.PromoBuilder;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.payment.model.CouponCodeClaimRequest;
import com.lorbebex.payment.model.CouponCodeClaimResponse;
import com.lorbebex.resources.R;

import java.util.Map;

public class CouponDataHelper {

	/**
	 * Claim endpoint, made from the data-server base URL flag plus a fixed payments path.
	 */
	private static final Flag<String> CLAIM_URL = Flag.setValue(ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL +
            "/HighScoreServer/payments/claimCouponCode");

	/**
	 * Keys are the discount rates that CouponButtonControllerImpl passes in from the claim
	 * response. A rate that is not in this map has no prices.
	 */
	private static final Map<Integer, Promos> DISCOUNT_RATE_PRICES_MAP =
			new CollectionUtils.MapBuilder<Integer, Promos>()
											.put(50, getFiftyPercentDiscountPromo())
											.put(30, getThirtyPercentDiscountPromo())
											.getMap();
    public interface CouponCodeClaimListener {
        public void onClaimResponse(CouponCodeClaimResponse response);
        public void onCommunicationsFailed();
    }

	public static void claimCode(final Context context, final String couponCode, final CouponCodeClaimListener listener) {
        // When offline, the listener is called at once on the calling thread and no task starts.
        if (!InternetUtils.isOnline(context)) {
            listener.onCommunicationsFailed();
            return;
        }

		new NoomAsyncTask<Void, Void, CouponCodeClaimResponse>(context) {
			@Override
			protected CouponCodeClaimResponse performInBackground(Void... params) {
                CouponCodeClaimResponse response = null;
                // Any Throwable, including network or JSON failures, is logged to Crashlytics and
                // leaves response null.
                try {
                    AccessCodeSettings accessCodeSettings = new AccessCodeSettings(context);
                    String accessCode = accessCodeSettings.getAccessCode();
                    CouponCodeClaimRequest request = new CouponCodeClaimRequest(accessCode, couponCode);
                    String requestString = request.toJson();

                    String responseString = CoachBaseApi.secure().postJsonRequest(CLAIM_URL.value(), requestString);
                    // An empty body also leaves response null, which the listener receives as a
                    // communications failure.
                    if (!StringUtils.isEmpty(responseString)) {
                        response = CouponCodeClaimResponse.fromJson(responseString);
                    }
                } catch (Throwable e) {
                    Crashlytics.logException(e);
                    // error will be returned as null response
                }

				return response;
			}

			@Override
			protected void onPostExecute(CouponCodeClaimResponse couponCodeClaimResponse) {
				super.onPostExecute(couponCodeClaimResponse);
				if (couponCodeClaimResponse == null) {
					listener.onCommunicationsFailed();
				} else {
					listener.onClaimResponse(couponCodeClaimResponse);
				}
			}
		}.executeInParallel();
	}

    public static CurrentPromo getPricesForDiscountRate(Context context, int discountRate) {
        // The int key is autoboxed for the lookup. An unknown rate returns null here rather than
        // throwing.
        Promos promos = DISCOUNT_RATE_PRICES_MAP.get(discountRate);
        if (promos == null) {
            return null;
        }
        return promos.getCurrentPromo(context);
    }

	/**
	 * Builds one baseline promo with a monthly subscription price and a three-month one-time
	 * payment price, each with a price string and a struck-through price string from resources.
	 */
	private static Promos getFiftyPercentDiscountPromo() {
		PromoSetBuilder promoSetBuilder = new PromoSetBuilder();
		promoSetBuilder.addPromo(
				new PromoBuilder().baseline().withName(R.string.coupon_50_promo_name).withPrices(
						new PriceBuilder()
								.Subscription(R.string.coupon_50_monthly_product_id)
								.withName(R.string.prices_monthly_name)
								.withPriceString(R.string.coupon_50_monthly_price)
								.withStrikeThroughPriceString(R.string.coupon_50_monthly_strike_price),
						new PriceBuilder()
								.OneTimePayment(R.string.coupon_50_three_months_product_id, 3)
								.withName(R.string.prices_three_months_name)
								.withPriceString(R.string.coupon_50_three_months_price)
								.withStrikeThroughPriceString(R.string.coupon_50_three_months_strike_price))
		);

		return promoSetBuilder.build();
	}

	/**
	 * Same structure as the fifty-percent set, using the coupon_30 resources.
	 */
	private static Promos getThirtyPercentDiscountPromo() {
		PromoSetBuilder promoSetBuilder = new PromoSetBuilder();
		promoSetBuilder.addPromo(
				new PromoBuilder().baseline().withName(R.string.coupon_30_promo_name).withPrices(
						new PriceBuilder()
								.Subscription(R.string.coupon_30_monthly_product_id)
								.withName(R.string.prices_monthly_name)
								.withPriceString(R.string.coupon_30_monthly_price)
								.withStrikeThroughPriceString(R.string.coupon_30_monthly_strike_price),
						new PriceBuilder()
								.OneTimePayment(R.string.coupon_30_three_months_product_id, 3)
								.withName(R.string.prices_three_months_name)
								.withPriceString(R.string.coupon_30_three_months_price)
								.withStrikeThroughPriceString(R.string.coupon_30_three_months_strike_price))
		);

		return promoSetBuilder.build();
	}
}
