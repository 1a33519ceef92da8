/*
 * Runs one purchase flow from an activity. Callers set a Price, then sendToPlayWithCurrentPrice
 * builds a PurchaseInfo payload from the promo name, app version code, access code and optional
 * test data, and hands it as JSON with the price to the GooglePlayPurchaseManager, registering
 * this object as its listener. The activity must forward its activity results to
 * processActivityResult so the manager can answer through onPurchaseSuccess, onPurchaseFailed or
 * onPurchaseCancelled. After markParentActivityDestroyed those callbacks return at once, because
 * each of them works on the parent activity. Subclasses may override init and createPurchaseInfo.
 */
package com.lorbebex.payment.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.StringRes;

import com.crashlytics.android.Crashlytics;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.wlc.program.ProgramConfigurationSettings;
import com.solveren.wlc.promo.CurrentPromo;
import com.solveren.wlc.promo.PromoUtils;
import com.solveren.wlc.promo.Promos;
import com.solveren.wlc.promo.model.Price;
import com.solveren.wlc.promo.model.PriceBuilder;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.OneTimePurchaseInfo;
import com.lorbebex.common.android.utils.PurchaseInfo;
import com.lorbebex.common.android.utils.SubscriptionPurchaseInfo;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.resources.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * A base class for the purchase logic of a product
 */
public abstract class BaseProductPurchaseController implements GooglePlayPurchaseManager.GooglePlayPurchaseEventListener {

	public final String LOGGING_TAG = "purchase_controller";

	public final GooglePlayPurchaseManager purchaseManager;
	public final Activity parentActivity;
	/**
	 * Must be set through setPrice before sendToPlayWithCurrentPrice, which reads its product
	 * type, price type and product id resource.
	 */
	public Price price;
	/**
	 * When non-null, every request goes out with a test price built from the real price and this
	 * product resource, in place of the real one.
	 */
	@StringRes private Integer testProductId;

	/**
	 * Set once by markParentActivityDestroyed and never cleared.
	 */
	private boolean isDestroyed;

	public BaseProductPurchaseController(final Activity parentActivity, @StringRes Integer testProductId) {
		this.parentActivity = parentActivity;
		this.testProductId = testProductId;
		this.purchaseManager = GooglePlayPurchaseManager.getInstance(parentActivity);
	}

	public void init(Context applicationContext) {
		// nothing by default
	}

	/**
	 * Call when the parent activity is destroyed
	 */
	public void markParentActivityDestroyed() {
		isDestroyed = true;
	}

	/**
	 * Set the price of the purchase
	 */
	public void setPrice(Price price) {
		this.price = price;
	}

	/**
	 * Present the Google Play purchase window to the user
	 */
	public void sendToPlayWithCurrentPrice() {
		Price priceToSend = price;
		if (testProductId != null) {
			// The payload below is built from the swapped price, so createPurchaseInfo can see its
			// testingOriginalProductId.
			priceToSend = new PriceBuilder().TestPrice(price, testProductId).build();
		}

		final PurchaseInfo purchaseInfo = createPurchaseInfo(parentActivity, priceToSend);
		// The serialized PurchaseInfo travels with the purchase request as its developer payload.
		final String developerPayload = purchaseInfo.toJson();
		purchaseManager.requestPurchase(parentActivity, priceToSend, developerPayload, this);
		// The logged product id is the one actually sent, so it is the test product when a test
		// price is in use.
		String productId = parentActivity.getApplicationContext().getString(priceToSend.productIdResId);
		CoachBaseApi.eventTracker(LOGGING_TAG, "to_google_play").withInfo(productId).send();
	}

	/**
	 * Process the result of when the user returns from the Google Play purchase window
	 */
	public void processActivityResult(final int requestCode, final int resultCode, final Intent data) {
		purchaseManager.processActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called when a product is successfully purchased
	 */
	@Override public void onPurchaseSuccess(final List<String> purchasedProductIds, Future<Map<String, Boolean>> uploadedPurchasedProductIdsMap) {
		// Callbacks can arrive after the activity is gone; starting activities or dialogs on it
		// then is skipped.
		if (isDestroyed) return;
		CoachBaseApi.eventTracker(LOGGING_TAG, "purchase_success").send();
		parentActivity.startActivity(NoomLauncher.getIntentToLaunchNoom(parentActivity));
		// Finishing removes the purchase screen from the back stack once the launched activity is
		// started.
		parentActivity.finish();
	}

	/**
	 * Called when the purchase fails
	 */

	@Override public void onPurchaseFailed() {
		if (isDestroyed) return;
		CoachBaseApi.eventTracker("purchase_failed").send();
		String supportEmail = new ProgramConfigurationSettings(parentActivity).getSupportEmail();
		// The configured support email fills the placeholder of the failure message.
		String message = parentActivity.getString(R.string.gplay_purchase_failed_dialog_summary, supportEmail);
		SimpleDialog.createSimpleDialog(parentActivity).withTitle(R.string.gplay_purchase_failed_dialog_title).withText(message).show();
	}


	/**
	 * Called when the user cancels the purchase
	 */
	@Override public void onPurchaseCancelled() {
		if (isDestroyed) return;

		CoachBaseApi.eventTracker(LOGGING_TAG, "purchase_cancelled").send();
		final SimpleDialog dialog = SimpleDialog.createSimpleDialog(parentActivity)
				.withTitle(R.string.gplay_purchase_cancelled_dialog_title)
				.withText(R.string.gplay_purchase_cancelled_dialog_summary)
				.withPositiveButton(R.string.simple_dialog_yes)
				.withNegativeButton(R.string.no_thanks);

		dialog.withOnClickListener(new DialogInterface.OnClickListener() {
			@Override public void onClick(final DialogInterface dialogInterface, final int i) {
				dialog.dismiss();
				// The positive answer only dismisses the dialog and leaves the activity open; the
				// negative answer closes the activity.
				if (i == DialogInterface.BUTTON_NEGATIVE) {
					parentActivity.finish();
				}
			}
		});
		dialog.show();
	}

	protected PurchaseInfo createPurchaseInfo(Context context, final Price price) {
		final PurchaseInfo retVal;
		final CurrentPromo currentPromo = Promos.CURRENT_PROMOS.getCurrentPromo(context);
		final String promoName = PromoUtils.getPromoName(context, currentPromo);
		// Stays 0 if the package lookup fails; the exception is logged and the payload is still
		// built.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Crashlytics.logException(e);
		}

		// Subscriptions get a SubscriptionPurchaseInfo. Every other type is cast to
		// Price.OneTimePayment for its length in months, so such a price must carry that price
		// type.
		if (price.getProductType() == GooglePlayPurchaseConstants.ProductType.subs) {
			retVal = new SubscriptionPurchaseInfo(versionCode, promoName);
		} else {
			final int lengthInMonths = ((Price.OneTimePayment)price.priceType).getLengthInMonths();
			retVal = new OneTimePurchaseInfo(lengthInMonths, versionCode, promoName);
		}

		// Both payload kinds carry the stored access code.
		retVal.setAccessCode(new AccessCodeSettings(context).getAccessCode());

		if (price.testingOriginalProductId != null) {
			// Only test prices carry this field; the resource is resolved so the payload records
			// the product that the test price replaced.
			retVal.setTestingOriginalProductId(parentActivity.getString(price.testingOriginalProductId));
		}

		return retVal;
	}
}
