package com.lorbebex.common.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solveren.common.utils.Flag;
import com.solveren.wlc.promo.MarketProxyActivity;

public class MarketUtils {
	/**
	 * The prefix of the referrer that specifies the source of the market link.
	 **/
	private static final String CONTEXT_REFERRER_PREFIX = "buy_screen_";

	/** The keys at which the billing support data is stored **/
	private static final String KEY_IS_GPLAY_BILLING_SUPPORTED = "KEY_IS_BILLING_SUPPORTED";

	/** The market whose links are opened **/
	public static Flag<MarketUtils.Market> FLAG_MARKET = Flag.setValue(MarketUtils.Market.ANDROID);

	public enum Market {
		ANDROID("market://details?id=%s&referrer="+CONTEXT_REFERRER_PREFIX+"%s");

		private String urlFormat;

		private Market(String urlFormat) {
			this.urlFormat = urlFormat;
		}

		public String getUrl(Context context, String app, String referrer) {
			// A null referrer becomes the calling package, and the format then adds
			// the prefix, giving "referrer=buy_screen_<package>".
			if(referrer == null)
				referrer = context.getPackageName();
			return String.format(urlFormat, app, referrer);
		}
	}

	/**
	 * Open the android market page for the supplied application (specified by
	 * package name)
	 * 
	 * @param context
	 *            The calling context
	 * @param applicationPackage The package name of the app whose page is to
	 *          be visited
	 */
	public static void openMarketPageForPackage(Context context, String applicationPackage) {
		openMarketPageForPackage(context, applicationPackage, null);
	}

	/**
	 * Open the android market page for the supplied application (specified by
	 * package name)
	 * 
	 * @param context
	 *            The calling context.
	 * @param applicationPackage
	 *            The package name of the app whose page is to be visited.
	 * @param referrer
	 *            Analytics URL tagging.
	 */
	public static void openMarketPageForPackage(Context context, final String applicationPackage,
			final String referrer) {
		Intent marketIntent = getIntentForMarketPage(context, applicationPackage, referrer);
		if (marketIntent != null) {
			context.startActivity(marketIntent);
		}
	}

	/**
	 * Build an market intent for the supplied application (specified by package
	 * name) for the current market
	 * 
	 * @param context
	 *            The calling context
	 * @param applicationPackage
	 *            The package name of the app whose page is to be visited
	 */
	private static Intent getIntentForMarketPage(Context context, String applicationPackage, String referrer) {
		Intent intent = null;
		// The market chosen by FLAG_MARKET at call time decides the URL format.
		String url = MarketUtils.FLAG_MARKET.value().getUrl(context, applicationPackage, referrer);
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		return intent;
	}

	/**
	 * Store whether google play billing is supported on this device
	 */
	public static void setGooglePlayBillingSupported(Context context, boolean isBillingSuppported) {
		PreferenceFileHelper.getGlobalPreferenceHelper(context).setBoolean(KEY_IS_GPLAY_BILLING_SUPPORTED,
				isBillingSuppported);
	}

	/**
	 * Returns whether the previous setGooglePlayBillingSupported call suggested
	 * billing was supported. True by default
	 */
	public static boolean getGooglePlayBillingSupported(Context context) {
		// Reads as true until setGooglePlayBillingSupported has stored a value.
		return PreferenceFileHelper.getGlobalPreferenceHelper(context).getBoolean(KEY_IS_GPLAY_BILLING_SUPPORTED,
				true);
	}
	
	public static String getMerchantOrderId(String orderId) {
        // Returns the text after the first '.', so "12999.1234.5678" gives "1234.5678". Null, or
        // an id without a dot, is returned unchanged.
        if(orderId == null || orderId.indexOf(".") == -1)
            return orderId;
        return orderId.substring(orderId.indexOf(".") + 1, orderId.length());
    }
	
	public static Intent goToMarketIntent(Context context, String applicationPackage, String referrer){
		Intent goToMarketIntent = new Intent(context, MarketProxyActivity.class);
		// The extra keys are plain string literals, and the receiving activity has to read the
		// same strings.
		goToMarketIntent.putExtra("APPLICATION_KEY", applicationPackage);
		goToMarketIntent.putExtra("REFERRER_KEY", referrer);
		return goToMarketIntent;
	}
}
