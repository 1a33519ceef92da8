/*
 * Holds one named setting value with a row id and UUID, and converts it to and from JSON under the
 * keys uuid, name and value. The nested SettingName enum lists the accepted names. Its safeValueOf
 * lets fromJsonObject skip entries with an unknown name instead of failing.
 */
package com.lorbebex.calorific;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting
{
    public enum SettingName
    {
        EMAIL_PERMISSION,
        WEIGHT_UNIT,
        USE_METRIC_UNITS,
        TIMES_SEEN_DIAL_A_MEAL,
        NUMBER_OF_ITEMS_LOGGED_FROM_DIAL_A_MEAL,
        TIMES_SEEN_SAVED_MEALS,
        SAVED_MEALS_COUNT,
        STEP_GOAL,
        MEALS_TO_LOG,
        NEXT_MEAL_REMINDER_PROMPT_TIME,
        CURRENT_NOOM_LEVEL,
        SMARTSTEP_ACTIVE,
        TOTAL_NOOM_POINTS,
        DATE_TOTAL_NOOM_POINTS_SAVED,
        TIMESTAMP_ACCEPTED_TERMS_OF_SERVICE,
        BUY_SCREEN_META_DATA,
        END_OF_DAY_CONGRATS_SHOWN,
        NICKNAME,
        EMAIL_ADDRESS,
        TASK_NOTIFICATION_ENABLED,
        MEAL_NOTIFICATION_ENABLED,
        TASK_NOTIFICATION_TIME,
        GROUPS_NOTIFICATION,
        NEW_CONTENT_NOTIFICATION_ENABLED,
        FIRST_DAY_OF_TRAINING,
        NUM_RECIPES_PURCHASED,
        RECIPES_UNLOCKED_UUIDS,
        FIRST_DAY_SEEN_FINISH_DAY,
        FIRST_DAY_SEEN_HEALTH,
        FIRST_DAY_SEEN_PLATINUM,
        FIRST_DAY_SEEN_PROGRAM,
        SUBMITTED_CURVES_DATA,
        SHOWN_PROMOS;

        /**
         * Returns null for a null or unrecognized name instead of throwing.
         */
        public static SettingName safeValueOf(final String name)
        {
            if (name != null)
            {
                try
                {
                    return SettingName.valueOf(name);
                }
                catch (IllegalArgumentException e)
                {
                    // Ignore and return null.
                }
            }

            return null;
        }
    }

    public long rowId;
    public SettingName name;
    public String value;
    public UUID uuid;

    /**
     * For settings not yet stored: rowId is -1 and there is no UUID.
     */
    public Setting(SettingName name, String value)
    {
        this(-1, null, name, value);
    }

    public Setting(long rowId, UUID uuid, SettingName name, String value)
    {
        this.rowId = rowId;
        this.uuid = uuid;
        this.name = name;
        this.value = value;
    }

    /**
     * Returns null, after printing the stack trace, when packaging fails.
     */
    public String toJson()
    {
        try
        {
            return toJsonObject().toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject toJsonObject() throws JSONException
    {
        JSONObject object = new JSONObject();
        // org.json drops a key whose value is null. A setting without a UUID is therefore written
        // without "uuid", and fromJsonObject then returns null for it.
        object.put("uuid", uuid);
        object.put("name", name);
        object.put("value", value);
        return object;
    }

    /**
     * Returns null when the text is not valid JSON or when fromJsonObject rejects it.
     */
    public static Setting fromJson(String jsonString)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(jsonString);
            return Setting.fromJsonObject(jsonObject);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A missing or unknown name returns null quietly. A missing value or uuid raises
     * JSONException, which is printed and also yields null. rowId is always -1, since stored row
     * ids are not part of the JSON.
     */
    public static Setting fromJsonObject(JSONObject jsonObject)
    {
        try
        {
            SettingName name = SettingName.safeValueOf(jsonObject.optString("name"));
            if (name == null)
            {
                return null;
            }
            String value = jsonObject.getString("value");
            UUID uuid = UUID.fromString(jsonObject.getString("uuid"));

            return new Setting(-1, uuid, name, value);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
