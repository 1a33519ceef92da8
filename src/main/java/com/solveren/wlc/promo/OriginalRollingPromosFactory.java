/*
 * Holds five fixed promo sets as RollingPromosFactory methods, each returning a PromoBuilder
 * chained from Promos in the same shape: two offer explanations, two notifications, one slide-down
 * and three banners. The sets share every element key, layout, day of sale and the 50 percent
 * discount, and differ only in the string resources for titles, texts, subtitles, descriptions and
 * button labels. The first-time method uses the set_1 resources and the first through fourth
 * random methods use set_2 through set_5, so the resource number runs one ahead of the method's
 * ordinal.
 */
package com.solveren.wlc.promo;

import com.solveren.wlc.promo.model.PromoBuilder;
import com.lorbebex.resources.R;

/**
 * The original RollingPromo set. It has the following traits:
 *
 * - First day, we send first interstitial, first notification, first slidedown, and first banner
 * - Interstitial x2, notification x2, slidedown x1, banner x3. 8 elements total
 */
public class OriginalRollingPromosFactory implements RollingPromosFactory {

    /**
     * Returns the builder unbuilt, so the caller decides when to build. Within each group the
     * elements are listed in day order; CurrentPromo returns the first element whose trigger
     * fires, so if the builder keeps this order, the listed order decides which element wins when
     * more than one fires.
     */
    @Override
    public PromoBuilder getFirstTimeRollingPromo() {
        // Both offer explanations use the fullscreen monthly layout and a 50 percent discount and
        // differ in key, day of sale (1 and 3) and their set_1 text resources. A new interstitial
        // needs a key, day, layout and all four text setters to match its siblings; the discount
        // is written into each element separately, so changing it means editing every element in
        // every method.
        return Promos.Promo().showFirstApplicableOfferExplanationFrom(

                Promos.OfferExplanation(R.string.rolling_promo_first_interstitial_key).withDayOfSale(1).withLayout(R.layout.monthly_promo_fullscreen)
                        .withDiscountPercent(50)
                        .withSubtitle(R.string.rolling_promo_set_1_first_interstitial_subtitle)
                        .withDescription(R.string.rolling_promo_set_1_first_interstitial_description)
                        .withGoProButton(R.string.rolling_promo_set_1_first_interstitial_button_yes)
                        .withStayFreeButton(R.string.rolling_promo_set_1_first_interstitial_button_no),

                Promos.OfferExplanation(R.string.rolling_promo_second_interstitial_key).withDayOfSale(3).withLayout(R.layout.monthly_promo_fullscreen)
                        .withDiscountPercent(50)
                        .withSubtitle(R.string.rolling_promo_set_1_second_interstitial_subtitle)
                        .withDescription(R.string.rolling_promo_set_1_second_interstitial_description)
                        .withGoProButton(R.string.rolling_promo_set_1_second_interstitial_button_yes)
                        .withStayFreeButton(R.string.rolling_promo_set_1_second_interstitial_button_no)

        ).showFirstApplicableNotificationFrom(

                Promos.Notification(R.string.rolling_promo_first_notification_key).withDayOfSale(1)
                        .withTitle(R.string.rolling_promo_set_1_first_notification_title)
                        .withText(R.string.rolling_promo_set_1_first_notification_text),

                Promos.Notification(R.string.rolling_promo_second_notification_key).withDayOfSale(3)
                        .withTitle(R.string.rolling_promo_set_1_second_notification_title)
                        .withText(R.string.rolling_promo_set_1_second_notification_text)

        ).showFirstApplicableSlideDownFrom(

                Promos.Slidedown(R.string.monthly_promo_slidedown_key).alwaysShown()
                        .withLayout(R.layout.monthly_promo_slidedown)
                        .withText(R.string.rolling_promo_set_1_slidedown_text)
                        .withButtonText(R.string.rolling_promo_set_1_slidedown_button_text)

        ).showFirstApplicableBannerFrom(

                Promos.Banner(R.string.rolling_promo_first_banner_key).withDayOfSale(1)
                        .withText(R.string.rolling_promo_set_1_first_banner_text),

                Promos.Banner(R.string.rolling_promo_second_banner_key).withDayOfSale(2)
                        .withText(R.string.rolling_promo_set_1_second_banner_text),

                Promos.Banner(R.string.rolling_promo_third_banner_key).withDayOfSale(3)
                        .withText(R.string.rolling_promo_set_1_third_banner_text)
        );
    }

    /**
     * Second set, drawn from the set_2 resources. Its structure, keys and days match
     * getFirstTimeRollingPromo exactly, so a structural change made there has to be copied here
     * and into the three methods below to keep the sets aligned.
     */
    @Override
    public PromoBuilder getFirstRandomRollingPromo() {
        // Only the set number in each text resource differs from the first-time set; keys such as
        // rolling_promo_first_interstitial_key are the same ids in all five methods, so anything
        // keyed on them cannot tell the sets apart. The slide-down reuses
        // monthly_promo_slidedown_key and is marked alwaysShown rather than given a day.
        return Promos.Promo().showFirstApplicableOfferExplanationFrom(

                Promos.OfferExplanation(R.string.rolling_promo_first_interstitial_key).withDayOfSale(1).withLayout(R.layout.monthly_promo_fullscreen)
                        .withDiscountPercent(50)
                        .withSubtitle(R.string.rolling_promo_set_2_first_interstitial_subtitle)
                        .withDescription(R.string.rolling_promo_set_2_first_interstitial_description)
                        .withGoProButton(R.string.rolling_promo_set_2_first_interstitial_button_yes)
                        .withStayFreeButton(R.string.rolling_promo_set_2_first_interstitial_button_no),

                Promos.OfferExplanation(R.string.rolling_promo_second_interstitial_key).withDayOfSale(3).withLayout(R.layout.monthly_promo_fullscreen)
                        .withDiscountPercent(50)
                        .withSubtitle(R.string.rolling_promo_set_2_second_interstitial_subtitle)
                        .withDescription(R.string.rolling_promo_set_2_second_interstitial_description)
                        .withGoProButton(R.string.rolling_promo_set_2_second_interstitial_button_yes)
                        .withStayFreeButton(R.string.rolling_promo_set_2_second_interstitial_button_no)

        ).showFirstApplicableNotificationFrom(

                Promos.Notification(R.string.rolling_promo_first_notification_key).withDayOfSale(1)
                        .withTitle(R.string.rolling_promo_set_2_first_notification_title)
                        .withText(R.string.rolling_promo_set_2_first_notification_text),

                Promos.Notification(R.string.rolling_promo_second_notification_key).withDayOfSale(3)
                        .withTitle(R.string.rolling_promo_set_2_second_notification_title)
                        .withText(R.string.rolling_promo_set_2_second_notification_text)

        ).showFirstApplicableSlideDownFrom(

                Promos.Slidedown(R.string.monthly_promo_slidedown_key).alwaysShown()
                        .withLayout(R.layout.monthly_promo_slidedown)
                        .withText(R.string.rolling_promo_set_2_slidedown_text)
                        .withButtonText(R.string.rolling_promo_set_2_slidedown_button_text)

        ).showFirstApplicableBannerFrom(

                Promos.Banner(R.string.rolling_promo_first_banner_key).withDayOfSale(1)
                        .withText(R.string.rolling_promo_set_2_first_banner_text),

                Promos.Banner(R.string.rolling_promo_second_banner_key).withDayOfSale(2)
                        .withText(R.string.rolling_promo_set_2_second_banner_text),

                Promos.Banner(R.string.rolling_promo_third_banner_key).withDayOfSale(3)
                        .withText(R.string.rolling_promo_set_2_third_banner_text)
        );
    }

    /**
     * Third set, using set_3 resources although this is the second random method. Keep that offset
     * in mind when adding a set: a fifth random method would take set_6.
     */
    @Override
    public PromoBuilder getSecondRandomRollingPromo() {
        // Banners are the only kind with an element marked for day 2; offer explanations and
        // notifications are marked for days 1 and 3 only, so on day 2 those kinds have no
        // day-marked element in this set, while the slide-down is marked alwaysShown.
        return Promos.Promo().showFirstApplicableOfferExplanationFrom(

                Promos.OfferExplanation(R.string.rolling_promo_first_interstitial_key).withDayOfSale(1).withLayout(R.layout.monthly_promo_fullscreen)
                        .withDiscountPercent(50)
                        .withSubtitle(R.string.rolling_promo_set_3_first_interstitial_subtitle)
                        .withDescription(R.string.rolling_promo_set_3_first_interstitial_description)
                        .withGoProButton(R.string.rolling_promo_set_3_first_interstitial_button_yes)
                        .withStayFreeButton(R.string.rolling_promo_set_3_first_interstitial_button_no),

                Promos.OfferExplanation(R.string.rolling_promo_second_interstitial_key).withDayOfSale(3).withLayout(R.layout.monthly_promo_fullscreen)
                        .withDiscountPercent(50)
                        .withSubtitle(R.string.rolling_promo_set_3_second_interstitial_subtitle)
                        .withDescription(R.string.rolling_promo_set_3_second_interstitial_description)
                        .withGoProButton(R.string.rolling_promo_set_3_second_interstitial_button_yes)
                        .withStayFreeButton(R.string.rolling_promo_set_3_second_interstitial_button_no)

        ).showFirstApplicableNotificationFrom(

                Promos.Notification(R.string.rolling_promo_first_notification_key).withDayOfSale(1)
                        .withTitle(R.string.rolling_promo_set_3_first_notification_title)
                        .withText(R.string.rolling_promo_set_3_first_notification_text),

                Promos.Notification(R.string.rolling_promo_second_notification_key).withDayOfSale(3)
                        .withTitle(R.string.rolling_promo_set_3_second_notification_title)
                        .withText(R.string.rolling_promo_set_3_second_notification_text)

        ).showFirstApplicableSlideDownFrom(

                Promos.Slidedown(R.string.monthly_promo_slidedown_key).alwaysShown()
                        .withLayout(R.layout.monthly_promo_slidedown)
                        .withText(R.string.rolling_promo_set_3_slidedown_text)
                        .withButtonText(R.string.rolling_promo_set_3_slidedown_button_text)

        ).showFirstApplicableBannerFrom(

                Promos.Banner(R.string.rolling_promo_first_banner_key).withDayOfSale(1)
                        .withText(R.string.rolling_promo_set_3_first_banner_text),

                Promos.Banner(R.string.rolling_promo_second_banner_key).withDayOfSale(2)
                        .withText(R.string.rolling_promo_set_3_second_banner_text),

                Promos.Banner(R.string.rolling_promo_third_banner_key).withDayOfSale(3)
                        .withText(R.string.rolling_promo_set_3_third_banner_text)
        );
    }

    /**
     * Fourth set, using set_4 resources. The class stores no builder: every call runs the whole
     * Promos chain again.
     */
    @Override
    public PromoBuilder getThirdRandomRollingPromo() {
        // The element builders are passed unbuilt, and this method calls neither build nor
        // validate on them, leaving both to PromoBuilder or its caller. Every resource id named
        // here comes from com.lorbebex.resources.R, so it must exist there for the class to
        // compile.
        return Promos.Promo().showFirstApplicableOfferExplanationFrom(

                Promos.OfferExplanation(R.string.rolling_promo_first_interstitial_key).withDayOfSale(1).withLayout(R.layout.monthly_promo_fullscreen)
                        .withDiscountPercent(50)
                        .withSubtitle(R.string.rolling_promo_set_4_first_interstitial_subtitle)
                        .withDescription(R.string.rolling_promo_set_4_first_interstitial_description)
                        .withGoProButton(R.string.rolling_promo_set_4_first_interstitial_button_yes)
                        .withStayFreeButton(R.string.rolling_promo_set_4_first_interstitial_button_no),

                Promos.OfferExplanation(R.string.rolling_promo_second_interstitial_key).withDayOfSale(3).withLayout(R.layout.monthly_promo_fullscreen)
                        .withDiscountPercent(50)
                        .withSubtitle(R.string.rolling_promo_set_4_second_interstitial_subtitle)
                        .withDescription(R.string.rolling_promo_set_4_second_interstitial_description)
                        .withGoProButton(R.string.rolling_promo_set_4_second_interstitial_button_yes)
                        .withStayFreeButton(R.string.rolling_promo_set_4_second_interstitial_button_no)

        ).showFirstApplicableNotificationFrom(

                Promos.Notification(R.string.rolling_promo_first_notification_key).withDayOfSale(1)
                        .withTitle(R.string.rolling_promo_set_4_first_notification_title)
                        .withText(R.string.rolling_promo_set_4_first_notification_text),

                Promos.Notification(R.string.rolling_promo_second_notification_key).withDayOfSale(3)
                        .withTitle(R.string.rolling_promo_set_4_second_notification_title)
                        .withText(R.string.rolling_promo_set_4_second_notification_text)

        ).showFirstApplicableSlideDownFrom(

                Promos.Slidedown(R.string.monthly_promo_slidedown_key).alwaysShown()
                        .withLayout(R.layout.monthly_promo_slidedown)
                        .withText(R.string.rolling_promo_set_4_slidedown_text)
                        .withButtonText(R.string.rolling_promo_set_4_slidedown_button_text)

        ).showFirstApplicableBannerFrom(

                Promos.Banner(R.string.rolling_promo_first_banner_key).withDayOfSale(1)
                        .withText(R.string.rolling_promo_set_4_first_banner_text),

                Promos.Banner(R.string.rolling_promo_second_banner_key).withDayOfSale(2)
                        .withText(R.string.rolling_promo_set_4_second_banner_text),

                Promos.Banner(R.string.rolling_promo_third_banner_key).withDayOfSale(3)
                        .withText(R.string.rolling_promo_set_4_third_banner_text)
        );
    }

    /**
     * Last set, using set_5 resources. With the three random methods above, it offers four
     * alternative wordings of one schedule; nothing in this class chooses among them.
     */
    @Override
    public PromoBuilder getFourthRandomRollingPromo() {
        // Banners carry only a key, day and text, with no layout, title or button, and are marked
        // for days 1, 2 and 3 under the first, second and third banner keys; notifications carry
        // only a title and text. No element here is marked for a day outside 1 to 3, apart from
        // the always-shown slide-down.
        return Promos.Promo().showFirstApplicableOfferExplanationFrom(

                Promos.OfferExplanation(R.string.rolling_promo_first_interstitial_key).withDayOfSale(1).withLayout(R.layout.monthly_promo_fullscreen)
                        .withDiscountPercent(50)
                        .withSubtitle(R.string.rolling_promo_set_5_first_interstitial_subtitle)
                        .withDescription(R.string.rolling_promo_set_5_first_interstitial_description)
                        .withGoProButton(R.string.rolling_promo_set_5_first_interstitial_button_yes)
                        .withStayFreeButton(R.string.rolling_promo_set_5_first_interstitial_button_no),

                Promos.OfferExplanation(R.string.rolling_promo_second_interstitial_key).withDayOfSale(3).withLayout(R.layout.monthly_promo_fullscreen)
                        .withDiscountPercent(50)
                        .withSubtitle(R.string.rolling_promo_set_5_second_interstitial_subtitle)
                        .withDescription(R.string.rolling_promo_set_5_second_interstitial_description)
                        .withGoProButton(R.string.rolling_promo_set_5_second_interstitial_button_yes)
                        .withStayFreeButton(R.string.rolling_promo_set_5_second_interstitial_button_no)

        ).showFirstApplicableNotificationFrom(

                Promos.Notification(R.string.rolling_promo_first_notification_key).withDayOfSale(1)
                        .withTitle(R.string.rolling_promo_set_5_first_notification_title)
                        .withText(R.string.rolling_promo_set_5_first_notification_text),

                Promos.Notification(R.string.rolling_promo_second_notification_key).withDayOfSale(3)
                        .withTitle(R.string.rolling_promo_set_5_second_notification_title)
                        .withText(R.string.rolling_promo_set_5_second_notification_text)

        ).showFirstApplicableSlideDownFrom(

                Promos.Slidedown(R.string.monthly_promo_slidedown_key).alwaysShown()
                        .withLayout(R.layout.monthly_promo_slidedown)
                        .withText(R.string.rolling_promo_set_5_slidedown_text)
                        .withButtonText(R.string.rolling_promo_set_5_slidedown_button_text)

        ).showFirstApplicableBannerFrom(

                Promos.Banner(R.string.rolling_promo_first_banner_key).withDayOfSale(1)
                        .withText(R.string.rolling_promo_set_5_first_banner_text),

                Promos.Banner(R.string.rolling_promo_second_banner_key).withDayOfSale(2)
                        .withText(R.string.rolling_promo_set_5_second_banner_text),

                Promos.Banner(R.string.rolling_promo_third_banner_key).withDayOfSale(3)
                        .withText(R.string.rolling_promo_set_5_third_banner_text)
        );
    }
}
