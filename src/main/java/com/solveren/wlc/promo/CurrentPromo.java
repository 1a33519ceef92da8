/*
 * Pairs a Promo with the TriggerContext it is judged against and picks, for each of four element
 * kinds, the element to show now. Each getter scans that kind's list in order and returns the
 * first element whose trigger fires for the stored context, or null when none fires.
 */
package com.solveren.wlc.promo;

import com.solveren.wlc.promo.model.Banner;
import com.solveren.wlc.promo.model.BasePromoElement;
import com.solveren.wlc.promo.model.Notification;
import com.solveren.wlc.promo.model.OfferExplanation;
import com.solveren.wlc.promo.model.Promo;
import com.solveren.wlc.promo.model.SlideDown;
import com.solveren.wlc.promo.triggers.TriggerContext;

import java.util.List;

public class CurrentPromo {
    public final Promo promo;
    public final TriggerContext triggerContext;

    public CurrentPromo(Promo promo, TriggerContext triggerContext) {
        this.promo = promo;
        this.triggerContext = triggerContext;
    }

    public Notification getCurrentNotification() {
        return getFirstApplicableElement(promo.notifications, triggerContext);
    }

    public SlideDown getCurrentSlideDown() {
        return getFirstApplicableElement(promo.slideDowns, triggerContext);
    }

    public OfferExplanation getCurrentOfferExplanation() {
        return getFirstApplicableElement(promo.offerExplanations, triggerContext);
    }

    public Banner getCurrentBanner() {
        return getFirstApplicableElement(promo.banners, triggerContext);
    }

    /**
     * Earlier entries win: if two elements would both fire, the later one is never returned. An
     * empty list gives null, so every caller must handle the no-element case.
     */
    private <TElementType extends BasePromoElement> TElementType getFirstApplicableElement(List<TElementType> elements, TriggerContext triggerContext) {
        for (TElementType element : elements) {
            if (element.trigger.shouldTrigger(triggerContext)) {
                return element;
            }
        }

        return null;
    }
}
