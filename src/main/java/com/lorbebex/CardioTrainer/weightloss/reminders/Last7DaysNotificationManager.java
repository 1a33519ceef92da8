/*
 * Builds and posts a single ongoing notification that summarizes the last seven days of exercise,
 * and removes it on request. The static showOrUpdateNotification is the entry point: it checks the
 * enabled setting, then builds a notification from one SevenDaySummaryCalculator summary. That one
 * summary supplies the ticker text with distance, a calorie icon looked up by resource name, and
 * an expanded view. The expanded view comes from a ScheduleStatusController and holds a calorie
 * zone icon and a coloured calorie count. Posting and cancelling share one fixed ID, so each
 * update replaces the earlier notification instead of adding another.
 */
package com.lorbebex.CardioTrainer.weightloss.reminders;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solveren.android.exerciselogging.exercise.SevenDaySummaryCalculator;
import com.solveren.android.exerciselogging.exercise.SevenDaySummaryCalculator.LastSevenDaysSummary;
import com.solveren.android.exerciselogging.scheduler.ScheduleStatusController;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.utils.CalorieZones;
import com.solveren.android.exerciselogging.utils.CalorieZones.CalorieZone;
import com.lorbebex.common.android.unitutils.UnitResources;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.unitConversion.DistanceConversionUtils;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.resources.R;

public class Last7DaysNotificationManager {

    /**
     * A string resource ID serves as the notification ID. Both notify and cancel use it, so there
     * is only ever one ongoing summary.
     */
    private static final int ONGOING_NOTIFICATION_ID = R.string.ongoing_notification_text;

    private final UserSettings userSettings;
    private Context appContext = null;
    private CalorieZones calorieZones;

    /**
     * The six drawables are passed in zone order, from black to gold, and getZoneFromCalorieCount
     * picks among them.
     */
    public Last7DaysNotificationManager(Context appContext) {
        this.appContext = appContext;
        this.userSettings = new UserSettings(appContext);

        calorieZones = new CalorieZones(
                R.drawable.calorie_zone_black,
                R.drawable.calorie_zone_green,
                R.drawable.calorie_zone_blue,
                R.drawable.calorie_zone_bronze,
                R.drawable.calorie_zone_silver,
                R.drawable.calorie_zone_gold);
    }

    /**
     * appContext is still null here, so UserSettings gets a null context and calorieZones is never
     * assigned.
     */
    protected Last7DaysNotificationManager() {
        this.userSettings = new UserSettings(appContext);
    }

    /**
     * The preference defaults to false, so nothing is posted until the user turns the summary on.
     */
    public static void showOrUpdateNotification(Context appContext) {
        Last7DaysNotificationSettings settings = new Last7DaysNotificationSettings(appContext);
        if (settings.getIs7DaySummaryEnabled()) {
            new Last7DaysNotificationManager(appContext).showOrUpdateOngoingNotification();
        }
    }

    private void showOrUpdateOngoingNotification() {
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = createOngoingNotificationWithScheduleStatusView();
        notificationManager.notify(ONGOING_NOTIFICATION_ID, notification);

    }

    /**
     * Cancels by the shared ID without checking the enabled setting, so it works even after the
     * summary was turned off.
     */
    public static void cancelOngoingNotification(Context appContext) {
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ONGOING_NOTIFICATION_ID);
    }

    /**
     * The summary is computed once and passed to the text, the icon and the expanded view, so all
     * three show the same figures.
     */
    private Notification createOngoingNotificationWithScheduleStatusView() {
        LastSevenDaysSummary summary = SevenDaySummaryCalculator.getSevenDaySummary(appContext);
        String ongoingText = getNotificationText(summary);

        ScheduleStatusController notificationController = ScheduleStatusController.createRemote(appContext);
        Notification notification = new Notification(getCalorieIcon(summary.calories), ongoingText, System.currentTimeMillis());
        // FLAG_ONGOING_EVENT keeps the notification in place until cancelOngoingNotification
        // removes it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        Intent notificationIntent = NoomLauncher.getIntentToLaunchNoom(appContext);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // With request code 0 and FLAG_UPDATE_CURRENT, every rebuild reuses the same PendingIntent
        // and refreshes it rather than creating a new one.
        int nextRequestCode = 0;
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, nextRequestCode, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;

        setExpandedContentView(summary, ongoingText, notificationController, notification);

        notificationController.updateDisplay();
        return notification;
    }

    private void setExpandedContentView(LastSevenDaysSummary summary, String ongoingText, ScheduleStatusController notificationController, Notification notification) {
        // The zone is picked from the raw calorie count, while the text below shows the floored
        // count.
        CalorieZone currentZone = calorieZones.getZoneFromCalorieCount(summary.calories);

        notification.contentView = notificationController.getRemoteViews();
        notification.contentView.setTextViewText(R.id.schedule_expanded_notification_title, ongoingText);
        notification.contentView.setImageViewResource(R.id.schedule_expanded_notification_icon,
                currentZone.getDrawableResId());
        notification.contentView.setTextViewText(R.id.schedule_expanded_notification_calories,
                CalorieZones.floorCaloriesBasedOnRange(summary.calories) + " " + appContext.getString(R.string.calorie_short_unit));
        notification.contentView.setTextColor(R.id.schedule_expanded_notification_calories,
                currentZone.getTextColor());
    }

    /**
     * Produces the base string followed by the distance in parentheses, converted to miles or
     * kilometres by the user's imperial-units setting.
     */
    private String getNotificationText(LastSevenDaysSummary summary) {
        String distanceText = UnitResources.getDistanceWithAbbreviatedUnitString(appContext, DistanceConversionUtils.convertToMiOrKmUnit(summary.distance, userSettings.isDisplayingImperialUnits()));
        String baseNotificationText = appContext.getString(R.string.ongoing_notification_text);
        return baseNotificationText + " (" + distanceText + ")";
    }

    /**
     * Floors the calories to their range and caps the result at 5000, then looks up a drawable
     * named "cal_" plus that number. A floored value above 5000 becomes "cal_5000". getIdentifier
     * returns 0 when no drawable has that name, and the assert flags that case.
     */
    private int getCalorieIcon(int calories) {
        int approximateCalories = CalorieZones.floorCaloriesBasedOnRange(calories);
        String resourceString = "cal_" + String.valueOf(Math.min(5000, approximateCalories));
        int resourceId = appContext.getResources().getIdentifier(resourceString, "drawable", appContext.getPackageName());
        DebugUtils.assertTrue(resourceId != 0);
        return resourceId;
    }
}
