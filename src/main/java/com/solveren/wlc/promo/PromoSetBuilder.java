/*
 * Collects Promo objects into one list in call order, then hands itself to the Promos constructor
 * on build.
 */
package com.solveren.wlc.promo;

import com.solveren.wlc.promo.model.Promo;
import com.solveren.wlc.promo.model.PromoBuilder;
import com.solveren.wlc.promo.model.RollingPromoBuilder;

import java.util.ArrayList;
import java.util.List;

public class PromoSetBuilder {
    List<Promo> promos = new ArrayList<Promo>();

    public PromoSetBuilder addPromo(Promo promo) {
        promos.add(promo);
        return this;
    }

    public PromoSetBuilder addPromo(PromoBuilder promo) {
        return addPromo(promo.build());
    }

    /**
     * A rolling promo expands into several Promo objects, appended one by one in the iteration
     * order of its build() result.
     */
    public PromoSetBuilder addRollingPromo(RollingPromoBuilder rollingPromo) {
        for (Promo rollingPromoComponent : rollingPromo.build()) {
            addPromo(rollingPromoComponent);
        }
        return this;
    }

    public Promos build() {
        return new Promos(this);
    }
}
