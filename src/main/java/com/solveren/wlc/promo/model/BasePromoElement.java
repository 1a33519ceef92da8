package com.solveren.wlc.promo.model;

import com.solveren.wlc.promo.triggers.Trigger;

/**
 * Fields shared by all promo elements: the key under which it is tracked and the trigger that
 * decides when it is shown.
 */
public abstract class BasePromoElement {

    public final int keyResId;
    public final Trigger trigger;

    public BasePromoElement(BasePromoElementBuilder<?, ?> builder) {
        this.keyResId = builder.keyResId;
        this.trigger = builder.trigger;
    }
}
