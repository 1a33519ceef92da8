/*
 * Collects the settings for a rolling promo and turns them into a RollingPromoBuilder with fixed
 * trigger rules. Callers set fields through the chained with methods and then call build. Build
 * validates the required fields, creates a rolling trigger with shared blackout dates and timing
 * limits, optionally targets an experiment, and adds one first-time promo and three randomly shown
 * promos supplied by the factory.
 */
package com.solveren.wlc.promo.experiment;

import android.support.annotation.StringRes;

import com.solveren.common.utils.DateRange;
import com.solveren.wlc.promo.Promos;
import com.solveren.wlc.promo.RollingPromosFactory;
import com.solveren.wlc.promo.model.PriceBuilder;
import com.solveren.wlc.promo.model.RollingPromoBuilder;
import com.solveren.wlc.promo.triggers.RollingPromoTriggerBuilder;
import com.lorbebex.common.utils.ValidationBuilder;
import com.lorbebex.noomserver.shared.Experiment;

import java.util.Arrays;
import java.util.List;

public class ParameterizedRollingPromoBuilder {
    /**
     * This single shared list is passed to every trigger built here, so editing it changes the
     * blackout ranges for every rolling promo made by this class.
     */
    public static final List<DateRange> ROLLING_PROMO_BLACKOUT_DATES = Arrays.asList(
            new DateRange("2014-11-17", "2014-11-29")
    );

    /**
     * Boxed so that an unset name stays null, which validate rejects.
     */
    @StringRes
    private Integer promoName;
    /**
     * Optional; when it is left null, build adds no experiment targeting to the trigger.
     */
    private Experiment promoExperiment;
    private PriceBuilder[] promoPrices;
    private RollingPromosFactory rollingPromosFactory;

    public ParameterizedRollingPromoBuilder withPromoName(@StringRes Integer promoName) {
        this.promoName = promoName;
        return this;
    }

    public ParameterizedRollingPromoBuilder withPromoExperiment(Experiment promoExperiment) {
        this.promoExperiment = promoExperiment;
        return this;
    }

    public ParameterizedRollingPromoBuilder withPromoPrices(PriceBuilder... promoPrices) {
        // Stores the array as passed, without copying it.
        this.promoPrices = promoPrices;
        return this;
    }

    public ParameterizedRollingPromoBuilder withRollingPromosFactory(RollingPromosFactory rollingPromosFactory) {
        this.rollingPromosFactory = rollingPromosFactory;
        return this;
    }

    /**
     * Validation runs before anything is created, so a missing name, prices or factory fails here
     * rather than inside the rolling promo builders.
     */
    public RollingPromoBuilder build() {
        validate();

        // Passes 3 as the promo length, 9 as the minimum days since install and 28 as the minimum
        // days since the last sale.
        RollingPromoTriggerBuilder rollingPromoTriggerBuilder = Promos.RollingPromotionTrigger()
                .withBlackoutDates(ROLLING_PROMO_BLACKOUT_DATES)
                .withPromoLength(3)
                .withMinimumDaysSinceInstall(9)
                .withMinimumDaysSinceLastSale(28);

        if (promoExperiment != null) {
            rollingPromoTriggerBuilder.targetExperiments(promoExperiment);
        }

        // The factory getters are called on every build, in a fixed order: first-time promo, then
        // the first, second and third random promos.
        return Promos.RollingPromo()
                .withTrigger(rollingPromoTriggerBuilder)
                .withName(promoName)
                .withPrices(promoPrices)
                .withFirstTimePromo(rollingPromosFactory.getFirstTimeRollingPromo())
                .withRandomlyShownPromo(rollingPromosFactory.getFirstRandomRollingPromo())
                .withRandomlyShownPromo(rollingPromosFactory.getSecondRandomRollingPromo())
                .withRandomlyShownPromo(rollingPromosFactory.getThirdRandomRollingPromo());
    }

    /**
     * Only the name, the prices and the factory are checked; the experiment is allowed to be
     * missing.
     */
    private void validate() {
        new ValidationBuilder()
                .requiresResources("promoName is required", promoName)
                .requires("promoPrices must be non-empty", promoPrices)
                .requires("rollingPromosFactory is required.", rollingPromosFactory)
                .validate();
    }
}
