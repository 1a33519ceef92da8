/*
 * Robolectric tests check which promo applies to the user and which promo elements each date
 * trigger allows. The on helper takes the user's real trigger context and keeps its experiment
 * data, install date, shown promos and latest sale. It changes only the current date, set to the
 * start of a fixed day. Single triggers are built with the Promos builders and asked shouldTrigger
 * directly. A full Promo is wrapped in a CurrentPromo for several days to see which offer
 * explanation, slide-down and notification it picks.
 */
package com.solveren.wlc.promo;

import static com.solveren.wlc.promo.Promos.Notification;
import static com.solveren.wlc.promo.Promos.OfferExplanation;
import static com.solveren.wlc.promo.Promos.Promo;
import static com.solveren.wlc.promo.Promos.RollingPromotionTrigger;
import static com.solveren.wlc.promo.Promos.Slidedown;
import static com.solveren.wlc.promo.Promos.SpotPromotion;
import static com.solveren.wlc.promo.Promos.Subscription;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorbebex.resources.R;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.wlc.promo.model.Promo;
import com.solveren.wlc.promo.triggers.Trigger;
import com.solveren.wlc.promo.triggers.TriggerContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Promos: which promo applies to the user, and which of its elements each trigger shows on a given day. */
@RunWith(RobolectricTestRunner.class)
public class PromosTest {

    /**
     * JUnit creates a new test instance per test method, so this initializer reads the Robolectric
     * application afresh for each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The user's own trigger context, moved to the given day. */
    private TriggerContext on(String day) {
        // The real context supplies every field except the date. getBeginningOfDay sets the date
        // to the start of the day, so triggers compare whole days.
        TriggerContext today = PromoUtils.getTriggerContext(context);
        return new TriggerContext(context, today.experimentData,
                DateUtils.getBeginningOfDay(SqlDateUtils.getCalendarFromLocalDateString(day)),
                today.installationDate, today.shownPromos, today.latestSale);
    }

    @Test
    public void aNewUserTodayGetsAPromoButNotTheEndedNovember2014Sale() {
        // The current promo is picked for the real context as of today.
        CurrentPromo current = Promos.CURRENT_PROMOS.getCurrentPromo(context);

        assertNotNull(current);
        // The promo is compared by its resolved display name, so any promo other than the ended
        // November 2014 sale passes.
        assertNotEquals(context.getString(R.string.monthly_promo_name_november_2014), PromoUtils.getPromoName(context, current));
    }

    @Test
    public void spotSaleRunsOnlyInsideItsDates() {
        Trigger sale = SpotPromotion().withStartDate("2014-11-24").withEndDate("2014-11-28").build();

        // The window is inclusive at both ends: 2014-11-23 is one day early and fails, 2014-11-26
        // and the end date 2014-11-28 pass, and 2014-11-29 fails.
        assertFalse(sale.shouldTrigger(on("2014-11-23")));
        assertTrue(sale.shouldTrigger(on("2014-11-26")));
        assertTrue(sale.shouldTrigger(on("2014-11-28")));
        assertFalse(sale.shouldTrigger(on("2014-11-29")));
    }

    @Test
    public void rollingPromoCountsDaysSinceInstallAcrossALeapYear() {
        // No date range is set, so the only condition is the number of days since the install
        // date.
        Trigger rolling = RollingPromotionTrigger().withMinimumDaysSinceInstall(732).build();
        TriggerContext today = PromoUtils.getTriggerContext(context);
        Calendar installed = SqlDateUtils.getCalendarFromLocalDateString("2015-06-01");

        // 2016 has 366 days, so 2017-06-01 is day 732 since installing on 2015-06-01.
        assertFalse(rolling.shouldTrigger(new TriggerContext(context, today.experimentData,
                SqlDateUtils.getCalendarFromLocalDateString("2017-05-31"), installed, today.shownPromos, null)));
        // The day before, 2017-05-31, is day 731 and does not trigger, so 732 is a minimum that is
        // met on exactly that date. Here the dates are not moved to the start of the day, and no
        // latest sale is passed.
        assertTrue(rolling.shouldTrigger(new TriggerContext(context, today.experimentData,
                SqlDateUtils.getCalendarFromLocalDateString("2017-06-01"), installed, today.shownPromos, null)));
    }

    @Test
    public void elementsShowByTheirDateTriggersFirstApplicableWins() {
        // Within each showFirstApplicable list, the first element whose own date trigger passes is
        // used, in the order listed. The offer explanation listed first starts on 2014-11-28, so
        // on the 24th and 26th only the second one applies. On the 28th both apply and the first
        // wins. Notifications have single days to show, and the slide-down has no date condition.
        Promo promo = Promo()
                .spotPromotion(SpotPromotion().withStartDate("2014-11-24").withEndDate("2014-11-28"))
                .withName(R.string.monthly_promo_name_november_2014)
                .withPrices(Subscription(R.string.monthly_promo_prices_monthly_product_id)
                        .withName(R.string.monthly_promo_prices_monthly_name)
                        .withPriceString(R.string.monthly_promo_prices_monthly_price)
                        .withStrikeThroughPriceString(R.string.monthly_promo_prices_monthly_strike_price))
                .showFirstApplicableOfferExplanationFrom(
                        OfferExplanation(R.string.monthly_promo_first_interstitial_key).withStartDate("2014-11-28")
                                .withLayout(R.layout.monthly_promo_fullscreen).withDiscountPercent(50)
                                .withSubtitle(R.string.monthly_promo_second_interstitial_subtitle)
                                .withDescription(R.string.monthly_promo_second_interstitial_description)
                                .withGoProButton(R.string.monthly_promo_second_interstitial_button),
                        OfferExplanation(R.string.monthly_promo_second_interstitial_key).withStartDate("2014-11-24")
                                .withLayout(R.layout.monthly_promo_fullscreen).withDiscountPercent(50)
                                .withSubtitle(R.string.monthly_promo_first_interstitial_subtitle)
                                .withDescription(R.string.monthly_promo_first_interstitial_description)
                                .withGoProButton(R.string.monthly_promo_first_interstitial_button))
                .showFirstApplicableSlideDownFrom(
                        Slidedown(R.string.monthly_promo_slidedown_key).alwaysShown()
                                .withLayout(R.layout.monthly_promo_slidedown)
                                .withText(R.string.monthly_promo_slidedown_text)
                                .withButtonText(R.string.monthly_promo_slidedown_button_text))
                .showFirstApplicableNotificationFrom(
                        Notification(R.string.monthly_promo_first_notification_key).withDateToShow("2014-11-24")
                                .withTitle(R.string.monthly_promo_first_notification_title)
                                .withText(R.string.monthly_promo_first_notification_text),
                        Notification(R.string.monthly_promo_second_notification_key).withDateToShow("2014-11-28")
                                .withTitle(R.string.monthly_promo_first_notification_title)
                                .withText(R.string.monthly_promo_first_notification_text))
                .build();

        CurrentPromo before = new CurrentPromo(promo, on("2014-11-23"));
        // The day before the sale has no applicable offer explanation or notification, but the
        // always-shown slide-down is still returned.
        assertNull(before.getCurrentOfferExplanation());
        assertNull(before.getCurrentNotification());
        assertNotNull(before.getCurrentSlideDown());

        CurrentPromo firstDay = new CurrentPromo(promo, on("2014-11-24"));
        // On 2014-11-24 only the element listed second has started, so its key is returned.
        assertEquals(R.string.monthly_promo_second_interstitial_key, firstDay.getCurrentOfferExplanation().keyResId);
        assertEquals(R.string.monthly_promo_first_notification_key, firstDay.getCurrentNotification().keyResId);

        CurrentPromo middle = new CurrentPromo(promo, on("2014-11-26"));
        assertEquals(R.string.monthly_promo_second_interstitial_key, middle.getCurrentOfferExplanation().keyResId);
        // The 26th matches neither notification's day to show, so there is no notification, while
        // the offer explanation from the 24th still applies.
        assertNull(middle.getCurrentNotification());

        CurrentPromo lastDay = new CurrentPromo(promo, on("2014-11-28"));
        // On the 28th both offer explanations have started, and the one listed first takes over.
        // The notification for the 28th is shown instead of the one for the 24th.
        assertEquals(R.string.monthly_promo_first_interstitial_key, lastDay.getCurrentOfferExplanation().keyResId);
        assertEquals(R.string.monthly_promo_second_notification_key, lastDay.getCurrentNotification().keyResId);
    }
}
