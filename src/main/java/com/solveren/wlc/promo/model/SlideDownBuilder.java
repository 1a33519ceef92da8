/*
 * Chained builder for SlideDown that collects string, drawable and layout resource ids and an
 * optional discount, then validates and constructs the element. Beyond key and trigger, its only
 * added requirement is a custom layout or a title, so text, icon and button label may stay at
 * their default of 0.
 */
package com.solveren.wlc.promo.model;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;

import com.lorbebex.common.utils.ValidationBuilder;

public class SlideDownBuilder extends BasePromoElementBuilder<SlideDown, SlideDownBuilder> {

    @StringRes int titleResId;
    @StringRes int textResId;

    @DrawableRes int iconResId;

    @StringRes int buttonTextResId;

    @LayoutRes int layoutResId;

    /**
     * Boxed so an unset discount reaches SlideDown as null rather than 0.
     */
    Integer discountPercent;

    public SlideDownBuilder withTitle(@StringRes int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public SlideDownBuilder withText(@StringRes int textResId) {
        this.textResId = textResId;
        return this;
    }

    public SlideDownBuilder withButtonText(@StringRes int buttonTextResId) {
        this.buttonTextResId = buttonTextResId;
        return this;
    }

    public SlideDownBuilder withIcon(@DrawableRes int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public SlideDownBuilder withLayout(@LayoutRes int layoutResId) {
        this.layoutResId = layoutResId;
        return this;
    }

    public SlideDownBuilder withDiscountPercent(int discountPercent) {
        this.discountPercent = discountPercent;
        return this;
    }

    @Override
    public SlideDown build() {
        // Validation runs before the SlideDown constructor copies these fields.
        validate();
        return new SlideDown(this);
    }

    @Override
    protected ValidationBuilder startValidation() {
        // Same layout-or-title rule as OfferExplanationBuilder.
        return super.startValidation()
                .requiresOneResource("Either a custom layout or a title is required", layoutResId, titleResId);
    }
}
