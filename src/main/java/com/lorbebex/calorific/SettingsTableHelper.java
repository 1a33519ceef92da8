/*
 * Provides a static layer over SettingsTable for specific settings: the step goal, the SmartStep
 * flag, meals to log, the level, buy-screen metadata, the preferred email and a first-seen
 * finish-day date. Each call builds a SettingsTable from the Context, reads or writes one named
 * row, and converts the stored text to the needed type. It falls back to defaults when a row is
 * missing or cannot be parsed. The step goal is also held in a static cache that is filled on the
 * first read; after that, only setPedometerTargetSteps changes it.
 */
package com.lorbebex.calorific;

import android.content.Context;

import com.solveren.android.accounts.Account;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.common.utils.StringUtils;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;
import com.lorbebex.calorific.Setting.SettingName;
import com.lorbebex.noomserver.metadata.model.BuyScreenMetaData;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

public class SettingsTableHelper {

    /**
     * Used when STEP_GOAL has no row or its value does not parse as an int.
     */
    private static final int DEFAULT_STEPS_GOAL = 2000;

    /**
     * Null until the first getPedometerTargetSteps call, and shared by all callers in the process.
     * It is not refreshed when STEP_GOAL changes through another path, such as a replication
     * insert.
     */
    private static Integer cachedTotalSteps = null;

    public static SettingsTable getSettingsTable(Context context)
    {
        return SettingsTable.getInstance(context);
    }

    /**
     * True whenever a row exists under a name that createSettingFromRow accepts, whatever its
     * value.
     */
    public static boolean hasSetting(Context appContext, SettingName settingName) {
        return getSettingBySettingName(appContext, settingName) != null;
    }

    private static Setting getSettingBySettingName(Context context, SettingName settingName) {
        return getSettingsTable(context).getSetting(settingName);
    }

    private static void setSettingBySettingName(Context context, SettingName settingName, String settingValue) {
        Setting newSetting = new Setting(settingName, settingValue);
        getSettingsTable(context).saveSetting(newSetting);
    }

    /**
     * The default is cached before parsing, so a stored "abc" leaves 2000 cached and a stored
     * "5000" caches 5000. Either way the database is not read again on later calls.
     */
    public static int getPedometerTargetSteps(Context context)
    {
        if (cachedTotalSteps == null)
        {
            Setting stepSetting = getSettingBySettingName(context, SettingName.STEP_GOAL);
            cachedTotalSteps = DEFAULT_STEPS_GOAL; //Default
            if (stepSetting != null) {
                String target = stepSetting.value;
                try {
                    cachedTotalSteps = Integer.parseInt(target);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return cachedTotalSteps;
    }

    /**
     * Updates the cache, the settings row and ActivityMonitorSettings, in that order, so all three
     * hold the same goal.
     */
    public static void setPedometerTargetSteps(Context context, int steps)
    {
        cachedTotalSteps = steps;
        setSettingBySettingName(context, SettingName.STEP_GOAL, String.valueOf(steps));
        new ActivityMonitorSettings(context).setTargetSteps(steps);
    }

    public static boolean getSmartStepActive(Context context) {
        // return true by default
        Setting smartStepSetting = getSettingBySettingName(context, SettingName.SMARTSTEP_ACTIVE);
        // Only the exact string "true" counts as true, so a stored "TRUE" or "false" gives false;
        // a missing row or a null value gives true.
        return (smartStepSetting != null) && (smartStepSetting.value != null) ?
                smartStepSetting.value.equals("true") : true;
    }

    public static void setSmartStepActive(Context context, boolean active) {
        setSettingBySettingName(context, SettingName.SMARTSTEP_ACTIVE, String.valueOf(active));
    }

    /**
     * With no row, the default is breakfast, lunch and dinner. The stored comma list is split,
     * empty pieces are skipped, and unknown names are logged and dropped; for example,
     * "LUNCH,,FOO,DINNER" gives {LUNCH, DINNER}.
     */
    public static Set<TimeSlot> getMealsToLog(Context context) {
        Setting mealsSetting = getSettingBySettingName(context, SettingName.MEALS_TO_LOG);
        String mealsToLog = getMealsToLogStringFromSet(EnumSet.of(TimeSlot.BREAKFAST, TimeSlot.LUNCH, TimeSlot.DINNER));
        if (mealsSetting != null) {
            mealsToLog = mealsSetting.value;
        }
        Set<TimeSlot> selectedMealsToLog = new HashSet<TimeSlot>();
        String timeslotStrings[] = mealsToLog.split(",");
        for (String timeslotString : timeslotStrings) {
            if (timeslotString != null && timeslotString.length() > 0) {
                try {
                    TimeSlot meal = TimeSlot.valueOf(timeslotString);
                    selectedMealsToLog.add(meal);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return selectedMealsToLog;
    }

    /**
     * An empty set is saved as an empty string. Because the row then exists, it reads back as an
     * empty set rather than the default.
     */
    public static void saveMealsToLog(Context context,Set<TimeSlot> mealsToLog) {
        Setting mealsToLogSetting = new Setting(SettingName.MEALS_TO_LOG, getMealsToLogStringFromSet(mealsToLog));
        SettingsTable settingsTable = new SettingsTable(CalorificDatabase.getInstance(context));
        settingsTable.saveSetting(mealsToLogSetting);
    }

    /**
     * Joins the enum names with commas and no spaces, which is the format getMealsToLog splits.
     * The order follows the set's iteration order, and an empty set gives "".
     */
    public static String getMealsToLogStringFromSet(Set<TimeSlot> timeSlots) {
        StringBuilder builder = new StringBuilder();
        for (TimeSlot timeSlot : timeSlots) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(timeSlot.name());
        }
        return builder.toString();
    }

    public static void setCurrentLevel(Context appContext, int level) {
        setSettingBySettingName(appContext, SettingName.CURRENT_NOOM_LEVEL, String.valueOf(level));
    }

    /**
     * Returns null when there is no row or when the JSON fails to parse; a parse error is only
     * logged.
     */
    public static BuyScreenMetaData getBuyScreenMetaData(Context appContext) {
        SettingsTable settingsTable = new SettingsTable(CalorificDatabase.getInstance(appContext));
        Setting metaDataSetting = settingsTable.getSetting(SettingName.BUY_SCREEN_META_DATA);
        BuyScreenMetaData buyScreenMetaData = null;
        if (metaDataSetting != null) {
            try {
                buyScreenMetaData = BuyScreenMetaData.fromJson(metaDataSetting.value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return buyScreenMetaData;
    }

    /**
     * If nothing is stored or the stored value cannot be parsed, a BuyScreenMetaData from its
     * no-argument constructor is returned.
     */
    public static BuyScreenMetaData getBuyScreenMetaDataOrDefault(Context appContext) {
        BuyScreenMetaData buyScreenMetaData = getBuyScreenMetaData(appContext);
        if (buyScreenMetaData == null) {
            buyScreenMetaData = new BuyScreenMetaData();
        }
        return buyScreenMetaData;
    }

    /**
     * If toJson throws, nothing is saved and the previously stored value remains.
     */
    public static void setBuyScreenMetaData(Context appContext, BuyScreenMetaData buyScreenMetaData) {
        SettingsTable settingsTable = new SettingsTable(CalorificDatabase.getInstance(appContext));
        try {
            String json = buyScreenMetaData.toJson();
            settingsTable.saveSetting(new Setting(SettingName.BUY_SCREEN_META_DATA, json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getPreferredEmail(Context context) {
        // Try the account email first, through pairing; without an account there is no email
        Account account = new AccountSettings(context).getAccount();
        String pairedEmail = (account == null) ? null : account.accountEmail;
        // The stored EMAIL_ADDRESS is used only when an account exists but has no email, and an
        // empty stored value counts as none.
        if (account != null && pairedEmail == null) {
            Setting emailSetting = getSettingBySettingName(context, SettingName.EMAIL_ADDRESS);
            if (emailSetting != null && !StringUtils.isEmpty(emailSetting.value)) {
                pairedEmail = emailSetting.value;
            } else {
                pairedEmail = null;
            }
        }
        return pairedEmail;
    }

    /**
     * A missing setting gives a Calendar at epoch millisecond 0 instead of null, so the result is
     * never null.
     */
    public static Calendar getFirstSeenFinishDay(Context context) {
        Calendar resultFromSetting = SettingsTable.getInstance(context).getCalendarSetting(SettingName.FIRST_DAY_SEEN_FINISH_DAY, null);
        long timestampSeenPath = (resultFromSetting != null) ? resultFromSetting.getTimeInMillis() : 0;
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(timestampSeenPath);
        return result;
    }

    /**
     * Records the current time, and each call overwrites the date saved earlier.
     */
    public static void setFirstSeenFinishDay(Context context) {
        Calendar date = Calendar.getInstance();
        SettingsTable settingsTable = SettingsTable.getInstance(context);
        settingsTable.saveSettingsValue(SettingName.FIRST_DAY_SEEN_FINISH_DAY, date);
    }
}
