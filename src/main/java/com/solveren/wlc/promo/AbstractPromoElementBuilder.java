package com.solveren.wlc.promo;

import com.lorbebex.common.utils.ValidationBuilder;

/**
 * Common marketing elements, such as Notifications, can all be built similarly and share several properties.
 * This base class holds what they share.
 *
 * @param <TElementType> The single marketing element that this builder builds
 */
public abstract class AbstractPromoElementBuilder<TElementType, TSelf extends AbstractPromoElementBuilder<TElementType, TSelf>> {

    /**
     * The unchecked cast is only correct when each subclass passes its own type as TSelf (class
     * FooBuilder extends AbstractPromoElementBuilder<Foo, FooBuilder>). Otherwise fluent setters
     * return the wrong type and fail at the caller.
     */
    @SuppressWarnings("unchecked")
    protected TSelf self() {
        return (TSelf) this;
    }

    /**
     * @return the validation to run to check that this is valid
     */
    protected abstract ValidationBuilder startValidation();

    /**
     * Runs the validation stored in this builder.
     */
    public void validate() {
        // A fresh validation is built on every call, so it always checks the builder's current
        // fields.
        startValidation()
                .validate();
    }

    /**
     * @return The object that this builder is built to build
     */
    public abstract TElementType build();
}
