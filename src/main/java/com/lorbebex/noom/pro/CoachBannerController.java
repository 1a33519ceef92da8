/*
 * Shows or hides the coach banner inside a given content view according to the current promo, and
 * opens the Pro buy screen when the banner is tapped. The constructor looks up the three banner
 * views once. updateBanner reads the current promo again on each call and stores it in a field.
 * onClick builds its origin tag from that field. The click listener is only attached after
 * updateBanner has found a promo with a banner, so a click always sees a non-null promo.
 */
package com.lorbebex.noom.pro;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solveren.android.common.ViewUtils;
import com.solveren.wlc.promo.CurrentPromo;
import com.solveren.wlc.promo.Promos;
import com.solveren.wlc.promo.model.Banner;
import com.lorbebex.resources.R;

/**
 * A controller for Noom Coach banners.<br/>
 * <br/>
 * This component handles all logic about when the banner will be shown or hidden and updating its colors or text.
 */
public class CoachBannerController implements View.OnClickListener {
    private Context context;

    private CurrentPromo currentPromo;

    private View bannerView;
    private View bannerBackgroundView;
    private TextView bannerTextView;

    public CoachBannerController(Context context, View contentView) {
        this.context = context;
        
        this.currentPromo = Promos.CURRENT_PROMOS.getCurrentPromo(context);

        this.bannerView = contentView.findViewById(R.id.coach_banner);
        this.bannerBackgroundView = bannerView.findViewById(R.id.coach_banner_background);
        this.bannerTextView = (TextView) bannerView.findViewById(R.id.coach_banner_text);
    }

    public void updateBanner() {
        // Read again on every call, so a promo that began or ended since construction is shown
        // correctly.
        currentPromo = Promos.CURRENT_PROMOS.getCurrentPromo(context);
        Banner banner = null;

        if (currentPromo != null) {
            banner = currentPromo.getCurrentBanner();
        }
        
        // A missing promo and a promo with no current banner both hide the view. Clearing the
        // listener keeps a hidden banner from reaching onClick.
        if (banner == null) {
            bannerView.setOnClickListener(null);
            ViewUtils.setVisibilityIfChanged(bannerView, false);
        } else {
            bannerView.setOnClickListener(this);
            ViewUtils.setVisibilityIfChanged(bannerView, true);
            
            String bannerText = context.getString(banner.textResId);
            
            // The background is always the orange button drawable. Only the text depends on the
            // banner.
            int buttonSelector = R.drawable.button_orange;
            bannerBackgroundView.setBackgroundResource(buttonSelector);
            bannerTextView.setText(bannerText);
        }
    }

    @Override
    public void onClick(View v) {
        String promoName = context.getString(currentPromo.promo.nameResId);
        // For example, a promo whose name string is "spring" gives the tag "coach_banner_spring".
        String originTag = "coach_banner_" + promoName;
        ProBuyScreenActivity.launchBuyScreen(context, originTag);
    }
}
