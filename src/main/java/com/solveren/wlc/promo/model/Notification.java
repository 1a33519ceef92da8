/*
 * A promo notification element: its title and text resource ids, set from the builder along with
 * the base fields.
 */
package com.solveren.wlc.promo.model;

public class Notification extends BasePromoElement {

    public final int titleResId;
    public final int textResId;

    public Notification(NotificationBuilder builder) {
        super(builder);

        this.titleResId = builder.titleResId;
        this.textResId = builder.textResId;
    }
}
