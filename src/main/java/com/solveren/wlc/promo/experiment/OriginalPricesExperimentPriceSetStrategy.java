/*
 * Adds two promo definitions to a promo set builder, in order: a rolling promo offering discounted
 * monthly-subscription and three-month one-time prices, and then a baseline promo with the regular
 * prices for the same two kinds of product. The order matters because Promos.getCurrentPromo takes
 * the first promo whose trigger fires, so the rolling promo is preferred whenever it is eligible.
 */
package com.solveren.wlc.promo.experiment;

import com.solveren.wlc.promo.ExperimentPriceSetStrategy;
import com.solveren.wlc.promo.OriginalRollingPromosFactory;
import com.solveren.wlc.promo.PromoSetBuilder;
import com.solveren.wlc.promo.Promos;
import com.lorbebex.resources.R;

public class OriginalPricesExperimentPriceSetStrategy implements ExperimentPriceSetStrategy {

    @Override
    public void addPromos(PromoSetBuilder promoSetBuilder) {
        // The rolling promo reuses the regular price names but takes its own product ids and price
        // strings, and adds strike-through strings for display next to the discounted price. Its
        // trigger settings and variant promos come from ParameterizedRollingPromoBuilder and
        // OriginalRollingPromosFactory.
        promoSetBuilder
                .addRollingPromo(new ParameterizedRollingPromoBuilder()
                        .withPromoName(R.string.rolling_promo_name)
                        .withPromoPrices(
                                Promos.Subscription(R.string.rolling_promo_prices_monthly_product_id)
                                        .withName(R.string.prices_monthly_name)
                                        .withPriceString(R.string.rolling_promo_prices_monthly_price)
                                        .withStrikeThroughPriceString(R.string.rolling_promo_prices_monthly_strike_price),
                                Promos.OneTimePayment(R.string.rolling_promo_prices_three_months_product_id, 3)
                                        .withName(R.string.prices_three_months_name)
                                        .withPriceString(R.string.rolling_promo_prices_three_months_price)
                                        .withStrikeThroughPriceString(R.string.rolling_promo_prices_three_months_strike_price)
                        )
                        .withRollingPromosFactory(new OriginalRollingPromosFactory())
                        .build()
                );
        // Added last, so it is tried only after the rolling promo. It has no strike-through
        // strings because these are the undiscounted prices.
        promoSetBuilder
                .addPromo(
                        Promos.Promo()
                                .withName(R.string.baseline_promo_name)
                                .baseline()
                                .withPrices(
                                        Promos.Subscription(R.string.prices_monthly_product_id)
                                                .withName(R.string.prices_monthly_name)
                                                .withPriceString(R.string.prices_monthly_price),
                                        Promos.OneTimePayment(R.string.prices_three_months_product_id, 3)
                                                .withName(R.string.prices_three_months_name)
                                                .withPriceString(R.string.prices_three_months_price)
                                )
                );
    }
}
