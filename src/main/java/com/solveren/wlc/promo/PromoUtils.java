/*
 * Static helpers for the promo code: assembling a TriggerContext from settings, experiment data,
 * the current day and the shown-promo history, logging promo events tagged with the promo's
 * resolved name, and building lists of promo elements from their builders.
 */
package com.solveren.wlc.promo;

import android.content.Context;

import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.DateRange;
import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.promo.model.BasePromoElement;
import com.solveren.wlc.promo.tracking.ShownPromo;
import com.solveren.wlc.promo.tracking.ShownPromos;
import com.solveren.wlc.promo.tracking.ShownPromosHelper;
import com.solveren.wlc.promo.triggers.TriggerContext;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.noom.experiments.ExperimentDataHelper;
import com.lorbebex.noomserver.shared.ExperimentData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PromoUtils {

    public static TriggerContext getTriggerContext(Context context) {
        SettingsTable settings = SettingsTable.getInstance(context);

        ExperimentDataHelper experimentDataHelper = new ExperimentDataHelper(context);
        ExperimentData experimentData = experimentDataHelper.getExperimentData();

        // Truncated to the beginning of the day; the same value is passed as the second argument
        // when reading the first-training-day setting.
        Calendar currentDate = DateUtils.getBeginningOfDay(Calendar.getInstance());
        Calendar installationDate = settings.getCalendarSetting(Setting.SettingName.FIRST_DAY_OF_TRAINING, currentDate);

        ShownPromos shownPromos = ShownPromosHelper.load(context);
        ShownPromo latestPromo = shownPromos.getLatestPromo();
        // Null whenever getLatestPromo returns null; otherwise the sale dates of that promo.
        DateRange latestPromoDateRange = latestPromo == null ? null : latestPromo.getSaleDates();

        return new TriggerContext(context, experimentData, currentDate, installationDate, shownPromos, latestPromoDateRange);
    }

    public static void logPromoEvent(Context context, CurrentPromo promo, String eventName) {
        CoachBaseApi.eventTracker(eventName).
                withInfoComponent("promo", getPromoName(context, promo)).
                send();
    }

    /**
     * Sends the same promo component as logPromoEvent, plus a key component holding the string
     * that the element's keyResId resolves to.
     */
    public static void logPromoElementEvent(Context context, CurrentPromo promo, BasePromoElement promoElement, String eventName) {
        CoachBaseApi.eventTracker(eventName).
                withInfoComponent("promo", getPromoName(context, promo)).
                withInfoComponent("key", context.getString(promoElement.keyResId)).
                send();
    }

    /**
     * Resolves the promo's nameResId through the context's string resources; both log methods use
     * this for their promo component.
     */
    public static String getPromoName(Context context, CurrentPromo promo) {
        int promoNameResId = promo.promo.nameResId;
        return context.getString(promoNameResId);
    }

    /**
     * Builds each builder in argument order into a list sized to the argument count; passing no
     * builders yields an empty list.
     */
    public static <TElementType extends BasePromoElement, TBuilderType extends AbstractPromoElementBuilder<TElementType, TBuilderType>> List<TElementType> buildAll(TBuilderType... builders) {
        List<TElementType> list = new ArrayList<TElementType>(builders.length);
        for (TBuilderType builder : builders) {
            list.add(builder.build());
        }
        return list;
    }
}
