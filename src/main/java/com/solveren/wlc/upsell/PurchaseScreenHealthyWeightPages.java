/*
 * Supplies the healthy-weight variant of the purchase screen pages as fixed resource IDs: seven
 * illustrations, seven texts in the same order, an intro headline, and an orange palette for the
 * headline, page dot and background. Every method returns constants, and the colour values are IDs
 * that still have to be resolved against resources.
 */
package com.solveren.wlc.upsell;

import com.lorbebex.resources.R;

import java.util.Arrays;
import java.util.List;

public class PurchaseScreenHealthyWeightPages extends PurchaseScreenPages {

    @Override
    public List<Integer> getPageImages() {
        // Shares five images with the diabetes variants, but uses illustrations 10 and 14 where
        // those use 11 and 15.
        return Arrays.asList(R.drawable.buy_screen_illustration_10,
                R.drawable.buy_screen_illustration_13,
                R.drawable.buy_screen_illustration_14,
                R.drawable.buy_screen_illustration_3,
                R.drawable.buy_screen_illustration_2,
                R.drawable.buy_screen_illustration_8,
                R.drawable.buy_screen_illustration_6);
    }

    @Override
    public List<Integer> getPageTexts() {
        // Kept in the same order and length as getPageImages, seven entries each.
        return Arrays.asList(R.string.price_chooser_healthy_weight_1,
                R.string.price_chooser_healthy_weight_2,
                R.string.price_chooser_healthy_weight_3,
                R.string.price_chooser_healthy_weight_4,
                R.string.price_chooser_healthy_weight_5,
                R.string.price_chooser_healthy_weight_6,
                R.string.price_chooser_healthy_weight_7);
    }

    @Override
    public int getFirstPageHeadline() {
        return R.string.price_chooser_healthy_weight_intro_headline;
    }

    @Override
    public int getHeadlineFontColor() {
        return R.color.orange;
    }

    @Override
    public int getSelectedDotDrawable() {
        return R.drawable.buy_screen_page_indicator_orange;
    }

    @Override
    public int getBackgroundColor() {
        return R.color.orange_lightest_60;
    }
}
