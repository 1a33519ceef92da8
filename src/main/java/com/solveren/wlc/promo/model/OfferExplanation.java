/*
 * Promo element describing an offer screen: a layout or title, subtitle and description strings,
 * labels for its two buttons and an optional discount, all copied once from
 * OfferExplanationBuilder into final fields.
 */
package com.solveren.wlc.promo.model;

public class OfferExplanation extends BasePromoElement {

    public final int layoutResId;

    public final int titleResId;
    public final int subtitleResId;
    public final int descriptionResId;

    public final int goProButtonResId;
    public final int stayFreeButtonResId;

    /**
     * Null when the builder never received a discount.
     */
    public final Integer discountPercent;

    public OfferExplanation(OfferExplanationBuilder builder) {
        super(builder);

        this.layoutResId = builder.layoutResId;
        this.titleResId = builder.titleResId;
        this.subtitleResId = builder.subtitleResId;
        this.descriptionResId = builder.descriptionResId;
        this.goProButtonResId = builder.goProButtonResId;
        this.stayFreeButtonResId = builder.stayFreeButtonResId;
        this.discountPercent = builder.discountPercent;
    }
}
