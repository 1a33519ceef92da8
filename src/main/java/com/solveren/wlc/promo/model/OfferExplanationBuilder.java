/*
 * Collects the resources for an OfferExplanation through chained setters, each returning this
 * builder, and constructs it after validation. Beyond the inherited key and trigger requirements,
 * its only added requirement is the layout-or-title check, so subtitle, description, button labels
 * and discount may be left unset.
 */
package com.solveren.wlc.promo.model;

import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;

import com.lorbebex.common.utils.ValidationBuilder;

public class OfferExplanationBuilder extends BasePromoElementBuilder<OfferExplanation, OfferExplanationBuilder> {

    int layoutResId;

    int titleResId;
    int subtitleResId;
    int descriptionResId;

    int goProButtonResId;
    int stayFreeButtonResId;

    /**
     * Boxed so an unset discount stays null instead of reading as 0; withDiscountPercent autoboxes
     * its int argument.
     */
    Integer discountPercent;

    public OfferExplanationBuilder withLayout(@LayoutRes int layoutResId) {
        this.layoutResId = layoutResId;
        return this;
    }

    public OfferExplanationBuilder withTitle(@StringRes int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public OfferExplanationBuilder withSubtitle(@StringRes int subtitleResId) {
        this.subtitleResId = subtitleResId;
        return this;
    }

    public OfferExplanationBuilder withDescription(@StringRes int descriptionResId) {
        this.descriptionResId = descriptionResId;
        return this;
    }

    public OfferExplanationBuilder withGoProButton(@StringRes int goProButtonResId) {
        this.goProButtonResId = goProButtonResId;
        return this;
    }

    public OfferExplanationBuilder withStayFreeButton(@StringRes int stayFreeButtonResId) {
        this.stayFreeButtonResId = stayFreeButtonResId;
        return this;
    }

    public OfferExplanationBuilder withDiscountPercent(int discountPercent) {
        this.discountPercent = discountPercent;
        return this;
    }

    @Override
    public OfferExplanation build() {
        validate();
        return new OfferExplanation(this);
    }

    @Override
    protected ValidationBuilder startValidation() {
        // Int ids never set keep their default of 0; the message names the layout and the title as
        // the two alternatives.
        return super.startValidation()
                .requiresOneResource("Either a custom layout or a title is required",
                        layoutResId, titleResId);
    }
}
