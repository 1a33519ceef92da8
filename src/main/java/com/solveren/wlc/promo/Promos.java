/*
 * Builds one fixed, ordered list of promo definitions and picks the promo to show to the current
 * user. The list starts with a dated spot promo, then adds a rolling promo and a baseline promo
 * from one of two price-set strategies. getCurrentPromo walks that list in insertion order and
 * returns the first promo whose trigger fires. It skips a sale promo while a different recorded
 * sale still covers today, and records a sale once it is chosen. The static factory methods are
 * shorthand for the builders used in these definitions and by the strategy classes.
 */
package com.solveren.wlc.promo;

import android.content.Context;
import android.support.annotation.StringRes;

import com.solveren.wlc.promo.experiment.OriginalPricesExperimentPriceSetStrategy;
import com.solveren.wlc.promo.experiment.StructuredProgramsPriceSetStrategy;
import com.solveren.wlc.promo.model.BannerBuilder;
import com.solveren.wlc.promo.model.NotificationBuilder;
import com.solveren.wlc.promo.model.OfferExplanationBuilder;
import com.solveren.wlc.promo.model.PriceBuilder;
import com.solveren.wlc.promo.model.Promo;
import com.solveren.wlc.promo.model.PromoBuilder;
import com.solveren.wlc.promo.model.RollingPromoBuilder;
import com.solveren.wlc.promo.model.SlideDownBuilder;
import com.solveren.wlc.promo.tracking.ShownPromo;
import com.solveren.wlc.promo.tracking.ShownPromos;
import com.solveren.wlc.promo.tracking.ShownPromosHelper;
import com.solveren.wlc.promo.triggers.RollingPromoTriggerBuilder;
import com.solveren.wlc.promo.triggers.SimplePromoTriggerBuilder;
import com.solveren.wlc.promo.triggers.SpotPromoTriggerBuilder;
import com.solveren.wlc.promo.triggers.TriggerContext;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;

public class Promos {

    /**
     * Built once, during class initialization, so the buyflow-access check in getAllCurrentPromos
     * runs a single time and later changes to that access are not reflected in this list.
     */
    public static final Promos CURRENT_PROMOS = getAllCurrentPromos().build();

    /**
     * Order is priority: getCurrentPromo returns the first matching entry, so the order of the
     * addPromo calls decides which promo wins when several triggers fire.
     */
    private final List<Promo> promos = new ArrayList<Promo>();

    public Promos(PromoSetBuilder promoSetBuilder) {
        // Copies the builder's entries into this instance's own list, so adding to the builder
        // afterwards does not change this set.
        promos.addAll(promoSetBuilder.promos);
    }

    /**
     * Adds the spot promo first, then the strategy's rolling promo, then its baseline promo, which
     * gives the spot promo the highest priority whenever its trigger fires.
     */
    private static PromoSetBuilder getAllCurrentPromos() {
        PromoSetBuilder promoSetBuilder = new PromoSetBuilder();

        // The two offer explanations are listed with the later start date first, and the two
        // notifications use different show dates but share one title and one text resource.
        promoSetBuilder.addPromo(Promo()
                .spotPromotion(SpotPromotion()
                        .withStartDate("2014-11-24")
                        .withEndDate("2014-11-28")
                )
                .withName(R.string.monthly_promo_name_november_2014)
                .withPrices(Subscription(R.string.monthly_promo_prices_monthly_product_id)
                                .withName(R.string.monthly_promo_prices_monthly_name)
                                .withPriceString(R.string.monthly_promo_prices_monthly_price)
                                .withStrikeThroughPriceString(R.string.monthly_promo_prices_monthly_strike_price),
                        OneTimePayment(R.string.monthly_promo_prices_three_months_product_id, 3)
                                .withName(R.string.monthly_promo_prices_three_months_name)
                                .withPriceString(R.string.monthly_promo_prices_three_months_price)
                                .withStrikeThroughPriceString(R.string.monthly_promo_prices_three_months_strike_price),
                        OneTimePayment(R.string.monthly_promo_prices_annual_product_id, 12)
                                .withName(R.string.monthly_promo_prices_annual_name)
                                .withPriceString(R.string.monthly_promo_prices_annual_price)
                                .withStrikeThroughPriceString(R.string.monthly_promo_prices_annual_strike_price)
                )
                .showFirstApplicableOfferExplanationFrom(
                        OfferExplanation(R.string.monthly_promo_first_interstitial_key)
                                .withStartDate("2014-11-28")
                                .withLayout(R.layout.monthly_promo_fullscreen)
                                .withDiscountPercent(50)
                                .withSubtitle(R.string.monthly_promo_second_interstitial_subtitle)
                                .withDescription(R.string.monthly_promo_second_interstitial_description)
                                .withGoProButton(R.string.monthly_promo_second_interstitial_button),
                        OfferExplanation(R.string.monthly_promo_second_interstitial_key)
                                .withStartDate("2014-11-24")
                                .withLayout(R.layout.monthly_promo_fullscreen)
                                .withDiscountPercent(50)
                                .withSubtitle(R.string.monthly_promo_first_interstitial_subtitle)
                                .withDescription(R.string.monthly_promo_first_interstitial_description)
                                .withGoProButton(R.string.monthly_promo_first_interstitial_button)
                )
                .showFirstApplicableSlideDownFrom(
                        Slidedown(R.string.monthly_promo_slidedown_key)
                                .alwaysShown()
                                .withLayout(R.layout.monthly_promo_slidedown)
                                .withText(R.string.monthly_promo_slidedown_text)
                                .withButtonText(R.string.monthly_promo_slidedown_button_text)
                )
                .showFirstApplicableNotificationFrom(
                        Notification(R.string.monthly_promo_first_notification_key)
                                .withDateToShow("2014-11-24")
                                .withTitle(R.string.monthly_promo_first_notification_title)
                                .withText(R.string.monthly_promo_first_notification_text),
                        Notification(R.string.monthly_promo_second_notification_key)
                                .withDateToShow("2014-11-28")
                                .withTitle(R.string.monthly_promo_first_notification_title)
                                .withText(R.string.monthly_promo_first_notification_text)
                )
        );

        // Exactly one strategy runs, and it appends its promos after the spot promo; the
        // structured-programs strategy adds programme subscriptions, while the other adds monthly
        // and three-month prices.
        if (NoomIntegrationUtils.hasAccessToStructuredProgramsBuyflow()) {
            // Structured programs buyflow prices
            new StructuredProgramsPriceSetStrategy().addPromos(promoSetBuilder);
        } else {
            // Original noom buyflow prices
            new OriginalPricesExperimentPriceSetStrategy().addPromos(promoSetBuilder);
        }

        return promoSetBuilder;
    }

    /**
     * The trigger context and the shown-promo record are loaded from ctx on every call, so each
     * call reflects current stored state rather than anything cached here.
     */
    public CurrentPromo getCurrentPromo(Context ctx) {
        TriggerContext triggerContext = PromoUtils.getTriggerContext(ctx);
        ShownPromos shownPromos = ShownPromosHelper.load(ctx);
        ShownPromo latestPromo = shownPromos.getLatestPromo();

        // Promos are tested in list order and the loop stops at the first one that is returned, so
        // a later promo is reached only when every earlier one either did not fire or was a
        // skipped sale.
        for (Promo promo : promos) {
            if (promo.trigger.shouldTrigger(triggerContext)) {
                CurrentPromo currentPromo = new CurrentPromo(promo, triggerContext);
                String promoName = PromoUtils.getPromoName(ctx, currentPromo);

                // Skips a sale only when a sale is already recorded under a different resolved
                // name and that sale's dates still include today. For example, while a recorded
                // rolling sale is running, the spot sale is passed over and the loop moves on to
                // later entries. Non-sale promos and a null latestPromo never skip.
                if (promo.isSale && latestPromo != null && !latestPromo.getName().equals(promoName) && latestPromo.getSaleDates().isTodayInRange()) {
                    // Another sale is still going on
                    continue;
                }

                if (promo.isSale) {
                    // Records the chosen sale. When the helper reports that recording changed
                    // state the trigger context depends on, the context and the CurrentPromo are
                    // rebuilt so the returned object matches what was just stored; the trigger
                    // itself is not re-tested.
                    boolean requiresContextReload = ShownPromosHelper.recordLatestSalePromo(ctx, currentPromo);
                    if (requiresContextReload) {
                        triggerContext = PromoUtils.getTriggerContext(ctx);
                        currentPromo = new CurrentPromo(promo, triggerContext);
                    }
                }
                return currentPromo;
            }
        }
        // Reached when no trigger fires or every firing promo was a skipped sale; callers get an
        // unchecked exception instead of null.
        throw new IllegalStateException("No promo/price set found for current user.");
    }

    public static RollingPromoBuilder RollingPromo() {
        return new RollingPromoBuilder();
    }

    public static SimplePromoTriggerBuilder SimplePromotion() {
        return new SimplePromoTriggerBuilder();
    }

    public static SpotPromoTriggerBuilder SpotPromotion() {
        return new SpotPromoTriggerBuilder();
    }

    public static RollingPromoTriggerBuilder RollingPromotionTrigger() {
        return new RollingPromoTriggerBuilder();
    }

    /**
     * Starts a recurring-subscription price for the product whose id is held in the given string
     * resource.
     */
    public static PriceBuilder Subscription(int productIdResId) {
        return new PriceBuilder().Subscription(productIdResId);
    }

    /**
     * Starts a single-payment price; monthsExtended is 3 and 12 for the two such prices defined
     * above.
     */
    public static PriceBuilder OneTimePayment(int productIdResId, int monthsExtended) {
        return new PriceBuilder().OneTimePayment(productIdResId, monthsExtended);
    }

    /**
     * The slide-down, notification, offer-explanation and banner factories all pre-set the
     * builder's key from a string resource.
     */
    public static SlideDownBuilder Slidedown(@StringRes int key) {
        return new SlideDownBuilder().withKey(key);
    }

    public static NotificationBuilder Notification(@StringRes int key) {
        return new NotificationBuilder().withKey(key);
    }

    public static OfferExplanationBuilder OfferExplanation(@StringRes int key) {
        return new OfferExplanationBuilder().withKey(key);
    }

    public static BannerBuilder Banner(@StringRes int key) {
        return new BannerBuilder().withKey(key);
    }

    public static PromoBuilder Promo() {
        return new PromoBuilder();
    }
}
