/*
 * Adds a rolling promo and a baseline promo for three programme subscriptions to a promo set
 * builder. The middle subscription is a diabetes programme, and a Korean-speaker check chooses
 * which curriculum and which product and price resources it uses. Both promos list the
 * subscriptions in the same order, and the baseline is added after the rolling promo, so
 * Promos.getCurrentPromo prefers the rolling promo when it is eligible. The baseline also carries
 * an always-shown slide-down.
 */
package com.solveren.wlc.promo.experiment;

import com.solveren.shared.curriculum.Curriculum;
import com.solveren.wlc.promo.ExperimentPriceSetStrategy;
import com.solveren.wlc.promo.ProgramsV1RollingPromosFactory;
import com.solveren.wlc.promo.PromoSetBuilder;
import com.solveren.wlc.promo.Promos;
import com.solveren.wlc.promo.model.PriceBuilder;
import com.lorbebex.common.android.utils.NoomLocalizationUtils;
import com.lorbebex.resources.R;

public class StructuredProgramsPriceSetStrategy implements ExperimentPriceSetStrategy {

    @Override
    public void addPromos(PromoSetBuilder promoSetBuilder) {
        // These seven values form one variant; the Korean branch replaces all of them together, so
        // the curriculum, product ids and price strings always come from the same variant.
        Curriculum diabetesCurriculum = Curriculum.NDPP;
        int diabetesProgramNameId = R.string.prices_ndpp_monthly_name;
        int diabetesPriceProductId = R.string.prices_ndpp_monthly_product_id;
        int diabetesPriceStringId = R.string.prices_ndpp_monthly_price;
        int diabetesPromoPriceProductId = R.string.rolling_promo_prices_ndpp_product_id;
        int diabetesPromoPriceStringId = R.string.rolling_promo_prices_ndpp_price;
        int diabetesPromoPriceStrikePriceStringId = R.string.rolling_promo_prices_ndpp_strike_price;

        // When this runs while Promos' static list is being built, the locale is checked only
        // once, at class load.
        if (NoomLocalizationUtils.isKoreanSpeaker()) {
            diabetesCurriculum = Curriculum.DBMKO;
            diabetesProgramNameId = R.string.prices_dbmko_monthly_name;
            diabetesPriceProductId = R.string.prices_dbmko_monthly_product_id;
            diabetesPriceStringId = R.string.prices_dbmko_monthly_price;
            diabetesPromoPriceProductId = R.string.rolling_promo_prices_dbmko_product_id;
            diabetesPromoPriceStringId = R.string.rolling_promo_prices_dbmko_price;
            diabetesPromoPriceStrikePriceStringId = R.string.rolling_promo_prices_dbmko_strike_price;

        }

        // Discounted diabetes price: it uses the rolling-promo product id together with a
        // strike-through string, and it keeps the programme name used by the baseline price.
        PriceBuilder ndppPromoPrice =
                Promos.Subscription(diabetesPromoPriceProductId)
                        .withName(diabetesProgramNameId)
                        .withCurriculum(diabetesCurriculum)
                        .withPriceString(diabetesPromoPriceStringId)
                        .withStrikeThroughPriceString(diabetesPromoPriceStrikePriceStringId);

        // Regular diabetes price for the baseline; it uses a different product id from the promo
        // price and has no strike-through.
        PriceBuilder ndppBaselinePrice =
                Promos.Subscription(diabetesPriceProductId)
                        .withName(diabetesProgramNameId)
                        .withCurriculum(diabetesCurriculum)
                        .withPriceString(diabetesPriceStringId);

        // The diabetes price sits second, between the two other subscriptions, in both this list
        // and the baseline list, so the programmes appear in matching positions in both promos.
        promoSetBuilder
                .addRollingPromo(new ParameterizedRollingPromoBuilder()
                        .withPromoName(R.string.programs_rolling_promo_name)
                        .withPromoPrices(
                                Promos.Subscription(R.string.rolling_promo_prices_hw_product_id)
                                        .withName(R.string.prices_hw_monthly_name)
                                        .withCurriculum(Curriculum.HW)
                                        .withPriceString(R.string.rolling_promo_prices_hw_price)
                                        .withStrikeThroughPriceString(R.string.rolling_promo_prices_hw_strike_price),
                                ndppPromoPrice,
                                Promos.Subscription(R.string.rolling_promo_prices_phtn_product_id)
                                        .withName(R.string.prices_phtn_monthly_name)
                                        .withCurriculum(Curriculum.PHTN)
                                        .withPriceString(R.string.rolling_promo_prices_phtn_price)
                                        .withStrikeThroughPriceString(R.string.rolling_promo_prices_phtn_strike_price)
                        )
                        .withRollingPromosFactory(new ProgramsV1RollingPromosFactory())
                        .build()
                );
        // Added last as the fallback. Its slide-down uses the same key resource as the spot
        // promo's slide-down in Promos, but with its own title, icon, text and layout.
        promoSetBuilder
                .addPromo(
                        Promos.Promo()
                                .withName(R.string.programs_baseline_promo_name)
                                .baseline()
                                .withPrices(
                                        Promos.Subscription(R.string.prices_hw_monthly_product_id)
                                                .withName(R.string.prices_hw_monthly_name)
                                                .withCurriculum(Curriculum.HW)
                                                .withPriceString(R.string.prices_hw_monthly_price),
                                        ndppBaselinePrice,
                                        Promos.Subscription(R.string.prices_phtn_monthly_product_id)
                                                .withName(R.string.prices_phtn_monthly_name)
                                                .withCurriculum(Curriculum.PHTN)
                                                .withPriceString(R.string.prices_phtn_monthly_price)
                                )
                                .showFirstApplicableSlideDownFrom(
                                        Promos.Slidedown(R.string.monthly_promo_slidedown_key)
                                                .alwaysShown()
                                                .withTitle(R.string.slidedown_title_experiment)
                                                .withIcon(R.drawable.upsell_slidedown_icon)
                                                .withText(R.string.slidedown_text_experiment)
                                                .withLayout(R.layout.slidedown_ad_layout)
                                )
                );
    }
}
