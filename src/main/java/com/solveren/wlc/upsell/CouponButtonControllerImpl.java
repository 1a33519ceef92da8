/*
 * Drives a coupon-code button. While no coupon is applied, a tap opens a dialog for entering a
 * code. The code is then posted through CouponDataHelper while a progress dialog is shown. A
 * claimed activation coupon leads to a confirmation dialog and then to
 * callback.activateSubscription. A claimed discount coupon leads to a dialog, a lookup of the
 * matching discounted prices, and then callback.applyDiscount. A rejected code, a lost connection
 * or an unknown discount rate all end in the same failure dialog. Tracker events are sent when the
 * dialog opens, when a claim is attempted and when a claim fails.
 */
package com.solveren.wlc.upsell;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solveren.android.common.ViewUtils;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.promo.CurrentPromo;
import com.solveren.wlc.promo.model.Promo;
import com.lorbebex.common.android.ui.simpledialog.ProgressDialog;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.payment.model.CouponCodeClaimResponse;
import com.lorbebex.resources.R;

public class CouponButtonControllerImpl implements CouponButtonController {
    private Context context;
    private TextView couponClaimButton;
    /**
     * Called only from the confirm-button handlers of the success dialogs, so after the user has
     * acknowledged the claim.
     */
    private PostCouponCodeClaimCallback callback;

    /**
     * Implemented by the owner of the button, which must either activate the subscription or apply
     * the discounted promo it is given.
     */
    public interface PostCouponCodeClaimCallback {
        public void activateSubscription();
        public void applyDiscount(String couponCode, int discountRate, Promo discountPrices);
    }

    public CouponButtonControllerImpl(Context context, TextView couponClaimButton, PostCouponCodeClaimCallback callback) {
        this.context = context;
        this.couponClaimButton = couponClaimButton;
        this.callback = callback;

        // The button becomes visible as soon as the controller exists, before
        // initializeCouponCodeClaimButton is called.
        couponClaimButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void initializeCouponCodeClaimButton(String appliedCouponCode) {
        ViewUtils.setVisibilityIfChanged(couponClaimButton, true);
        // A non-empty code means a coupon is already in effect. The button turns into a disabled
        // label that shows that code, with its compound drawables cleared and no click listener.
        // Otherwise only a click listener is attached, and the text, drawables and enabled state
        // are left unchanged.
        if (!StringUtils.isEmpty(appliedCouponCode)) {
            couponClaimButton.setCompoundDrawables(null, null, null, null);
            String claimedText = context.getString(R.string.coupon_applied_text, appliedCouponCode);
            // The formatted resource string is parsed as HTML so that its markup renders, and it
            // is stored as spannable text.
            couponClaimButton.setText(Html.fromHtml(claimedText), TextView.BufferType.SPANNABLE);
            couponClaimButton.setEnabled(false);
            couponClaimButton.setOnClickListener(null);
        } else {
            couponClaimButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showClaimDialog();
                }
            });
        }
    }

    private void showClaimDialog() {
        CoachBaseApi.eventTracker("coupon_code_claim_dialog_open").send();
        SimpleDialog claimDialog =
                SimpleDialog.createSimpleDialog(context).withTitle(R.string.coupon_claim_dialog_title)
                        .withLayoutAsContent(R.layout.coupon_code_dialog)
                        .withPositiveButton(R.string.coupon_claim_dialog_button);
        // Looked up after withLayoutAsContent has set coupon_code_dialog as the dialog's content;
        // the final reference is read later in the click handler.
        final EditText couponCodeFieldView = (EditText) claimDialog.findViewById(R.id.coupon_code_field);
        claimDialog.withOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // With an empty field the click does nothing and the dialog stays open.
                        // The text is passed on exactly as typed, with no trimming.
                        if (!StringUtils.isEmpty(couponCodeFieldView.getText())) {
                            dialogInterface.dismiss();
                            claimCode(couponCodeFieldView.getText().toString());
                        }
                    }
                });
        claimDialog.show();
    }

    private void claimCode(String couponCode) {
        // The positive button is disabled while the claim runs. The progress dialog is dismissed
        // in both listener callbacks before any result is shown.
        final SimpleDialog waitingDialog = ProgressDialog.createProgressDialog(context)
                .withTitle(R.string.coupon_checking_dialog_title)
                .withPositiveButtonEnabled(false);
        waitingDialog.show();

        CoachBaseApi.eventTracker("coupon_code_claim_attempt").withInfoComponent("code", couponCode).send();
        CouponDataHelper.claimCode(context, couponCode, new CouponDataHelper.CouponCodeClaimListener() {
            @Override
            public void onClaimResponse(CouponCodeClaimResponse response) {
                waitingDialog.dismiss();
                // A status other than CLAIMED or FAILED only closes the progress dialog; no
                // message is shown and no event is sent.
                switch (response.getStatus()) {
                    case CLAIMED:
                        onClaimSuccess(response);
                        break;
                    case FAILED:
                        onClaimFailed();
                        break;
                    default:
                        // nothing to do
                }
            }

            @Override
            public void onCommunicationsFailed() {
                waitingDialog.dismiss();
                onClaimFailed();
            }
        });
    }

    private void onClaimSuccess(CouponCodeClaimResponse response) {
        // A coupon type other than ACTIVATION or DISCOUNT does nothing, even though the status was
        // CLAIMED.
        switch (response.getCouponType()) {
            case ACTIVATION:
                showActivationClaimDialog(response.getActivationLength(), response.getActivationDurationType());
                break;
            case DISCOUNT:
                showDiscountClaimDialog(response.getCouponCode(), response.getDiscountRate());
                break;
            default:
                break;
        }
    }

    /**
     * Picks the plural form of the duration unit that matches the length. For example, length 3
     * with MONTH takes the month plural's form for 3, and the dialog text is then formatted with
     * both 3 and that word. For any other unit, durationString stays null and is still passed to
     * getString.
     */
    private void showActivationClaimDialog(int activationLength, CouponCodeClaimResponse.ActivationDurationType activationDurationType) {
        String durationString = null;
        Resources res = context.getResources();
        switch (activationDurationType) {
            case WEEK:
                durationString = res.getQuantityString(R.plurals.coupon_activation_type_week, activationLength);
                break;
            case MONTH:
                durationString = res.getQuantityString(R.plurals.coupon_activation_type_month, activationLength);
                break;
            case YEAR:
                durationString = res.getQuantityString(R.plurals.coupon_activation_type_year, activationLength);
                break;
            default:
                break;
        }

        String text = context.getString(R.string.coupon_activation_dialog_text, activationLength, durationString);
        // Not cancelable, so the dialog can be closed only through its button, which is also what
        // triggers activation.
        SimpleDialog.createSimpleDialog(context).withTitle(R.string.coupon_activation_dialog_title)
                .withText(text)
                .withCancelable(false)
                .withPositiveButton(R.string.coupon_activation_dialog_button)
                .withOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        callback.activateSubscription();
                    }
                }).show();
    }

    /**
     * The rate is shown in the dialog here; whether prices exist for it is checked only after the
     * user confirms.
     */
    private void showDiscountClaimDialog(final String couponCode, final int discountRate) {
        String text = context.getString(R.string.coupon_discount_dialog_text, discountRate);
        SimpleDialog.createSimpleDialog(context).withTitle(R.string.coupon_discount_dialog_title)
                .withText(text)
                .withCancelable(false)
                .withPositiveButton(R.string.coupon_discount_dialog_button)
                .withOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        applyDiscountViaCallback(couponCode, discountRate);
                    }
                }).show();
    }

    private void onClaimFailed() {
        CoachBaseApi.eventTracker("coupon_code_claim_failed").send();
        SimpleDialog.createSimpleDialog(context).withTitle(R.string.coupon_fail_dialog_title)
                .withText(R.string.coupon_fail_dialog_text)
                .withPositiveButton(R.string.coupon_fail_dialog_button)
                .show();
    }

    private void applyDiscountViaCallback(String couponCode, int discountRate) {
        // Only rates that have a prepared price set in CouponDataHelper (50 and 30) get prices.
        // Any other rate, such as 25, returns null and shows the failure dialog even though the
        // server reported the code as claimed.
        CurrentPromo prices = CouponDataHelper.getPricesForDiscountRate(context, discountRate);
        if (prices == null) {
            onClaimFailed();
        } else {
            callback.applyDiscount(couponCode, discountRate, prices.promo);
        }
    }
}
