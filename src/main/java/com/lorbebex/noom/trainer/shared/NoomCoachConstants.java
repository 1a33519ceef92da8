/*
 * Holds product ids for in-app purchases and answers two kinds of question about them: which
 * family an id belongs to, and how many months or recipes it grants. Pro durations come from one
 * large map of exact ids, play subscription durations from a second map, and recipe counts from a
 * third. Program and platinum products are recognised by prefix instead. The boolean checks only
 * test membership, while the duration and count getters assume membership and throw otherwise, so
 * callers check first.
 */
package com.lorbebex.noom.trainer.shared;

import com.solveren.common.utils.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

public class NoomCoachConstants {

    /**
     * Each promo id is matched exactly, alongside the map or prefix test used by isProgramProduct,
     * isPlatinumProduct or isNoomProProduct.
     */
    public static final String NOOM_PROGRAM_PROMO_PRODUCT_ID = "PROMO_PROGRAM";
    public static final String NOOM_PLATINUM_PROMO_PRODUCT_ID = "PROMO_PLATINUM";
    public static final String NOOM_PRO_PROMO_PRODUCT_ID = "PROMO_PRO";
    public static final String RECIPE_FIVE_PACK_PRODUCT_ID = "noom_recipes_one_time_5";
    /**
     * 120 months is ten years, the same figure the pro map stores for lifetime ids.
     */
    public static final int RECIPE_PRODUCT_EXPIRY_IN_MONTHS = 120;


    /**
     * Prefix tests use startsWith, and "noom_" covers both of the other prefixes, which is why
     * isLikelyNoomProProduct must exclude program and platinum ids after matching it.
     */
    private static final String NOOM_PROGRAM_PRODUCT_ID_PREFIX = "noom_program";
    private static final String NOOM_PLATINUM_PRODUCT_ID_PREFIX = "noom_platinum";
    private static final String NOOM_STANDARDIZED_PRODUCT_ID_PREFIX = "noom_";


    /**
     * Built with double-brace initialisation, an anonymous HashMap subclass that fills itself in
     * its instance initializer. Values are months of access, with lifetime ids storing 120. A key
     * put twice keeps its last value, so an id repeated in this list must carry the same months
     * each time.
     */
    private static final Map<String, Integer> NOOM_PRO_PRODUCT_MAP = new HashMap<String, Integer>() {{
        //korea products
        put("noom_pro_3_month_subscription_korea_unmanaged", 3);
        put("korea_3500_one_month_unmanaged", 1);
        put("korea_14500_one_year_unmanaged", 12);
        put("korea_29500_lifetime_unmanaged", 120);
        // /korea products
        put("noom_pro_499_one_month", 1);
        put("korea_5500_one_month", 1);
        put("korea_9900_one_month", 1);
        put("korea_14500_three_months", 3);
        put("korea_29900_lifetime", 120);
        put("korea_22800_one_year", 12);
        put("korea_29900_one_year", 12);
        put("korea_49500_lifetime", 120);
        // repurchase products
        put("korea_4400_one_month_repurchase", 1);
        put("korea_10150_three_months_repurchase", 3);
        // /repurchase products
        put("noom_pro_4999_lifetime_subscription_unmanaged", 120);
        put("noom_pro_1999_lifetime_subscription_promo_unmanaged", 120);
        put("noom_pro_3_month_subscription_2_plus_1", 3);
        put("noom_pro_4_months_1999", 4);
        put("noom_pro_4_months_3999", 4);
        put("noom_pro_new_1799_3month", 3);
        put("noom_pro_new_4999_year", 12);
        put("noom_pro_old_999_1month", 1);
        put("noom_pro_old_2999_4month", 4);
        put("noom_pro_old_6999_year", 12);
        put("noom_pro_new_999_year", 12);
        put("noom_pro_1999_lifetime_subscription_unmanaged", 120);
        put("noom_pro_old_2999_year_inapp", 12);
        put("noom_pro_999_lifetime_subscription_unmanaged", 120);
        put("noom_pro_old_1799_3month", 3);

        // web purchase SKUs
        put("web_noom_pro_old_2999_year", 12);
        put("web_noom_pro_old_1799_3month", 3);
        put("web_noom_pro_old_6999_year", 12);


        put("noom_pro_new_699_year", 12);
        put("noom_pro_new_1499_life", 120);
        put("noom_pro_new_1499_year", 12);
        put("noom_pro_new_2999_life", 120);
        put("noom_pro_old_1999_year", 12);
        put("noom_pro_old_3999_life", 12); // user gets 1 year
        put("noom_pro_299_month", 1);
        put("noom_pro_old_999_3month", 3);
        put("noom_pro_old_999_life", 120);


        // web purchase SKUs
        put("web_noom_pro_old_1999_year", 12);
        put("web_noom_pro_old_3999_year", 12);
        put("web_noom_pro_299_month", 1);
        put("web_noom_pro_old_999_3month", 3);
        put("web_noom_pro_old_999_life", 120);

        put("noom_pro_26th_2999_year", 12);
        put("noom_pro_28th_1999_year", 12);
        // web purchase SKUs
        put("web_noom_pro_26th_2999_year", 12);
        put("web_noom_pro_28th_1999_year", 12);

        put("noom_pro_3999_year", 12);
        put("noom_pro_6999_life", 120);
        put("noom_pro_2999_year", 12);
        put("noom_pro_4999_life", 120);
        put("noom_pro_4999_year", 12);

        put("noom_pro_new_years_1999_year", 12);

        // web purchase SKUs
        put("web_noom_pro_3999_year", 12);
        put("web_noom_pro_4999_year", 12);
        put("web_noom_pro_6999_year", 120);
        put("web_noom_pro_9999_year", 120);
        // /web purchase SKUs

        // Valentine's Day SKUs
        put("noom_pro_vday_1999_year", 12);
        put("noom_pro_vday_3999_life", 120);

        // March SKUs
        put("noom_pro_march_1999_year", 12);
        put("noom_pro_march_3999_life", 120);

        // Memorial Day SKUs
        put("noom_pro_memorial_1999_year", 12);
        put("noom_pro_memorial_3999_life", 120);

        // July SKUs
        put("noom_pro_july_1999_year", 12);
        put("noom_pro_july_3999_life", 120);

        // Japan
        put("japan_pro_390_one_month", 1);
        put("japan_pro_990_three_months", 3);
        put("japan_pro_2990_one_year", 12);

        put("germany_pro_2271_one_year", 12);
        put("germany_pro_3876_lifetime", 120);

        // 3-Month price
        put("noom_pro_3_month_1999", 3);

        put("noom_pro_4999_year", 12);
        put("noom_pro_9999_life", 120);

        // October
        put("noom_pro_1499_year_october", 12);
        put("noom_pro_2499_life_october", 120);
        put("noom_pro_2499_year_october", 12);
        put("noom_pro_4999_life_october", 120);

        put("noom_pro_1499_year_october_v2", 12);
        put("noom_pro_2499_year_october_v2", 12);

        // November
        put("noom_pro_1499_year_november", 12);
        put("noom_pro_2499_life_november", 120);
        put("noom_pro_2499_year_november", 12);
        put("noom_pro_4999_life_november", 120);

        // new prices 12/16/2013
        put("noom_pro_999_1_month_2013_12_16", 1);
        put("noom_pro_1999_3_month_2013_12_16", 3);
        put("noom_pro_4999_1_year_2013_12_16", 12);

        // Play Store featuring discount prices
        put("noom_pro_599_1_month_play_store_featuring_discount_2013_12_16", 1);
        put("noom_pro_1299_3_month_play_store_featuring_discount_2013_12_16", 3);
        put("noom_pro_2999_1_year_play_store_featuring_discount_2013_12_16", 12);

        // Promo prices 12/27/2013
        put("noom_pro_499_per_month_promo_2013_12_27", 1);
        put("noom_pro_999_3_month_promo_2013_12_27", 3);
        put("noom_pro_2499_1_year_promo_2013_12_27", 12);

        // January 16th, 2014
        put("noom_pro_29999_1_life_2014_01_16", 120);

        // January 15th, 2014
        put("noom_pro_499_1_month_promo_2014_01_15", 1);
        put("noom_pro_999_3_month_promo_2014_01_15", 3);
        put("noom_pro_2999_1_year_promo_2014_01_15", 12);

        put("noom_pro_1999_3_month_baseline_2014_02_06", 3);

        put("noom_pro_8999_lifetime_sane_anchor_highlight_monthly_2014_02_06", 120);
        put("noom_pro_8999_lifetime_sane_anchor_highlight_annual_2014_02_06", 120);

        put("noom_pro_999_3_month_onetime_obnoxious_sale_2014_02_20", 3);
        put("noom_pro_2999_1_year_onetime_obnoxious_sale_2014_02_20", 12);

        put("noom_pro_1999_3_month_onetime_no_promo_promo_2014_02_20", 3);
        put("noom_pro_4999_1_year_onetime_no_promo_promo_2014_02_20", 12);
    }};

    /**
     * A single-entry map from the five-pack id to 5, the number of recipes that purchase grants.
     */
    private static final Map<String, Integer> RECIPE_PRODUCT_MAP =
            CollectionUtils.createMapBuilderAndPut(NoomCoachConstants.RECIPE_FIVE_PACK_PRODUCT_ID, 5).getMap();


    /**
     * None of these ids is a key of the pro product map. As a result, isNoomProProduct and
     * isGooglePlayInAppProduct return false for them, while isLikelyNoomProProduct returns true
     * through the "noom_" prefix.
     */
    private static final Map<String, Integer> NOOM_PRO_PLAY_SUBSCRIPTION_MAP = CollectionUtils.createMapBuilderAndPut("noom_pro_new_4799_year", 12)
            .put("noom_pro_new_7199_year", 12)
            .put("noom_pro_old_2999_year", 12)
            .put("noom_pro_2999_year_subscription", 12)
            .put("noom_pro_4999_per_year", 12)
            .getMap();

    /**
     * True for ids in the pro map, for the pro promo id and for ids in the recipe map; the play
     * subscription ids are not included.
     */
    public static boolean isGooglePlayInAppProduct(final String productId) {
        return isNoomProProduct(productId) ||
                isRecipeProduct(productId);
    }

    /**
     * Because && binds tighter than ||, this reads as: a known pro id, or any id starting with
     * "noom_" that is neither a program nor a platinum id. For example, "noom_pro_future_sku"
     * gives true, while "noom_program_x", "noom_platinum_x" and null give false.
     */
    public static boolean isLikelyNoomProProduct(final String productId) {
        return productId != null &&
                (isNoomProProduct(productId) ||
                        productId.startsWith(NOOM_STANDARDIZED_PRODUCT_ID_PREFIX) &&
                                !isProgramProduct(productId) &&
                                !isPlatinumProduct(productId));
    }

    /**
     * HashMap accepts a null key, so containsKey(null) is false and the null check only guards
     * equals. The promo id counts as pro here without being a map key, so it has no duration
     * entry.
     */
    public static boolean isNoomProProduct(final String productId) {
        return NOOM_PRO_PRODUCT_MAP.containsKey(productId) ||
                productId != null && productId.equals(NOOM_PRO_PROMO_PRODUCT_ID);
    }

    public static boolean isRecipeProduct(final String productId) {
        return RECIPE_PRODUCT_MAP.containsKey(productId);
    }

    /**
     * Same shape as isProgramProduct below: null gives false, and otherwise the id must match the
     * prefix or equal the promo id exactly.
     */
    public static boolean isPlatinumProduct(final String productId) {
        return productId != null &&
                (productId.startsWith(NOOM_PLATINUM_PRODUCT_ID_PREFIX) ||
                        productId.equals(NOOM_PLATINUM_PROMO_PRODUCT_ID));
    }

    public static boolean isProgramProduct(final String productId) {
        return productId != null &&
                (productId.startsWith(NOOM_PROGRAM_PRODUCT_ID_PREFIX) ||
                        productId.equals(NOOM_PROGRAM_PROMO_PRODUCT_ID));
    }

    /**
     * Unboxes the map's Integer, so an id outside the recipe map throws NullPointerException;
     * check isRecipeProduct first. The five-pack id returns 5.
     */
    public static int getNumberOfRecipesPurchasedForProduct(final String productId) {
        return RECIPE_PRODUCT_MAP.get(productId);
    }

    /**
     * The same unboxing rule applies: the pro promo id, and ids accepted only by prefix in
     * isLikelyNoomProProduct, have no entry and throw NullPointerException. For example,
     * "noom_pro_299_month" returns 1.
     */
    public static int getNoomProDurationInMonths(final String productId) {
        return NOOM_PRO_PRODUCT_MAP.get(productId);
    }

    public static boolean isNoomProGooglePlaySubscription(final String productId) {
        return NOOM_PRO_PLAY_SUBSCRIPTION_MAP.containsKey(productId);
    }

    /**
     * Throws NullPointerException for any id that fails isNoomProGooglePlaySubscription; every id
     * in that map returns 12.
     */
    public static int getNoomProGooglePlaySubscriptionDurationInMonths(final String productId) {
        return NOOM_PRO_PLAY_SUBSCRIPTION_MAP.get(productId);
    }
}
