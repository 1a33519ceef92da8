/*
 * Supplies five fixed promo configurations, each assembled as one PromoBuilder chain from the
 * Promos factory methods. Every method builds the same shape: two offer-explanation screens at
 * days 1 and 3, two notifications at days 1 and 3, one slidedown marked alwaysShown, and three
 * banners at days 1, 2 and 3. All five share the same key resources and layouts and differ only in
 * the text resources they pass, drawn from set_1 through set_5 in declaration order. The class
 * holds no instance fields, so nothing carries over between calls; the one shared value is the
 * discount constant.
 */
package com.solveren.wlc.promo;

import com.solveren.wlc.promo.model.PromoBuilder;
import com.lorbebex.resources.R;

/**
 * The ordinal in each getter name is offset by one from the resource set it reads.
 * getFirstTimeRollingPromo reads set_1, getFirstRandomRollingPromo reads set_2, and so on, up to
 * getFourthRandomRollingPromo, which reads set_5. When adding or renaming string resources, match
 * on the set number inside the resource names, not on the ordinal in the method name.
 */
public class ProgramsV1RollingPromosFactory implements RollingPromosFactory {

    /**
     * Discount percentage passed to every offer explanation and every slidedown in all five sets;
     * notifications and banners never receive it. Two offer explanations plus one slidedown per
     * method, across five methods, makes fifteen withDiscountPercent calls. Changing this value
     * therefore changes all fifteen at once.
     */
    public static final int DISCOUNT_20_PERCENT = 20;

    /**
     * Builds the set_1 promo. Offer explanations and notifications both use days 1 and 3, while
     * banners cover days 1, 2 and 3, so day 2 has an exactly matching entry only in the banner
     * chain. Each element's key resource is the same one used by the other four methods. As a
     * result, this set differs from them only through its set_1 text resources.
     */
    @Override
    public PromoBuilder getFirstTimeRollingPromo() {
        // The chain starts from Promos.Promo(), and each showFirstApplicable...From call receives
        // its candidates in the order listed here, ascending by day of sale. The slidedown is the
        // only element given alwaysShown() instead of withDayOfSale. It also uses the
        // monthly_promo slidedown key and layout, just as both offer explanations use the
        // monthly_promo fullscreen layout.
        return Promos.Promo()
                .showFirstApplicableOfferExplanationFrom(
                        Promos.OfferExplanation(R.string.pv1_rolling_promo_first_interstitial_key).
                                withDayOfSale(1).
                                withLayout(R.layout.monthly_promo_fullscreen).
                                withDiscountPercent(DISCOUNT_20_PERCENT).
                                withSubtitle(R.string.pv1_rolling_promo_set_1_first_interstitial_subtitle).
                                withDescription(R.string.pv1_rolling_promo_set_1_first_interstitial_description).
                                withGoProButton(R.string.pv1_rolling_promo_set_1_first_interstitial_button_yes).
                                withStayFreeButton(R.string.pv1_rolling_promo_set_1_first_interstitial_button_no)
                        ,
                        Promos.OfferExplanation(R.string.pv1_rolling_promo_second_interstitial_key).
                                withDayOfSale(3).
                                withLayout(R.layout.monthly_promo_fullscreen).
                                withDiscountPercent(DISCOUNT_20_PERCENT).
                                withSubtitle(R.string.pv1_rolling_promo_set_1_second_interstitial_subtitle).
                                withDescription(R.string.pv1_rolling_promo_set_1_second_interstitial_description).
                                withGoProButton(R.string.pv1_rolling_promo_set_1_second_interstitial_button_yes).
                                withStayFreeButton(R.string.pv1_rolling_promo_set_1_second_interstitial_button_no)
                ).
                        showFirstApplicableNotificationFrom(
                                Promos.Notification(R.string.pv1_rolling_promo_first_notification_key).
                                        withDayOfSale(1).
                                        withTitle(R.string.pv1_rolling_promo_set_1_first_notification_title).
                                        withText(R.string.pv1_rolling_promo_set_1_first_notification_text)
                                ,
                                Promos.Notification(R.string.pv1_rolling_promo_second_notification_key).
                                        withDayOfSale(3).
                                        withTitle(R.string.pv1_rolling_promo_set_1_second_notification_title).
                                        withText(R.string.pv1_rolling_promo_set_1_second_notification_text)
                        ).
                        showFirstApplicableSlideDownFrom(
                                Promos.Slidedown(R.string.pv1_monthly_promo_slidedown_key).
                                        alwaysShown().
                                        withLayout(R.layout.monthly_promo_slidedown).
                                        withDiscountPercent(DISCOUNT_20_PERCENT).
                                        withText(R.string.pv1_rolling_promo_set_1_slidedown_text).
                                        withButtonText(R.string.pv1_rolling_promo_set_1_slidedown_button_text)
                        ).
                        showFirstApplicableBannerFrom(
                                Promos.Banner(R.string.pv1_rolling_promo_first_banner_key).
                                        withDayOfSale(1).
                                        withText(R.string.pv1_rolling_promo_set_1_first_banner_text)
                                ,
                                Promos.Banner(R.string.pv1_rolling_promo_second_banner_key).
                                        withDayOfSale(2).
                                        withText(R.string.pv1_rolling_promo_set_1_second_banner_text)
                                ,
                                Promos.Banner(R.string.pv1_rolling_promo_third_banner_key).
                                        withDayOfSale(3).
                                        withText(R.string.pv1_rolling_promo_set_1_third_banner_text)
                        );
    }

    /**
     * Builds the set_2 promo, the first of the four random variants. Its keys, days of sale,
     * layouts and discount match getFirstTimeRollingPromo element for element. Only the subtitle,
     * description, button, title, text and slidedown strings come from set_2 instead of set_1.
     */
    @Override
    public PromoBuilder getFirstRandomRollingPromo() {
        // Each set_1 resource name from the first-time method has its set_2 counterpart here, in
        // the same position in the chain. An edit to days, layouts or keys in one method has to be
        // repeated in the other four to keep all five sets in the same shape.
        return Promos.Promo()
                .showFirstApplicableOfferExplanationFrom(
                        Promos.OfferExplanation(R.string.pv1_rolling_promo_first_interstitial_key).
                                withDayOfSale(1).
                                withLayout(R.layout.monthly_promo_fullscreen).
                                withDiscountPercent(DISCOUNT_20_PERCENT).
                                withSubtitle(R.string.pv1_rolling_promo_set_2_first_interstitial_subtitle).
                                withDescription(R.string.pv1_rolling_promo_set_2_first_interstitial_description).
                                withGoProButton(R.string.pv1_rolling_promo_set_2_first_interstitial_button_yes).
                                withStayFreeButton(R.string.pv1_rolling_promo_set_2_first_interstitial_button_no)
                        ,
                        Promos.OfferExplanation(R.string.pv1_rolling_promo_second_interstitial_key).
                                withDayOfSale(3).
                                withLayout(R.layout.monthly_promo_fullscreen).
                                withDiscountPercent(DISCOUNT_20_PERCENT).
                                withSubtitle(R.string.pv1_rolling_promo_set_2_second_interstitial_subtitle).
                                withDescription(R.string.pv1_rolling_promo_set_2_second_interstitial_description).
                                withGoProButton(R.string.pv1_rolling_promo_set_2_second_interstitial_button_yes).
                                withStayFreeButton(R.string.pv1_rolling_promo_set_2_second_interstitial_button_no)
                ).
                        showFirstApplicableNotificationFrom(
                                Promos.Notification(R.string.pv1_rolling_promo_first_notification_key).
                                        withDayOfSale(1).
                                        withTitle(R.string.pv1_rolling_promo_set_2_first_notification_title).
                                        withText(R.string.pv1_rolling_promo_set_2_first_notification_text)
                                ,
                                Promos.Notification(R.string.pv1_rolling_promo_second_notification_key).
                                        withDayOfSale(3).
                                        withTitle(R.string.pv1_rolling_promo_set_2_second_notification_title).
                                        withText(R.string.pv1_rolling_promo_set_2_second_notification_text)
                        ).
                        showFirstApplicableSlideDownFrom(
                                Promos.Slidedown(R.string.pv1_monthly_promo_slidedown_key).
                                        alwaysShown().
                                        withLayout(R.layout.monthly_promo_slidedown).
                                        withDiscountPercent(DISCOUNT_20_PERCENT).
                                        withText(R.string.pv1_rolling_promo_set_2_slidedown_text).
                                        withButtonText(R.string.pv1_rolling_promo_set_2_slidedown_button_text)
                        ).
                        showFirstApplicableBannerFrom(
                                Promos.Banner(R.string.pv1_rolling_promo_first_banner_key).
                                        withDayOfSale(1).
                                        withText(R.string.pv1_rolling_promo_set_2_first_banner_text)
                                ,
                                Promos.Banner(R.string.pv1_rolling_promo_second_banner_key).
                                        withDayOfSale(2).
                                        withText(R.string.pv1_rolling_promo_set_2_second_banner_text)
                                ,
                                Promos.Banner(R.string.pv1_rolling_promo_third_banner_key).
                                        withDayOfSale(3).
                                        withText(R.string.pv1_rolling_promo_set_2_third_banner_text)
                        );
    }

    /**
     * Builds the set_3 promo, the second random variant. The element count per chain is the same
     * as in the other four methods: two offer explanations, two notifications, one slidedown and
     * three banners. Only the set_3 strings are new here.
     */
    @Override
    public PromoBuilder getSecondRandomRollingPromo() {
        // Both offer explanations carry a go-pro and a stay-free button label, each taken from
        // set_3. The second interstitial's day of sale is 3, not 2, so it lines up with the second
        // notification rather than the second banner. The slidedown key stays the shared monthly
        // one.
        return Promos.Promo()
                .showFirstApplicableOfferExplanationFrom(
                        Promos.OfferExplanation(R.string.pv1_rolling_promo_first_interstitial_key).
                                withDayOfSale(1).
                                withLayout(R.layout.monthly_promo_fullscreen).
                                withDiscountPercent(DISCOUNT_20_PERCENT).
                                withSubtitle(R.string.pv1_rolling_promo_set_3_first_interstitial_subtitle).
                                withDescription(R.string.pv1_rolling_promo_set_3_first_interstitial_description).
                                withGoProButton(R.string.pv1_rolling_promo_set_3_first_interstitial_button_yes).
                                withStayFreeButton(R.string.pv1_rolling_promo_set_3_first_interstitial_button_no)
                        ,
                        Promos.OfferExplanation(R.string.pv1_rolling_promo_second_interstitial_key).
                                withDayOfSale(3).
                                withLayout(R.layout.monthly_promo_fullscreen).
                                withDiscountPercent(DISCOUNT_20_PERCENT).
                                withSubtitle(R.string.pv1_rolling_promo_set_3_second_interstitial_subtitle).
                                withDescription(R.string.pv1_rolling_promo_set_3_second_interstitial_description).
                                withGoProButton(R.string.pv1_rolling_promo_set_3_second_interstitial_button_yes).
                                withStayFreeButton(R.string.pv1_rolling_promo_set_3_second_interstitial_button_no)
                ).
                        showFirstApplicableNotificationFrom(
                                Promos.Notification(R.string.pv1_rolling_promo_first_notification_key).
                                        withDayOfSale(1).
                                        withTitle(R.string.pv1_rolling_promo_set_3_first_notification_title).
                                        withText(R.string.pv1_rolling_promo_set_3_first_notification_text)
                                ,
                                Promos.Notification(R.string.pv1_rolling_promo_second_notification_key).
                                        withDayOfSale(3).
                                        withTitle(R.string.pv1_rolling_promo_set_3_second_notification_title).
                                        withText(R.string.pv1_rolling_promo_set_3_second_notification_text)
                        ).
                        showFirstApplicableSlideDownFrom(
                                Promos.Slidedown(R.string.pv1_monthly_promo_slidedown_key).
                                        alwaysShown().
                                        withLayout(R.layout.monthly_promo_slidedown).
                                        withDiscountPercent(DISCOUNT_20_PERCENT).
                                        withText(R.string.pv1_rolling_promo_set_3_slidedown_text).
                                        withButtonText(R.string.pv1_rolling_promo_set_3_slidedown_button_text)
                        ).
                        showFirstApplicableBannerFrom(
                                Promos.Banner(R.string.pv1_rolling_promo_first_banner_key).
                                        withDayOfSale(1).
                                        withText(R.string.pv1_rolling_promo_set_3_first_banner_text)
                                ,
                                Promos.Banner(R.string.pv1_rolling_promo_second_banner_key).
                                        withDayOfSale(2).
                                        withText(R.string.pv1_rolling_promo_set_3_second_banner_text)
                                ,
                                Promos.Banner(R.string.pv1_rolling_promo_third_banner_key).
                                        withDayOfSale(3).
                                        withText(R.string.pv1_rolling_promo_set_3_third_banner_text)
                        );
    }

    /**
     * Builds the set_4 promo, the third random variant. Its structure, keys, days and layouts are
     * identical to the other methods. The set_4 subtitle, description, button, title, text and
     * slidedown strings are the only inputs specific to this method.
     */
    @Override
    public PromoBuilder getThirdRandomRollingPromo() {
        // Notifications here receive only a day of sale, a title and a text. Unlike the offer
        // explanations and the slidedown, they are given no layout and no discount percent.
        // Banners receive only a day of sale and a text. Both follow the same pattern in all five
        // sets.
        return Promos.Promo()
                .showFirstApplicableOfferExplanationFrom(
                        Promos.OfferExplanation(R.string.pv1_rolling_promo_first_interstitial_key).
                                withDayOfSale(1).
                                withLayout(R.layout.monthly_promo_fullscreen).
                                withDiscountPercent(DISCOUNT_20_PERCENT).
                                withSubtitle(R.string.pv1_rolling_promo_set_4_first_interstitial_subtitle).
                                withDescription(R.string.pv1_rolling_promo_set_4_first_interstitial_description).
                                withGoProButton(R.string.pv1_rolling_promo_set_4_first_interstitial_button_yes).
                                withStayFreeButton(R.string.pv1_rolling_promo_set_4_first_interstitial_button_no)
                        ,
                        Promos.OfferExplanation(R.string.pv1_rolling_promo_second_interstitial_key).
                                withDayOfSale(3).
                                withLayout(R.layout.monthly_promo_fullscreen).
                                withDiscountPercent(DISCOUNT_20_PERCENT).
                                withSubtitle(R.string.pv1_rolling_promo_set_4_second_interstitial_subtitle).
                                withDescription(R.string.pv1_rolling_promo_set_4_second_interstitial_description).
                                withGoProButton(R.string.pv1_rolling_promo_set_4_second_interstitial_button_yes).
                                withStayFreeButton(R.string.pv1_rolling_promo_set_4_second_interstitial_button_no)
                ).
                        showFirstApplicableNotificationFrom(
                                Promos.Notification(R.string.pv1_rolling_promo_first_notification_key).
                                        withDayOfSale(1).
                                        withTitle(R.string.pv1_rolling_promo_set_4_first_notification_title).
                                        withText(R.string.pv1_rolling_promo_set_4_first_notification_text)
                                ,
                                Promos.Notification(R.string.pv1_rolling_promo_second_notification_key).
                                        withDayOfSale(3).
                                        withTitle(R.string.pv1_rolling_promo_set_4_second_notification_title).
                                        withText(R.string.pv1_rolling_promo_set_4_second_notification_text)
                        ).
                        showFirstApplicableSlideDownFrom(
                                Promos.Slidedown(R.string.pv1_monthly_promo_slidedown_key).
                                        alwaysShown().
                                        withLayout(R.layout.monthly_promo_slidedown).
                                        withDiscountPercent(DISCOUNT_20_PERCENT).
                                        withText(R.string.pv1_rolling_promo_set_4_slidedown_text).
                                        withButtonText(R.string.pv1_rolling_promo_set_4_slidedown_button_text)
                        ).
                        showFirstApplicableBannerFrom(
                                Promos.Banner(R.string.pv1_rolling_promo_first_banner_key).
                                        withDayOfSale(1).
                                        withText(R.string.pv1_rolling_promo_set_4_first_banner_text)
                                ,
                                Promos.Banner(R.string.pv1_rolling_promo_second_banner_key).
                                        withDayOfSale(2).
                                        withText(R.string.pv1_rolling_promo_set_4_second_banner_text)
                                ,
                                Promos.Banner(R.string.pv1_rolling_promo_third_banner_key).
                                        withDayOfSale(3).
                                        withText(R.string.pv1_rolling_promo_set_4_third_banner_text)
                        );
    }

    /**
     * Builds the set_5 promo, the fourth and last random variant and the highest set number this
     * class reads. A further variant would need its own set_6 resources, a new method, and a
     * matching member on RollingPromosFactory.
     */
    @Override
    public PromoBuilder getFourthRandomRollingPromo() {
        // The banner keys run first, second and third, with days of sale 1, 2 and 3, so each
        // banner key pairs with the day equal to its ordinal. The interstitial and notification
        // keys run first and second with days 1 and 3. These pairings are identical in every set
        // and should stay aligned if any day value is changed.
        return Promos.Promo()
                .showFirstApplicableOfferExplanationFrom(
                        Promos.OfferExplanation(R.string.pv1_rolling_promo_first_interstitial_key).
                                withDayOfSale(1).
                                withLayout(R.layout.monthly_promo_fullscreen).
                                withDiscountPercent(DISCOUNT_20_PERCENT).
                                withSubtitle(R.string.pv1_rolling_promo_set_5_first_interstitial_subtitle).
                                withDescription(R.string.pv1_rolling_promo_set_5_first_interstitial_description).
                                withGoProButton(R.string.pv1_rolling_promo_set_5_first_interstitial_button_yes).
                                withStayFreeButton(R.string.pv1_rolling_promo_set_5_first_interstitial_button_no)
                        ,
                        Promos.OfferExplanation(R.string.pv1_rolling_promo_second_interstitial_key).
                                withDayOfSale(3).
                                withLayout(R.layout.monthly_promo_fullscreen).
                                withDiscountPercent(DISCOUNT_20_PERCENT).
                                withSubtitle(R.string.pv1_rolling_promo_set_5_second_interstitial_subtitle).
                                withDescription(R.string.pv1_rolling_promo_set_5_second_interstitial_description).
                                withGoProButton(R.string.pv1_rolling_promo_set_5_second_interstitial_button_yes).
                                withStayFreeButton(R.string.pv1_rolling_promo_set_5_second_interstitial_button_no)
                ).
                        showFirstApplicableNotificationFrom(
                                Promos.Notification(R.string.pv1_rolling_promo_first_notification_key).
                                        withDayOfSale(1).
                                        withTitle(R.string.pv1_rolling_promo_set_5_first_notification_title).
                                        withText(R.string.pv1_rolling_promo_set_5_first_notification_text)
                                ,
                                Promos.Notification(R.string.pv1_rolling_promo_second_notification_key).
                                        withDayOfSale(3).
                                        withTitle(R.string.pv1_rolling_promo_set_5_second_notification_title).
                                        withText(R.string.pv1_rolling_promo_set_5_second_notification_text)
                        ).
                        showFirstApplicableSlideDownFrom(
                                Promos.Slidedown(R.string.pv1_monthly_promo_slidedown_key).
                                        alwaysShown().
                                        withLayout(R.layout.monthly_promo_slidedown).
                                        withDiscountPercent(DISCOUNT_20_PERCENT).
                                        withText(R.string.pv1_rolling_promo_set_5_slidedown_text).
                                        withButtonText(R.string.pv1_rolling_promo_set_5_slidedown_button_text)
                        ).
                        showFirstApplicableBannerFrom(
                                Promos.Banner(R.string.pv1_rolling_promo_first_banner_key).
                                        withDayOfSale(1).
                                        withText(R.string.pv1_rolling_promo_set_5_first_banner_text)
                                ,
                                Promos.Banner(R.string.pv1_rolling_promo_second_banner_key).
                                        withDayOfSale(2).
                                        withText(R.string.pv1_rolling_promo_set_5_second_banner_text)
                                ,
                                Promos.Banner(R.string.pv1_rolling_promo_third_banner_key).
                                        withDayOfSale(3).
                                        withText(R.string.pv1_rolling_promo_set_5_third_banner_text)
                        );
    }
}
