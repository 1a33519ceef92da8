/*
 * Promo element that adds a final text resource id, copied from a BannerBuilder.
 */
package com.solveren.wlc.promo.model;

public class Banner extends BasePromoElement {

    public final int textResId;

    public Banner(BannerBuilder builder) {
        super(builder);

        this.textResId = builder.textResId;
    }
}
