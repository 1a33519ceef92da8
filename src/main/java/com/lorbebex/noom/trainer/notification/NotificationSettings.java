/*
 * Reads and writes notification preferences as typed entries in the shared SettingsTable: meal,
 * task and new-content enable flags, the task notification time and the next meal reminder prompt
 * time. Each getter passes a fallback that the table returns when the entry was never saved.
 * initializeFromLocalSettings copies older values from preference files into the table, and until
 * it has done so the getters return those fallbacks.
 */
package com.lorbebex.noom.trainer.notification;

import android.content.Context;

import com.solveren.common.utils.SqlDateUtils;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.common.android.utils.PreferenceFileHelper;
import com.lorbebex.noom.trainer.NoomTrainerSettings;

import java.util.Calendar;

public class NotificationSettings {

    /**
     * Used only to open the older preference files during migration.
     */
    private final Context context;
    /**
     * Every read and write goes through this table instance.
     */
    private SettingsTable settingsTable;

    /**
     * Fallbacks used when the table has no entry: meal and task notifications are off, and
     * new-content notifications are on.
     */
    private static final boolean MEAL_NOFICATION_ENABLED_DEFAULT = false;
    private static final boolean TASK_NOFICATION_ENABLED_DEFAULT = false;
    private static final boolean NEW_CONTENT_NOFICATION_ENABLED_DEFAULT = true;

    public NotificationSettings(Context context) {
        this.context = context;
        settingsTable = SettingsTable.getInstance(context);
    }

    /**
     * Copies a setting only when the table has no entry for it, so values already in the table are
     * never overwritten. Once a value has been copied, calling this again changes nothing.
     */
    public void initializeFromLocalSettings() {
        if (settingsTable.getSetting(Setting.SettingName.MEAL_NOTIFICATION_ENABLED) == null) {
            // The meal flag comes from a file named "CalorificSettings", while the other three
            // settings come from the trainer settings file.
            PreferenceFileHelper mealNotificationsPreferenceHelper = new PreferenceFileHelper(context, "CalorificSettings");
            // Without the hasKey check, getBoolean's false default would be written for a
            // preference that was never set, turning "unset" into an explicit value in the table.
            if(mealNotificationsPreferenceHelper.hasKey("key_calorific_enable_reminders")) {
                boolean reminders = mealNotificationsPreferenceHelper.getBoolean("key_calorific_enable_reminders", false);
                setMealNotificationEnabled(reminders);
            }
        }

        if (settingsTable.getSetting(Setting.SettingName.TASK_NOTIFICATION_ENABLED) == null) {
            PreferenceFileHelper taskNotificationsPreferenceHelper = NoomTrainerSettings.getPreferenceFileHelper(context);
            if(taskNotificationsPreferenceHelper.hasKey("TASK_NOTIFICATION_KEY")) {
                boolean reminders = taskNotificationsPreferenceHelper.getBoolean("TASK_NOTIFICATION_KEY", false);
                setTaskNotificationEnabled(reminders);
            }
        }

        if (settingsTable.getSetting(Setting.SettingName.TASK_NOTIFICATION_TIME) == null) {
            PreferenceFileHelper taskNotificationsPreferenceHelper = NoomTrainerSettings.getPreferenceFileHelper(context);
            // The time is stored as a local date-time string. A null string means none was saved,
            // and nothing is written to the table.
            String nextTimeCheckStr = taskNotificationsPreferenceHelper.getString("KEY_TASK_NOTIFICATION_TIME", null);
            if(nextTimeCheckStr != null) {
                Calendar nextTimeCheck = SqlDateUtils.getCalendarFromLocalDateTimeString(nextTimeCheckStr);
                setTaskNotificationTime(nextTimeCheck);
            }
        }

        if (settingsTable.getSetting(Setting.SettingName.NEW_CONTENT_NOTIFICATION_ENABLED) == null) {
            PreferenceFileHelper newContentNotificationsPreferenceHelper = NoomTrainerSettings.getPreferenceFileHelper(context);
            if(newContentNotificationsPreferenceHelper.hasKey("NEW_CONTENT_NOTIFICATION_KEY")) {
                boolean reminders = newContentNotificationsPreferenceHelper.getBoolean("NEW_CONTENT_NOTIFICATION_KEY", NEW_CONTENT_NOFICATION_ENABLED_DEFAULT);
                setNewContentNotificationEnabled(reminders);
            }
        }
    }

    public boolean isMealNotificationEnabled() {
        return isMealNotificationEnabledWithDefaultValue(MEAL_NOFICATION_ENABLED_DEFAULT);
    }

    /**
     * Lets the caller choose the result for a flag that was never saved; isMealNotificationEnabled
     * passes false.
     */
    public boolean isMealNotificationEnabledWithDefaultValue(boolean notificationDefaultValue) {
        return settingsTable.getBooleanSetting(Setting.SettingName.MEAL_NOTIFICATION_ENABLED, notificationDefaultValue);
    }

    public void setMealNotificationEnabled(boolean enabled) {
        settingsTable.saveSettingsValue(Setting.SettingName.MEAL_NOTIFICATION_ENABLED, enabled);
    }

    /**
     * Returns the NextMealReminderPromptTime Calendar stored in the settings or null. If null is returned,
     * it means that the prompt to enable the feature has not been shown to the user yet.
     */
    public Calendar getNextMealReminderPromptTime() {
        // MealReminderManager treats a null result as "time to prompt", the same as a date that is
        // not after today.
        return settingsTable.getCalendarSetting(Setting.SettingName.NEXT_MEAL_REMINDER_PROMPT_TIME, null);
    }

    public void setNextMealReminderPromptTime(Calendar calendar) {
        settingsTable.saveSettingsValue(Setting.SettingName.NEXT_MEAL_REMINDER_PROMPT_TIME, calendar);
    }

    public boolean isTaskNotificationEnabled() {
        return settingsTable.getBooleanSetting(Setting.SettingName.TASK_NOTIFICATION_ENABLED, TASK_NOFICATION_ENABLED_DEFAULT);
    }

    public void setTaskNotificationEnabled(boolean enabled) {
        settingsTable.saveSettingsValue(Setting.SettingName.TASK_NOTIFICATION_ENABLED, enabled);
    }

    /**
     * Returns null when no time is saved, including when migration found no stored string.
     */
    public Calendar getTaskNotificationTime() {
        return settingsTable.getCalendarSetting(Setting.SettingName.TASK_NOTIFICATION_TIME, null);
    }

    public void setTaskNotificationTime(Calendar time) {
        settingsTable.saveSettingsValue(Setting.SettingName.TASK_NOTIFICATION_TIME, time);
    }

    public void setNewContentNotificationEnabled(boolean enabled) {
        settingsTable.saveSettingsValue(Setting.SettingName.NEW_CONTENT_NOTIFICATION_ENABLED, enabled);
    }

    public boolean isNewContentNotificationEnabled() {
        return settingsTable.getBooleanSetting(Setting.SettingName.NEW_CONTENT_NOTIFICATION_ENABLED, NEW_CONTENT_NOFICATION_ENABLED_DEFAULT);
    }
}
