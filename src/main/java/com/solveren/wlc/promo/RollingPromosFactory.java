package com.solveren.wlc.promo;

import com.solveren.wlc.promo.model.PromoBuilder;

/**
 * Supplies the element sets of a rolling promo: one for first-time users and the randomly shown
 * ones.
 */
public interface RollingPromosFactory {
    PromoBuilder getFirstTimeRollingPromo();

    PromoBuilder getFirstRandomRollingPromo();

    PromoBuilder getSecondRandomRollingPromo();

    PromoBuilder getThirdRandomRollingPromo();

    PromoBuilder getFourthRandomRollingPromo();
}
