/*
 * Posts a daily special-offer notification from an alarm. Each time the alarm fires, onReceive
 * first books the alarm for the next day. It then posts the current promo's notification only if
 * that notification has not been seen yet, and records it as seen and logged. Posting and
 * hideNotification use the same notification ID, so hideNotification removes what
 * showOfferNotification posted.
 */
package com.lorbebex.noom.trainer.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.solveren.wlc.promo.CurrentPromo;
import com.solveren.wlc.promo.PromoUtils;
import com.solveren.wlc.promo.Promos;
import com.solveren.wlc.promo.model.Notification;
import com.solveren.wlc.promo.tracking.ShownPromosHelper;
import com.lorbebex.common.android.utils.NotificationHelper;
import com.lorbebex.common.android.utils.SystemAlarmScheduler;
import com.lorbebex.noom.communication.NoomPingingUtils;
import com.lorbebex.noom.pro.PromoActivity;
import com.lorbebex.resources.R;

import java.util.Calendar;

public class OfferNotificationManager extends BroadcastReceiver
{
    /**
     * Target time of 10:10, with MAX_RANDOM_OFFSET_IN_SECONDS (1800 s, thirty minutes) passed to
     * getFutureAlarmTime as the random spread.
     */
    private static final int CHECK_HOUR = 10;
    private static final int CHECK_MINUTE = 10;

    private static final int MAX_RANDOM_OFFSET_IN_SECONDS = 1800;

    /**
     * Alarm action given to the scheduler. onReceive does not check the action of the intent it
     * receives.
     */
    private static final String OFFER_REMINDER_INTENT_ACTION = "com.lorbebex.noom.trainer.notification.SPECIAL_OFFER_REMINDER";

    /**
     * A string resource ID is reused as the notification ID so that posting and cancelling refer
     * to the same notification.
     */
    private static final int OFFER_NOTIFICATION_ID = R.string.noom_trainer_notification_offer_title;



    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The reschedule runs before any promo check, so the daily chain continues even on days
        // when nothing is posted.
        scheduleOfferNotificationForNextDay(context);

        CurrentPromo promo = Promos.CURRENT_PROMOS.getCurrentPromo(context);
        Notification notification = promo.getCurrentNotification();

        if(notification != null)
        {
            // Each promo notification is posted at most once, because it is marked seen right
            // after posting.
            boolean shouldShow = !ShownPromosHelper.hasSeenPromoElement(context, promo, notification);

            if(shouldShow)
            {
                Intent noomOfferIntent = new Intent(context, PromoActivity.class);
                // The PromoActivity intent carries FROM_NOTIFICATION=true, and
                // showOfferNotificationWithNotificationId adds medium=notification.
                noomOfferIntent.putExtra("FROM_NOTIFICATION", true);
                showOfferNotification(context, notification, noomOfferIntent, R.drawable.pro_icon_offer_notification);

                PromoUtils.logPromoElementEvent(context, promo, notification, "notification_shown");
                ShownPromosHelper.setHasSeenPromoElement(context, promo, notification);
            }
        }
    }

    private void showOfferNotification(Context context, Notification notification, Intent intent, int iconResId)
    {
        showOfferNotificationWithNotificationId(context, notification, intent, iconResId, OFFER_NOTIFICATION_ID);
    }

    private void showOfferNotificationWithNotificationId(Context context, Notification notification, Intent intent, int iconResId, int notificationId)
    {

        intent.putExtra("medium", "notification");
        NotificationHelper notificationHelper = new NotificationHelper(context, notificationId);
        String title = context.getString(notification.titleResId);
        String text = context.getString(notification.textResId);
        notificationHelper.showNotification(title, text, intent, iconResId);

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 ms after posting.
        v.vibrate(200);
    }

    public static void scheduleOfferNotificationForNextDay(Context context)
    {
        Calendar nextOfferNotification = NoomPingingUtils.getFutureAlarmTime(CHECK_HOUR, CHECK_MINUTE, MAX_RANDOM_OFFSET_IN_SECONDS);
        SystemAlarmScheduler alarmScheduler = new SystemAlarmScheduler(context, OFFER_REMINDER_INTENT_ACTION, false);
        // A repeat value of 0 is passed here, unlike the day length TaskNotifier passes. Each
        // following day is booked by onReceive when the alarm fires.
        alarmScheduler.scheduleAlarm(nextOfferNotification.getTimeInMillis(), 0);
    }

    public static void hideNotification(Context context)
    {
        NotificationHelper notificationHelper = new NotificationHelper(context, OFFER_NOTIFICATION_ID);
        notificationHelper.cancelNotification();
    }

}
