/*
 * Sells a structured program. Before the Play buy flow starts, it asks the server whether the
 * selected program product is available for the user's access code, curriculum and language, and
 * shows a sold-out or unavailable dialog when it is not. After a purchase succeeds it waits for
 * the upload future, enrolls the user in the price's curriculum, flags the new sign-up, opens the
 * program sign-up flow and finishes the current activity. The purchase info built for the base
 * class also carries the curriculum.
 */
package com.lorbebex.payment.googleplay;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;

import com.crashlytics.android.Crashlytics;
import com.solveren.android.groups.ProgramGroupsSignUpFlowActivity;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.shared.health.ProductUnavailableReason;
import com.solveren.shared.health.ProgramAvailability;
import com.solveren.wlc.promo.model.Price;
import com.solveren.wlc.signuphealth.EnrollmentController;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.LocaleUtils;
import com.lorbebex.common.android.utils.PurchaseInfo;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.resources.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class StructuredProgramPurchaseController extends BaseProductPurchaseController implements GooglePlayPurchaseManager.GooglePlayPurchaseEventListener {

	private EnrollmentController enrollmentController;

	public StructuredProgramPurchaseController(Activity parentActivity, @StringRes Integer productId) {
		super(parentActivity, productId);
		enrollmentController = new EnrollmentController(parentActivity);
	}

    @Override
    public void sendToPlayWithCurrentPrice() {
        // With no price chosen, the user is asked to pick one and the server is not contacted.
        if (price == null) {
            SimpleDialog.createSimpleDialog(parentActivity)
                    .withTitle(R.string.home_menu_go_pro)
                    .withText(R.string.please_select_a_price)
                    .show();
        } else {
            String accessCode = new AccessCodeSettings(parentActivity).getAccessCode();
            // The availability check is asynchronous, and the Play flow starts only inside its
            // success callback.
            CoachBaseApi.program().throttleProgramProduct(accessCode, parentActivity.getString(price.productIdResId), price.curriculum, LocaleUtils.getCurrentLanguage(), new Callback<ProgramAvailability>() {
                @Override
                public void success(ProgramAvailability programAvailability, Response response) {
                    if (programAvailability != null && programAvailability.isAvailable) {
                        // Calls the base implementation directly, because calling this override
                        // again would repeat the availability check.
                        StructuredProgramPurchaseController.super.sendToPlayWithCurrentPrice();
                    } else {
                        // Only a SOLD_OUT reason shows the sold-out dialog. A null response, a
                        // null reason or any other reason shows the generic unavailable dialog.
                        if(programAvailability != null && programAvailability.unavailableReason != null && programAvailability.unavailableReason == ProductUnavailableReason.SOLD_OUT) {
                            showSoldOutDialog();
                        } else{
                            showUnavailableDialog();
                        }
                    }
                }
                @Override
                public void failure(RetrofitError retrofitError) {
                    // Treat a failed check as unavailable.
                    showUnavailableDialog();
                }
            });
        }
    }

	public void showUnavailableDialog() {
		SimpleDialog.createSimpleDialog(parentActivity)
				.withTitle(R.string.product_not_available_dialog_headline)
				.withText(R.string.product_not_available_dialog_body)
				.show();
	}

    public void showSoldOutDialog() {
        SimpleDialog.createSimpleDialog(parentActivity)
                .withTitle(R.string.product_sold_out_dialog_headline)
                .withText(R.string.product_sold_out_dialog_body)
                .show();
    }

	@Override
    public void onPurchaseSuccess(List<String> purchasedProductIds, Future<Map<String, Boolean>> purchasedProductIdsMap) {
		try {
	        // Wait for the purchase upload to finish.
	        purchasedProductIdsMap.get();
        } catch (Exception e) {
        	Crashlytics.logException(e);
        }

		// Uses the price field, so it must still hold the price that was bought.
		enrollmentController.enrollInCurriculum(price.curriculum, new EnrollmentController.Callback() {

            @Override
            public void onSuccess() {
            	// Marks the user as just signed up for programs, so other screens can react to it.
            	new NoomTrainerSettings(parentActivity).setJustSignedUpForPrograms(true);
            	CoachBaseApi.eventTracker("purchase_controller", "purchase_success").send();

            	// Launch the program home activity.
            	parentActivity.startActivity(NoomLauncher.getIntentToLaunchAndRedirect(parentActivity, ProgramGroupsSignUpFlowActivity.class));
            	// Finishing removes the purchase screen, so going back does not return to it.
            	parentActivity.finish();
            }

            @Override
            public void onError(RetrofitError error) {
            	try {
            		// Retrofit gives a null response for network errors. The resulting exception
            		// is caught below and logged in place of the details.
            		String details = "Status: " + error.getResponse().getStatus();
            		// Assumes the body is a TypedByteArray. Any other body type throws, and the
            		// outer catch logs that instead.
            		TypedByteArray byteArray = (TypedByteArray) error.getResponse().getBody();
    	            if (byteArray != null) {
    	               // The body bytes are decoded with the platform default charset.
    	               details += ", " + new String(byteArray.getBytes());
    	            }
    	            String message = error.getMessage();
    	            if (message != null) {
    	            	details += ", message:" + message;
    	            }
    	            Exception exception = new RuntimeException(details);
    	            Crashlytics.logException(exception);
            	} catch (Exception exception) {
            		Crashlytics.logException(exception);
            	}
            }
        });
    }

	@Override
	protected PurchaseInfo createPurchaseInfo(Context context, Price priceArg) {
		PurchaseInfo purchaseInfo = super.createPurchaseInfo(context, priceArg);
		// Adds the curriculum to the base purchase info so the upload carries the program being
		// bought.
		purchaseInfo.setCurriculum(priceArg.curriculum);
		return purchaseInfo;
	}
}
