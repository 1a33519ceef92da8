/*
 * Fluent builder for Banner: on top of the base key and trigger, it collects a text resource id
 * and adds a text requirement to the inherited validation before constructing the Banner.
 */
package com.solveren.wlc.promo.model;

import android.support.annotation.StringRes;

import com.lorbebex.common.utils.ValidationBuilder;

public class BannerBuilder extends BasePromoElementBuilder<Banner, BannerBuilder> {

    @StringRes int textResId;

    public BannerBuilder withText(@StringRes int textResId) {
        this.textResId = textResId;
        return this;
    }

    @Override
    public Banner build() {
        validate();
        return new Banner(this);
    }

    @Override
    protected ValidationBuilder startValidation() {
        return super.startValidation()
                .requiresResources("Text resource id is required", textResId);
    }
}
