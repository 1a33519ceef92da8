/*
 * Assembles a Promo from a trigger, a name, a price list and lists of notifications, slide-downs,
 * offer explanations and banners. The trigger methods also set isSale: the baseline paths set it
 * false, the spot and rolling paths set it true. validate then requires a trigger, a name and
 * prices, and for sales also requires the trigger to be a DateRangeTrigger.
 */
package com.solveren.wlc.promo.model;

import android.support.annotation.StringRes;

import com.solveren.wlc.promo.PromoUtils;
import com.solveren.wlc.promo.triggers.AlwaysOnTrigger;
import com.solveren.wlc.promo.triggers.DateRangeTrigger;
import com.solveren.wlc.promo.triggers.SimplePromoTriggerBuilder;
import com.solveren.wlc.promo.triggers.SpotPromoTriggerBuilder;
import com.solveren.wlc.promo.triggers.Trigger;
import com.lorbebex.common.utils.ValidationBuilder;

import java.util.ArrayList;
import java.util.List;

public class PromoBuilder {

    /**
     * Set together with trigger; true turns on the DateRangeTrigger type check in validate.
     */
    boolean isSale;
    Trigger trigger;

    int nameResId;

    /**
     * Starts empty; withPrices is needed to satisfy the non-empty prices requirement.
     */
    List<Price> prices = new ArrayList<>();

    List<Notification> notifications = new ArrayList<>();

    List<SlideDown> slideDowns = new ArrayList<>();

    List<OfferExplanation> offerExplanations = new ArrayList<>();

    List<Banner> banners = new ArrayList<>();

    public PromoBuilder baseline() {
        this.trigger = new AlwaysOnTrigger();
        this.isSale = false;

        return this;
    }

    public PromoBuilder baseline(SimplePromoTriggerBuilder builder) {
        this.trigger = builder.build();
        this.isSale = false;

        return this;
    }

    public PromoBuilder spotPromotion(SpotPromoTriggerBuilder builder) {
        this.trigger = builder.build();
        this.isSale = true;

        return this;
    }

    public PromoBuilder rollingPromotion(Trigger rollingPromoTrigger) {
        trigger = rollingPromoTrigger;
        isSale = true;
        return this;
    }

    public PromoBuilder withName(@StringRes int nameResId) {
        this.nameResId = nameResId;
        return this;
    }

    /**
     * Clears and then copies, so repeated calls replace rather than append, and later changes to
     * the caller's list don't reach this builder.
     */
    public PromoBuilder withPrices(List<Price> prices) {
        this.prices.clear();
        this.prices.addAll(prices);
        return this;
    }

    /**
     * Builds each PriceBuilder in order, so each price's own validation runs here, before the
     * promo's validation.
     */
    public PromoBuilder withPrices(PriceBuilder... prices) {
        List<Price> actualPrices = new ArrayList<>(prices.length);

        for (PriceBuilder pricebuilder : prices) {
            actualPrices.add(pricebuilder.build());
        }

        return withPrices(actualPrices);
    }

    /**
     * Replaces any earlier notification list; the same replace-on-call rule holds for the
     * slide-down, offer and banner setters below.
     */
    public PromoBuilder showFirstApplicableNotificationFrom(NotificationBuilder... notifications) {
        this.notifications = PromoUtils.buildAll(notifications);
        return this;
    }

    public PromoBuilder showFirstApplicableSlideDownFrom(SlideDownBuilder... slideDowns) {
        this.slideDowns = PromoUtils.buildAll(slideDowns);
        return this;
    }

    public PromoBuilder showFirstApplicableOfferExplanationFrom(OfferExplanationBuilder... offerExplanations) {
        this.offerExplanations = PromoUtils.buildAll(offerExplanations);
        return this;
    }

    public PromoBuilder showFirstApplicableBannerFrom(BannerBuilder... banners) {
        this.banners = PromoUtils.buildAll(banners);
        return this;
    }

    public Promo build() {
        validate();
        return new Promo(this);
    }

    private void validate() {
        ValidationBuilder validation = new ValidationBuilder()
                .requires("Trigger is required", trigger)
                .requiresResources("Name is required", nameResId)
                .requiresNonEmpty("Prices are required", prices);

        // Only sale promos, those set through spotPromotion or rollingPromotion, get this type
        // requirement; baseline triggers may be of any class.
        if (isSale) {
            validation.requiresType("Trigger for sale promo must be of type DateRangeTrigger", trigger, DateRangeTrigger.class);
        }

        validation.validate();
    }
}
