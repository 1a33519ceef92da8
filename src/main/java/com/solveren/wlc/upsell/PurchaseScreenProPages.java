/*
 * Supplies purchase-screen pages for the pro variant: five image ids and five text ids, with one
 * entry removed from each list for German or Spanish speakers, so both lists drop to four
 * together. Other getters return fixed headline and color ids.
 */
package com.solveren.wlc.upsell;

import com.lorbebex.common.android.utils.NoomLocalizationUtils;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PurchaseScreenProPages extends PurchaseScreenPages {
    @Override
    public List<Integer> getPageImages() {
        // Copied into an ArrayList because the Arrays.asList view is fixed-size and remove on it
        // would throw.
        List<Integer> pages = new ArrayList<>(Arrays.asList(
                R.drawable.buy_screen_illustration_5,
                R.drawable.buy_screen_illustration_6,
                R.drawable.buy_screen_illustration_7,
                R.drawable.buy_screen_illustration_8,
                R.drawable.buy_screen_illustration_9
        ));

        //German and Spanish speakers don't get the page with illustration 7
        if (NoomLocalizationUtils.isGermanSpeaker() || NoomLocalizationUtils.isSpanishSpeaker()){
            // Boxing picks remove(Object), which removes by value; the raw int would call
            // remove(int index) instead.
            pages.remove(new Integer(R.drawable.buy_screen_illustration_7));
        }

        return pages;
    }

    @Override
    public List<Integer> getPageTexts() {
        List<Integer> pages = new ArrayList<>(Arrays.asList(
                R.string.price_chooser_pro_intro,
               R.string.price_chooser_pro_page2,
               R.string.price_chooser_pro_page3,
               R.string.price_chooser_pro_page4,
               R.string.price_chooser_pro_page5
        ));

        // Same locale check as getPageImages, so the text and image lists shrink in step, from 5
        // to 4.
        if (NoomLocalizationUtils.isGermanSpeaker() || NoomLocalizationUtils.isSpanishSpeaker()){
            pages.remove(new Integer(R.string.price_chooser_pro_page3));
        }

        return pages;
    }

    @Override
    public int getFirstPageHeadline() {
        return R.string.price_chooser_pro_intro_headline;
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
