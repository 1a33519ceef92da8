/*
 * Promo element for a slide-down message: title, text, icon, button label and a custom layout,
 * with resource kinds marked by annotations, plus an optional discount, all copied once from
 * SlideDownBuilder into final fields.
 */
package com.solveren.wlc.promo.model;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;

public class SlideDown extends BasePromoElement {

    @StringRes public final int titleResId;
    @StringRes public final int textResId;

    @DrawableRes public final int iconResId;

    @StringRes public final int buttonTextResId;

    @LayoutRes public final int layoutResId;

    /**
     * Null when no discount was set.
     */
    public final Integer discountPercent;

    public SlideDown(SlideDownBuilder builder) {
        super(builder);

        this.titleResId = builder.titleResId;
        this.textResId = builder.textResId;
        this.iconResId = builder.iconResId;
        this.buttonTextResId = builder.buttonTextResId;
        this.layoutResId = builder.layoutResId;
        this.discountPercent = builder.discountPercent;
    }
}
