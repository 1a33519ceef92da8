package com.solveren.wlc.promo;

/**
 * Adds the promos and price sets of one buyflow.
 */
public interface ExperimentPriceSetStrategy {
    void addPromos(PromoSetBuilder promoSetBuilder);
}
