/*
 * Expands one rolling promotion into a list of Promos that share a name and prices: a first-time
 * promo plus one promo per randomly shown builder. Each gets a DateRangeLogicalAndTrigger that
 * combines the rolling trigger with either a first-time check keyed by the name or a bucket
 * trigger. Every inner PromoBuilder is marked as a rolling sale and filled in during build, so
 * this builder must receive all its parts before build.
 */
package com.solveren.wlc.promo.model;

import android.support.annotation.StringRes;

import com.solveren.wlc.promo.triggers.DateRangeLogicalAndTrigger;
import com.solveren.wlc.promo.triggers.DcfBucketTrigger;
import com.solveren.wlc.promo.triggers.FirstTimePromoActiveTrigger;
import com.solveren.wlc.promo.triggers.RollingPromoTrigger;
import com.solveren.wlc.promo.triggers.RollingPromoTriggerBuilder;
import com.solveren.wlc.promo.triggers.Trigger;
import com.lorbebex.common.utils.ValidationBuilder;

import java.util.ArrayList;
import java.util.List;

public class RollingPromoBuilder {

    private RollingPromoTrigger rollingPromoTrigger;
    private int nameResId;
    private List<Price> prices = new ArrayList<>();

    /**
     * Held unbuilt so build can inject the combined trigger, the name and the prices before
     * building it.
     */
    private PromoBuilder rawFirstTimeRollingPromoBuilder;
    private List<PromoBuilder> rawRandomRollingPromoBuilders = new ArrayList<>();

    public RollingPromoBuilder withTrigger(RollingPromoTriggerBuilder triggerBuilder) {
        rollingPromoTrigger = triggerBuilder.build();
        return this;
    }

    public RollingPromoBuilder withName(@StringRes int nameResId) {
        this.nameResId = nameResId;
        return this;
    }

    public RollingPromoBuilder withPrices(PriceBuilder... prices) {
        this.prices.clear();

        for (PriceBuilder pricebuilder : prices) {
            this.prices.add(pricebuilder.build());
        }

        return this;
    }

    public RollingPromoBuilder withFirstTimePromo(PromoBuilder promoBuilder) {
        this.rawFirstTimeRollingPromoBuilder = promoBuilder;
        return this;
    }

    public RollingPromoBuilder withRandomlyShownPromo(PromoBuilder promoBuilder) {
        this.rawRandomRollingPromoBuilders.add(promoBuilder);
        return this;
    }

    /**
     * The first-time promo is always element 0 of the returned list, followed by the random promos
     * in the order they were added.
     */
    public List<Promo> build() {
        validate();

        List<Promo> rollingPromos = new ArrayList<>();

        Trigger firstTimeTrigger =
                new DateRangeLogicalAndTrigger(rollingPromoTrigger,
                                               new FirstTimePromoActiveTrigger(nameResId));

        // rollingPromotion marks the promo as a sale, so PromoBuilder.validate also checks the
        // combined trigger against DateRangeTrigger. These calls overwrite any name or prices set
        // on the inner builder.
        Promo firstTimeRollingPromo =
                rawFirstTimeRollingPromoBuilder.rollingPromotion(firstTimeTrigger)
                        .withName(nameResId)
                        .withPrices(prices)
                        .build();
        rollingPromos.add(firstTimeRollingPromo);

        // Each randomly shown promo gets its own bucket out of numberOfBuckets.
        int currentBucket = 0;
        // Example: three random builders get buckets 0, 1 and 2 out of 3; the first-time promo
        // takes no bucket.
        int numberOfBuckets = rawRandomRollingPromoBuilders.size();

        for (PromoBuilder builder : rawRandomRollingPromoBuilders) {
            Trigger dcfTrigger =
                    new DcfBucketTrigger(currentBucket, numberOfBuckets);
            Trigger randomTrigger =
                    new DateRangeLogicalAndTrigger(rollingPromoTrigger, dcfTrigger);

            Promo randomPromo =
                    builder.rollingPromotion(randomTrigger)
                            .withName(nameResId).withPrices(prices)
                            .build();
            rollingPromos.add(randomPromo);

            currentBucket++;
        }

        return rollingPromos;
    }

    private void validate() {
        // Every input field is checked, including the first-time builder and a non-empty list of
        // random builders.
        new ValidationBuilder()
                .requires("Trigger is required", rollingPromoTrigger)
                .requiresResources("Name is required", nameResId)
                .requiresNonEmpty("Prices are required", prices)
                .requires("First time promo instance is required", rawFirstTimeRollingPromoBuilder)
                .requiresNonEmpty("List of randomly shown promo instances are required", rawRandomRollingPromoBuilders)
                .validate();
    }
}
