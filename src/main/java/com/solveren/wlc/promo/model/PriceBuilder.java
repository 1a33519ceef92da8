/*
 * Mutable builder for Price: setters fill in the display strings and curriculum, Subscription or
 * OneTimePayment picks the product id and PriceType together, and TestPrice copies an existing
 * Price under a new product id. build validates the type, product id, name and price string before
 * copying the fields into a new Price.
 */
package com.solveren.wlc.promo.model;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solveren.shared.curriculum.Curriculum;
import com.lorbebex.common.utils.ValidationBuilder;

public class PriceBuilder {

    int nameResId;
    int priceResId;
    int strikeThroughPriceResId;
    int productIdResId;
    Price.PriceType priceType;
    Integer testingOriginalProductResId;
    Curriculum curriculum;

    public PriceBuilder withName(@StringRes int nameResId) {
        this.nameResId = nameResId;
        return this;
    }
    public PriceBuilder withPriceString(@StringRes int priceResId) {
        this.priceResId = priceResId;
        return this;
    }

    public PriceBuilder withStrikeThroughPriceString(@StringRes int strikeThroughPriceResId) {
        this.strikeThroughPriceResId = strikeThroughPriceResId;
        return this;
    }

    public PriceBuilder withCurriculum(Curriculum curriculum) {
        this.curriculum = curriculum;
        return this;
    }


    /**
     * Sets both the product id and the PriceType, so a later OneTimePayment or TestPrice call
     * replaces them.
     */
    public PriceBuilder Subscription(@StringRes int productIdResId) {
        this.productIdResId = productIdResId;
        this.priceType = new Price.Subscription();
        return this;
    }

    public PriceBuilder OneTimePayment(@StringRes int productIdResId, int length) {
        this.productIdResId = productIdResId;
        this.priceType = new Price.OneTimePayment(length);
        return this;
    }


    /**
     * Copies the display fields and curriculum from originalPrice but makes a one-time payment of
     * length 1, and records the original product id so the built Price can point back to it.
     */
    public PriceBuilder TestPrice(@NonNull Price originalPrice, @StringRes int newProductId) {
        this.nameResId = originalPrice.nameResId;
        this.priceResId = originalPrice.priceResId;
        this.strikeThroughPriceResId = originalPrice.strikeThroughPriceResId;

        // Testing flags
        this.productIdResId = newProductId;
        this.testingOriginalProductResId = originalPrice.productIdResId;
        this.priceType = new Price.OneTimePayment(1);
        this.curriculum = originalPrice.curriculum;

        return this;
    }




    public Price build() {
        validate();
        return new Price(this);
    }

    private void validate() {
        // The strike-through price and the curriculum are not checked.
        new ValidationBuilder()
                .requires("Price type is required", priceType)
                .requiresResources("Product id is required", productIdResId)
                .requiresResources("Name is required", nameResId)
                .requiresResources("Price string is required", priceResId)
                .validate();
    }

}
