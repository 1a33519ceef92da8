/*
 * Turns one named setting and its raw string value into user attributes.
 * populateAttributeForSetting picks the attribute for each setting name and converts the string
 * with DataLoaderUtils.coerceToType. Meals to log instead goes to recordMealLoggingSetting, which
 * reads a comma-separated list of time slot names into one flag per slot plus a count. Setting
 * names without a case set nothing.
 */
package com.lorbebex.noom.trainer.goals.generation.data;

import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;

import java.util.EnumMap;
import java.util.Map;

/**
 * Sets user attributes from setting values, parsing values where needed so they work directly with the
 * NoomUserAttribute (the meals to log setting is an example).
 */
public class SettingsDataLoaderUtils {

  /**
   * Links each meal time slot to the attribute flagged when that slot appears in the meals-to-log
   * value; filled by an instance initializer of an anonymous EnumMap subclass.
   */
  private static final Map<TimeSlot, NoomUserAttribute> TIME_SLOT_TO_ATTRIBUTES_MAP = new EnumMap<TimeSlot, NoomUserAttribute>(TimeSlot.class) {
    {
      put(TimeSlot.BREAKFAST, NoomUserAttribute.SETTING_LOG_BREAKFAST);
      put(TimeSlot.MORNING_SNACK, NoomUserAttribute.SETTING_LOG_MORNING_SNACK);
      put(TimeSlot.LUNCH, NoomUserAttribute.SETTING_LOG_LUNCH);
      put(TimeSlot.AFTERNOON_SNACK, NoomUserAttribute.SETTING_LOG_AFTERNOON_SNACK);
      put(TimeSlot.DINNER, NoomUserAttribute.SETTING_LOG_DINNER);
      put(TimeSlot.EVENING_SNACK, NoomUserAttribute.SETTING_LOG_EVENING_SNACK);
    }
  };

  /**
   * The value is passed as stored; coerceToType decides how it becomes a Boolean or Integer.
   */
  public static void populateAttributeForSetting(final NoomUser user, Setting.SettingName setting, String value) {
    switch (setting) {
      case EMAIL_PERMISSION:
        user.setAttribute(NoomUserAttribute.ALLOWS_EMAIL, DataLoaderUtils.coerceToType(value, Boolean.class));
        break;
      case STEP_GOAL:
        user.setAttribute(NoomUserAttribute.SETTING_NOOM_WALK_STEP_GOAL, DataLoaderUtils.coerceToType(value, Integer.class));
        break;
      case MEALS_TO_LOG: {
        recordMealLoggingSetting(user, value);
        break;
      }
      case CURRENT_NOOM_LEVEL: {
        user.setAttribute(NoomUserAttribute.CURRENT_NOOM_LEVEL, DataLoaderUtils.coerceToType(value, Integer.class));
        break;
      }
    }
  }

  /**
   * Only slots named in the value are set to TRUE; slots left out are not set to false here.
   * Example: "BREAKFAST,LUNCH,foo" flags breakfast and lunch and stores a count of 2.
   */
  private static void recordMealLoggingSetting(NoomUser user, String settingValue) {
    int numMealsToLog = 0;
    for (String timeSlotString : settingValue.split(",")) {
      TimeSlot timeSlot;
      try {
        // valueOf needs the exact enum name, so " LUNCH" or "lunch" does not match and is skipped.
        timeSlot = TimeSlot.valueOf(timeSlotString);
      }
      catch (Throwable th) {
        // A token that fails to parse, including the empty token from an empty value or ",,", is
        // skipped without aborting the rest of the list.
        continue;
      }
      NoomUserAttribute attribute = TIME_SLOT_TO_ATTRIBUTES_MAP.get(timeSlot);
      user.setAttribute(attribute, Boolean.TRUE);
      numMealsToLog++;
    }
    // Counts parsed tokens, not distinct slots, so "LUNCH,LUNCH" stores 2; an empty value stores
    // 0.
    user.setAttribute(NoomUserAttribute.SETTING_NUM_MEALS_TO_LOG, numMealsToLog);
  }
}
