/*
 * An interstitial screen for the current promotion. It logs promo events, inflates either the
 * offer's own layout or a default one, fills in the offer's texts, and marks the offer and its
 * notification as seen. Both buttons close the screen, and the go-pro button also opens the buy
 * screen. finish is overridden so that every exit through it also starts the app's launch intent.
 */
package com.lorbebex.noom.pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solveren.android.common.ViewUtils;
import com.solveren.wlc.promo.CurrentPromo;
import com.solveren.wlc.promo.PromoUtils;
import com.solveren.wlc.promo.Promos;
import com.solveren.wlc.promo.model.Notification;
import com.solveren.wlc.promo.model.OfferExplanation;
import com.solveren.wlc.promo.tracking.ShownPromosHelper;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.common.utils.OpenAppLogger;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.resources.R;

public class PromoActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * A boolean intent extra; when it is true, a notification-click event is logged before the
     * shown event.
     */
    public static final String FROM_NOTIFICATION = "FROM_NOTIFICATION";
    private CurrentPromo promo = null;
    private OfferExplanation offerExplanation = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        promo = Promos.CURRENT_PROMOS.getCurrentPromo(this);
        offerExplanation = promo.getCurrentOfferExplanation();
        if (getIntent().getBooleanExtra(FROM_NOTIFICATION, false)) {
            PromoUtils.logPromoEvent(this, promo, "promo_notification_clicked");
        }

        PromoUtils.logPromoEvent(this, promo, "interstitial_shown");

        // A layout id of 0 or below means the offer has no custom layout, so the default one is
        // used.
        if ((offerExplanation != null) && (offerExplanation.layoutResId > 0)) {
            setContentView(offerExplanation.layoutResId);

        } else {
            setContentView(R.layout.offer_fragment_layout);
        }

        // Both layouts must contain these two ids, because the listeners are set without null
        // checks.
        View proButtonView = findViewById(R.id.go_pro_button);
        View continueButtonView = findViewById(R.id.go_pro_continue_button);
        proButtonView.setOnClickListener(this);
        continueButtonView.setOnClickListener(this);
        // Texts are filled only when an offer explanation exists; otherwise the layout keeps its
        // own texts.
        if (offerExplanation != null) {
            setupDefaultUi((TextView)proButtonView, continueButtonView);
            if (promo != null) {
                OpenAppLogger.logOpenAppWithDetailsIfNotInIntent(this, getIntent(), null, "offer_explanation_page", null);
                ShownPromosHelper.setHasSeenPromoElement(this, promo, offerExplanation);
                Notification notification = promo.getCurrentNotification();
                if (notification != null) {
                    ShownPromosHelper.setHasSeenPromoElement(this, promo, notification);
                }
            }
        }
    }

    private void setupDefaultUi(TextView proButtonView, View continueButtonView) {
        ViewUtils.setTextViewText(this, R.id.offer_title_text, offerExplanation.titleResId);
        ViewUtils.setTextViewText(this, R.id.offer_subtitle_text, offerExplanation.subtitleResId);
        ViewUtils.setTextViewText(this, R.id.offer_description_text, offerExplanation.descriptionResId);
        ViewUtils.setTextViewText(this, proButtonView, offerExplanation.goProButtonResId);

        // The percentage view may be missing from a layout and the discount may be absent; the
        // text is set only when both are present.
        TextView discountPercentView = (TextView)findViewById(R.id.promo_percentage_text);
        if (discountPercentView != null && offerExplanation.discountPercent != null) {
            discountPercentView.setText(offerExplanation.discountPercent.toString());
        }

        // The continue control may be a plain view, in which case it gets no label.
        if (continueButtonView instanceof TextView) {
            ViewUtils.setTextViewText(this, (TextView)continueButtonView, offerExplanation.stayFreeButtonResId);
        }
    }

    @Override
    public void onClick(View view) {
        // finish is called before branching, so both buttons pass through the overridden finish
        // and start the launch intent; the go-pro branch then starts the buy screen as well.
        finish();
        if (view.getId() == R.id.go_pro_continue_button) {
            PromoUtils.logPromoEvent(this, promo, "interstitial_close_clicked");
        } else if (view.getId() == R.id.go_pro_button) {
            PromoUtils.logPromoEvent(this, promo, "interstitial_go_pro_clicked");
            startActivity(ProBuyScreenActivity.getBuyScreenIntent(this, "offer_explanation_page"));
        }
    }

    @Override
    public void onBackPressed() {
        PromoUtils.logPromoEvent(this, promo, "interstitial_back_pressed");
        super.onBackPressed();
    }

    /**
     * Any call to finish, whether from the buttons or elsewhere, starts the app's launch intent
     * after closing this screen.
     */
    @Override
    public void finish() {
        super.finish();
        Intent intent = NoomLauncher.getIntentToLaunchNoom(this);
        startActivity(intent);
    }
}
