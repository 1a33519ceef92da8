package com.lorbebex.noom.trainer.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.solveren.android.foodlogging.AddItemsToMealActivity;
import com.solveren.android.foodlogging.FoodEntriesTable;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.notification.NotificationInfo;
import com.solveren.wlc.notification.NotificationInfoBuilder;
import com.solveren.wlc.notification.NotificationUtils;
import com.lorbebex.calorific.SettingsTableHelper;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.calorific.settings.CalorificSettings;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.SystemAlarmScheduler;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noomserver.shared.LoggingPriority;
import com.lorbebex.resources.R;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.Set;

/**
 * Each meal-time alarm shows the reminder for the current slot and then arms the alarm for the
 * next slot, so every delivery keeps the chain of reminders going.
 */
public class MealReminderManager extends BroadcastReceiver {

    private static final String REMINDER_INTENT_ACTION = "com.lorbebex.noom.trainer.notification.MEAL_TIME_REMINDER";

    /**
     * A broadcast receiver is a component which is not alive all the time, it is kept alive just while the "onReceive" method
     * is running.
     *
     * When we start receiving a broadcast we can make sure we have a meal time notification shown, and after showing it schedule when
     * our next meal time is going to be
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try
        {
            maybeShowNotification(context);
            maybeScheduleNextReminder(context);
        }
        catch (Throwable t)
        {
            DebugUtils.debugLog("MealReminderManager", t.getMessage() + " " + Log.getStackTraceString(t));
            DebugUtils.assertError();
        }
    }

    /*
     * Tells whether the meal reminder prompt can be shown to the user.
     * For it to be true:
     *    - it should be time to prompt,
     *    - and the user log data needs to classify the user as one that would benefit from this reminder
     */
    public static boolean shouldPromptToSetMealReminders(Context context) {
        boolean isTimeToPrompt;
        boolean doesUserNeedReminders;
        NotificationSettings notificationSettings = new NotificationSettings(context);

        Calendar nextPromptTime = notificationSettings.getNextMealReminderPromptTime();

        // A null prompt time means the prompt was never deferred, so it is due at once. Otherwise
        // it is due once the stored day is no longer after today.
        isTimeToPrompt = (nextPromptTime == null || !DateUtils.isDateAfterToday(nextPromptTime));

        if(!isTimeToPrompt) {
            return false;
        } else {
            Set<TimeSlot> mealsToLog = SettingsTableHelper.getMealsToLog(context);
            EnumSet<TimeSlot> mainMeals = EnumSet.of(TimeSlot.BREAKFAST, TimeSlot.LUNCH, TimeSlot.DINNER);
            boolean hasAllMainMealRemindersEnabled = mealsToLog.containsAll(mainMeals);

            // The user has no need for the prompt when reminders are already enabled and either all the main meals
            // are covered or the recent logging check fails
            boolean hasAlreadyEnabledReminders = notificationSettings.isMealNotificationEnabled()
                    && (hasAllMainMealRemindersEnabled || !hasNotLoggedInTheLastThreeDays(context));

            // Only users that have logged at least 3 main meals since the start of training are prompted
            doesUserNeedReminders = !hasAlreadyEnabledReminders && hasLoggedThreeMealsOrMore(context);

            return doesUserNeedReminders;
        }
    }

    /**
     * Defers the prompt. Called on the 10th, it stores the 13th at the current time, and
     * shouldPromptToSetMealReminders stays false while that day is after today.
     */
    public static void ensureToPromptUserLaterAgain(Context context) {
        // Use a threshold of 3 days into the future
        Calendar nextPromptTime = Calendar.getInstance();
        DateUtils.addDaysToDate(nextPromptTime, 3);

        // Store in the NotificationSettings
        NotificationSettings notificationSettings = new NotificationSettings(context);
        notificationSettings.setNextMealReminderPromptTime(nextPromptTime);
    }

    /**
     * Compares the day of the latest food entry with the time four days before now.
     */
    private static boolean hasNotLoggedInTheLastThreeDays(Context context) {
        FoodEntriesTable foodEntriesTable = new FoodEntriesTable(context);
        Calendar lastDayFoodWasLogged = foodEntriesTable.getLatestFoodEntryDay();

        Calendar dateToCompare = Calendar.getInstance();
        DateUtils.addDaysToDate(dateToCompare, -4);

        return DateUtils.isTimestampAfterTimestamp(lastDayFoodWasLogged, dateToCompare);
    }

    private static boolean hasLoggedThreeMealsOrMore(Context context) {
        // The count must exceed 2, so at least 3 main meals are needed: 2 meals gives false, 3
        // gives true.
        final int THRESHOLD_MEALS_COUNT = 2;

        // Count the main meals since the first day of training
        NoomTrainerSettings noomTrainerSettings = new NoomTrainerSettings(context);
        long firstDayOfTraining = noomTrainerSettings.getFirstDayOfTraining();

        FoodEntriesTable foodEntriesTable = new FoodEntriesTable(context);
        int mealCount = foodEntriesTable.getMainMealCountSince(DateUtils.getCalendarFromTimeInMillis(firstDayOfTraining));
        return mealCount > THRESHOLD_MEALS_COUNT;
    }

    private static boolean shouldShowMealNotification(Context context) {
        NotificationSettings notificationSettings = new NotificationSettings(context);
        return notificationSettings.isMealNotificationEnabled();
    }

    private void maybeShowNotification(Context context) {
        if (!shouldShowMealNotification(context)) {
            return;
        }

        Calendar now = Calendar.getInstance();
        int currentHour = now.get(Calendar.HOUR_OF_DAY);
        int wakeupHour = new CalorificSettings(context).getWakeupHour();
        // The slot depends on the user's wakeup hour, so the same clock hour can map to different
        // meals for different users.
        TimeSlot currentMeal = TimeSlot.getCurrentTimeSlot(currentHour, wakeupHour);

        boolean shouldShowCurrentMeal = SettingsTableHelper.getMealsToLog(context).contains(currentMeal);

        // Notifies only for slots the user chose to log, and only while that meal is still
        // unlogged for today.
        if(shouldShowCurrentMeal && !new FoodEntriesTable(context).getFoodDay(now).hasMealBeenLogged(currentMeal)) {
            Resources resources = context.getResources();

            String[] titlePerTimeSlot = resources.getStringArray(R.array.meal_time_notification_title);
            // The title array is indexed by TimeSlot ordinal, so its entries must follow the
            // enum's declaration order.
            String title = titlePerTimeSlot[currentMeal.ordinal()];
            String message = resources.getString(R.string.meal_time_notification_msg);

            Intent addItemsToMealIntent = new Intent(context, AddItemsToMealActivity.class);
            // The slot is passed as its ordinal, so the receiving activity must read it back as an
            // ordinal of the same enum.
            addItemsToMealIntent.putExtra("EXTRA_TIME_SLOT", currentMeal.ordinal());
            NotificationSettingsHelper.addForwardingExtras(addItemsToMealIntent, NotificationSettingsHelper.NotificationType.MEAL);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

            // The launcher intent sits under the meal screen, so Back from adding items lands in
            // the app instead of leaving it.
            stackBuilder.addNextIntent(NoomLauncher.getIntentToLaunchNoom(context));
            stackBuilder.addNextIntent(addItemsToMealIntent);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so a later notification carries the new slot.
            PendingIntent addItemsToMealPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.meal_notification_icon_large);

            NotificationInfo notificationInfo = new NotificationInfoBuilder()
                .id(R.string.noom__meal_notification_id)
                .title(title)
                .body(message)
                .iconBitmap(largeIcon)
                .intent(addItemsToMealPendingIntent)
                .autoCancel(true)
                .createNotificationInfo();
            NotificationUtils.showNotification(context, notificationInfo);

            CoachBaseApi.eventTracker("notification_shown", NotificationSettingsHelper.NotificationType.MEAL.toString())
                    .withPriority(LoggingPriority.FIVE_PERCENT)
                    .sendDelayed();
        }
    }

    /**
     * Reminder receivers are something that happens only once. We need to register one
     * through AlarmManager to end up receiving a broadcast at the next meal time.
     */
    public static void maybeScheduleNextReminder(Context appContext) {
        // When meal notifications are off, no alarm is set and the chain of reminders stops here.
        if (!shouldShowMealNotification(appContext)) {
            return;
        }

        Calendar nextTimeToEat = getNextTimeToEat(appContext);

        SystemAlarmScheduler alarmScheduler = new SystemAlarmScheduler(
                appContext,
                REMINDER_INTENT_ACTION,
                false);
        alarmScheduler.scheduleAlarm(nextTimeToEat.getTimeInMillis(), 0L);
    }

    private static Calendar getNextTimeToEat(Context appContext){
        CalorificSettings calorificSettings = new CalorificSettings(appContext);
        int wakeupHour = calorificSettings.getWakeupHour();
        Calendar now = Calendar.getInstance();
        int currentHour = now.get(Calendar.HOUR_OF_DAY);
        int eveningSnackHour = TimeSlot.EVENING_SNACK.getHourOfDay(wakeupHour);

        TimeSlot nextMeal;

        // Starts at midnight, so the result falls exactly on the slot's hour with zero minutes and
        // seconds.
        Calendar nextTimeToEat = DateUtils.getBeginningOfDay(now);

        // From the evening snack hour onward no slot remains today, so the next one is breakfast
        // on the following day.
        if(currentHour >= eveningSnackHour) {
            // Next meal will be at breakfast tomorrow
            nextMeal = TimeSlot.BREAKFAST;

            // Make sure we are pointing to tomorrow
            DateUtils.addDaysToDate(nextTimeToEat, 1);
        } else {
            nextMeal = TimeSlot.getNextTimeSlot(currentHour, wakeupHour);
        }

        nextTimeToEat.set(Calendar.HOUR_OF_DAY, nextMeal.getHourOfDay(wakeupHour));

        return nextTimeToEat;
    }

}
