/*
 * Decides, when called from an activity, whether to open the special-offer explanation screen. It
 * always cancels the posted offer notification first. It opens PromoActivity only when all of
 * these hold: it is not the first training day, the current promo has an offer explanation, the
 * user is not paid, and that explanation has not been seen. It does not mark the explanation as
 * seen.
 */
package com.lorbebex.noom.trainer.notification;

import android.app.Activity;
import android.content.Intent;

import com.solveren.wlc.promo.CurrentPromo;
import com.solveren.wlc.promo.Promos;
import com.solveren.wlc.promo.model.OfferExplanation;
import com.solveren.wlc.promo.tracking.ShownPromosHelper;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.noom.pro.PromoActivity;
import com.lorbebex.noom.trainer.NoomTrainerSettings;

import java.util.Calendar;

public class SpecialOffersDialogController
{
    private Activity activity;
    private NoomTrainerSettings trainerSettings;

    public SpecialOffersDialogController(Activity activity)
    {
        this.activity = activity;
        this.trainerSettings = new NoomTrainerSettings(activity);
    }

    public void showOfferExplanationActivity()
    {
        Intent offerExplanationIntent = NoomLauncher.getIntentToLaunchActivity(activity, PromoActivity.class, true);
        activity.startActivity(offerExplanationIntent);
    }

    public void maybeShowSpecialOfferExplanation()
    {
        // Runs before any check, so the offer notification is cleared even when no explanation is
        // shown.
        OfferNotificationManager.hideNotification(activity);

        // Compared against the current time, so the result can change across midnight.
        boolean isFirstDayOfTraining = trainerSettings.isFirstDayOfTraining(Calendar.getInstance());
        if (!isFirstDayOfTraining)
        {
            CurrentPromo promo = Promos.CURRENT_PROMOS.getCurrentPromo(activity);
            OfferExplanation offerExplanation = promo.getCurrentOfferExplanation();

            // A null explanation means the current promo has nothing to explain.
            if(offerExplanation != null && !NoomIntegrationUtils.isPaidUser(activity))
            {

                boolean shouldShow = !ShownPromosHelper.hasSeenPromoElement(activity, promo, offerExplanation);
                if(shouldShow){
                    showOfferExplanationActivity();
                }
            }
        }
    }

}
