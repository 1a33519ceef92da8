/*
 * Chooses the meal time slot for the current hour, measured from the user's wakeup hour, and looks
 * up each slot's display name. longNameIds is indexed by TimeSlot ordinal, so its entries must
 * follow the enum's declaration order.
 */
package com.solveren.android.foodlogging.utils;

import android.content.Context;

import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.calorific.settings.CalorificSettings;
import com.lorbebex.common.android.utils.LocaleUtils;
import com.lorbebex.resources.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Utilities for dealing with time slots.
 */
public class TimeSlotUtils {
    
    /**
     * There are six string resources, one per slot, in the same order as the TimeSlot ordinals.
     */
    static int[] longNameIds = {
        R.string.time_slot_breakfast, R.string.time_slot_morning_snack,
        R.string.time_slot_lunch,     R.string.time_slot_afternoon_snack,
        R.string.time_slot_dinner,    R.string.time_slot_evening_snack
    };
    
    public static TimeSlot computeTimeSlotForCurrentTime(Context context) {
        String timeSlotString;
        
        CalorificSettings settings = new CalorificSettings(context);
        
        Calendar now = Calendar.getInstance();
        
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        
        // Hours since the user's wakeup hour.
        int userDayOffsetHour = (nowHour - settings.getWakeupHour());
        
        // Adding 24 wraps negative offsets into 0..23; for example, with wakeup at 7 and the hour
        // at 3, the offset is (-4 + 24) % 24 = 20.
        userDayOffsetHour = (userDayOffsetHour + 24) % 24;
        
        // Breakfast covers offsets 21 to 23 and 0 to 1; after that come morning snack at 2 to 3,
        // lunch at 4 to 5, afternoon snack at 6 to 8, dinner at 9 to 11 and evening snack at 12 to
        // 20, so the earlier offset of 20 gives EVENING_SNACK.
        if (userDayOffsetHour < 2 || userDayOffsetHour > 20) {
            timeSlotString = TimeSlot.BREAKFAST.name();
        } else if (userDayOffsetHour < 4) {
            timeSlotString = TimeSlot.MORNING_SNACK.name();
        } else if (userDayOffsetHour < 6) {
            timeSlotString = TimeSlot.LUNCH.name();
        } else if (userDayOffsetHour < 9) {
            timeSlotString = TimeSlot.AFTERNOON_SNACK.name();
        } else if (userDayOffsetHour < 12) {
            timeSlotString = TimeSlot.DINNER.name();
        } else {
            timeSlotString = TimeSlot.EVENING_SNACK.name();
        }
        
        // Converting the chosen name back with valueOf yields the matching constant.
        return TimeSlot.valueOf(timeSlotString);
    }
    
    public static String getSlotLongName(TimeSlot timeSlot, Context context) {
        return context.getString(longNameIds[timeSlot.ordinal()]);
    }
    
    public static String getSlotLongNameLowerCase(TimeSlot timeSlot, Context context) {
        String slotName = context.getString(longNameIds[timeSlot.ordinal()]);
        // German names keep their capitalization, and all other languages are lowercased using the
        // default locale's rules.
        if (!LocaleUtils.isLanguage(Locale.GERMAN.getLanguage())) {
            slotName = slotName.toLowerCase(Locale.getDefault());
        }
        return slotName;
    }
    
    /**
     * Returns the resource id itself, leaving the string lookup to the caller.
     */
    public static int getSlotLongNameResId(TimeSlot timeSlot) {
        return longNameIds[timeSlot.ordinal()];
    }

}
