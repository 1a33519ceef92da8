/*
 * Holds the builder state shared by promo elements: a key resource id and one display trigger.
 * Each trigger method replaces the previous trigger, so the last call wins. The String overloads
 * first turn a local date string into a Calendar through SqlDateUtils. startValidation seeds the
 * requirement chain, and subclasses extend it with their own requirements.
 */
package com.solveren.wlc.promo.model;

import android.support.annotation.StringRes;

import com.solveren.common.utils.SqlDateUtils;
import com.solveren.wlc.promo.AbstractPromoElementBuilder;
import com.solveren.wlc.promo.triggers.AlwaysOnTrigger;
import com.solveren.wlc.promo.triggers.OnDateTrigger;
import com.solveren.wlc.promo.triggers.OnDayOfSaleDateTrigger;
import com.solveren.wlc.promo.triggers.OnOrAfterDateTrigger;
import com.solveren.wlc.promo.triggers.Trigger;
import com.lorbebex.common.utils.ValidationBuilder;

import java.util.Calendar;

/**
 * TSelf is the concrete builder type, so these methods return it and a chain can go on with
 * subclass setters such as withTitle.
 */
public abstract class BasePromoElementBuilder<TElementType extends BasePromoElement, TSelf extends AbstractPromoElementBuilder<TElementType, TSelf>> extends AbstractPromoElementBuilder<TElementType, TSelf> {

    int keyResId;
    Trigger trigger;

    public TSelf withKey(@StringRes int keyResId) {
        this.keyResId = keyResId;
        return self();
    }

    public TSelf alwaysShown() {
        this.trigger = new AlwaysOnTrigger();
        return self();
    }

    public TSelf withDateToShow(Calendar dateToShow) {
        this.trigger = new OnDateTrigger(dateToShow);
        return self();
    }

    public TSelf withDateToShow(String dateToShow) {
        return withDateToShow(SqlDateUtils.getCalendarFromLocalDateString(dateToShow));
    }

    public TSelf withStartDate(Calendar startDate) {
        this.trigger = new OnOrAfterDateTrigger(startDate);
        return self();
    }

    public TSelf withStartDate(String startDate) {
        return withStartDate(SqlDateUtils.getCalendarFromLocalDateString(startDate));
    }

    public TSelf withDayOfSale(int dayOfSale) {
        this.trigger = new OnDayOfSaleDateTrigger(dayOfSale);
        return self();
    }

    @Override
    protected ValidationBuilder startValidation() {
        // Starts a fresh ValidationBuilder with the key and trigger requirements; subclasses call
        // super first and then append their own.
        return new ValidationBuilder()
                .requiresResources("Key is required", keyResId)
                .requires("A trigger is required.", trigger);
    }
}
