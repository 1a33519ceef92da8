/*
 * Carries a promo's sale flag, trigger, name resource and element lists, each set once from a
 * PromoBuilder.
 */
package com.solveren.wlc.promo.model;

import com.solveren.wlc.promo.triggers.Trigger;

import java.util.List;

/**
 * A price set with the marketing elements shown while it applies.
 */
public class Promo {

    public final boolean isSale;
    public final Trigger trigger;

    public final int nameResId;

    public final List<Price> prices;

    public final List<Notification> notifications;
    public final List<SlideDown> slideDowns;
    public final List<OfferExplanation> offerExplanations;
    public final List<Banner> banners;

    public Promo(PromoBuilder builder) {
        this.isSale = builder.isSale;
        this.trigger = builder.trigger;
        this.nameResId = builder.nameResId;
        // The lists are assigned by reference, so a Promo shares each list object with its
        // builder, and later changes to the builder's lists show up here.
        this.prices = builder.prices;
        this.notifications = builder.notifications;
        this.slideDowns = builder.slideDowns;
        this.offerExplanations = builder.offerExplanations;
        this.banners = builder.banners;
    }
}
