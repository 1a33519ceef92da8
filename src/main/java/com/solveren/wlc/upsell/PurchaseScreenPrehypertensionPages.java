/*
 * Supplies a fixed seven-page purchase screen: seven illustration ids and seven text ids, plus
 * fixed headline, accent color, selected-dot drawable and background color ids.
 */
package com.solveren.wlc.upsell;

import com.lorbebex.resources.R;

import java.util.Arrays;
import java.util.List;

public class PurchaseScreenPrehypertensionPages extends PurchaseScreenPages {
    @Override
    public List<Integer> getPageImages() {
        // Builds a new fixed-size list on each call; its seven entries are what getCount counts,
        // so the screen reports 7 pages.
        return Arrays.asList(
                R.drawable.buy_screen_illustration_12,
                R.drawable.buy_screen_illustration_13,
                R.drawable.buy_screen_illustration_16,
                R.drawable.buy_screen_illustration_3,
                R.drawable.buy_screen_illustration_2,
                R.drawable.buy_screen_illustration_8,
                R.drawable.buy_screen_illustration_6
        );
    }

    @Override
    public List<Integer> getPageTexts() {
        // Holds seven entries, the same count as the image list, which alone sets the page count.
        return Arrays.asList(
                R.string.price_chooser_prehypertension_1,
                R.string.price_chooser_prehypertension_2,
                R.string.price_chooser_prehypertension_3,
                R.string.price_chooser_prehypertension_4,
                R.string.price_chooser_prehypertension_5,
                R.string.price_chooser_prehypertension_6,
                R.string.price_chooser_prehypertension_7
        );
    }

    @Override
    public int getFirstPageHeadline() {
        return R.string.price_chooser_prehypertension_intro_headline;
    }

    @Override
    public int getHeadlineFontColor() {
        // The headline color and the selected-dot drawable below both use the watermelon accent.
        return R.color.watermelon;
    }

    @Override
    public int getSelectedDotDrawable() {
        return R.drawable.buy_screen_page_indicator_watermelon;
    }

    @Override
    public int getBackgroundColor() {
        return R.color.violet_lightest_30;
    }
}
