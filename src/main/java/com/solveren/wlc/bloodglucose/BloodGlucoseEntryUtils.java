/*
 * Maps time-slot and measurement-source enum values to localized label strings, and labels back to
 * time slots. Two static maps, filled once when the class loads, hold the string resource for each
 * value. Lookups from enum to text return null for any value without an entry, while the reverse
 * lookup compares each localized label with the given text. Screens use it both to display labels
 * and to recover the chosen time slot from a label's text.
 */
package com.solveren.wlc.bloodglucose;

import android.content.Context;

import com.solveren.shared.datastore.actions.BloodGlucoseAction;
import com.lorbebex.resources.R;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class BloodGlucoseEntryUtils {
    /**
     * Maps five time slots; only these can be shown by getTimeSlotString or parsed by getTimeSlot.
     */
    private static final Map<BloodGlucoseAction.BloodGlucoseTimeSlot, Integer> bloodGlucoseTimeSlotStringResourceMap = new HashMap<>();
    /**
     * Maps two sources; any other source gets a null label from getMeasurementSourceString.
     */
    private static final Map<BloodGlucoseAction.BloodGlucoseMeasurementSource, Integer> bloodGlucoseMeasurementSourceStringResourceMap;
    static {
        bloodGlucoseTimeSlotStringResourceMap.put(BloodGlucoseAction.BloodGlucoseTimeSlot.PRE_MEAL, R.string.blood_glucose_timeslot_pre_meal);
        bloodGlucoseTimeSlotStringResourceMap.put(BloodGlucoseAction.BloodGlucoseTimeSlot.POST_MEAL, R.string.blood_glucose_timeslot_post_meal);
        bloodGlucoseTimeSlotStringResourceMap.put(BloodGlucoseAction.BloodGlucoseTimeSlot.PRE_SLEEP, R.string.blood_glucose_timeslot_pre_sleep);
        bloodGlucoseTimeSlotStringResourceMap.put(BloodGlucoseAction.BloodGlucoseTimeSlot.FASTING, R.string.blood_glucose_timeslot_fasting);
        bloodGlucoseTimeSlotStringResourceMap.put(BloodGlucoseAction.BloodGlucoseTimeSlot.OTHER, R.string.blood_glucose_timeslot_other);

        bloodGlucoseMeasurementSourceStringResourceMap = new HashMap<>();
        bloodGlucoseMeasurementSourceStringResourceMap.put(BloodGlucoseAction.BloodGlucoseMeasurementSource.IHEALTH_BG5, R.string.blood_glucose_source_ihealth);
        bloodGlucoseMeasurementSourceStringResourceMap.put(BloodGlucoseAction.BloodGlucoseMeasurementSource.MANUAL, R.string.blood_glucose_source_manual);
    }

    @Nullable
    public static String getTimeSlotString(@Nonnull Context context, @Nonnull BloodGlucoseAction.BloodGlucoseTimeSlot timeSlot) {
        if (!bloodGlucoseTimeSlotStringResourceMap.containsKey(timeSlot)) {
            return null;
        }

        return context.getString(bloodGlucoseTimeSlotStringResourceMap.get(timeSlot));
    }

    @Nonnull
    public static BloodGlucoseAction.BloodGlucoseTimeSlot getTimeSlot(@Nonnull Context context, @Nonnull String timeSlotString) {
        // Resolves each label through the given context and compares exactly, so the text must
        // equal a label from getTimeSlotString; for example, the post-meal label yields POST_MEAL.
        // Text that matches no label throws IllegalStateException instead of returning null, which
        // keeps the result non-null.
        BloodGlucoseAction.BloodGlucoseTimeSlot result = null;
        for (BloodGlucoseAction.BloodGlucoseTimeSlot timeSlot : bloodGlucoseTimeSlotStringResourceMap.keySet()) {
            if (context.getString(bloodGlucoseTimeSlotStringResourceMap.get(timeSlot)).equals(timeSlotString)) {
                result = timeSlot;
                break;
            }
        }

        if (result == null) {
            throw new IllegalStateException(String.format("Couldn't find the corresponding time slot enumeration value with %s", timeSlotString));
        }

        return result;
    }

    @Nullable
    public static String getMeasurementSourceString(@Nonnull Context context, @Nonnull BloodGlucoseAction.BloodGlucoseMeasurementSource source) {
        if (!bloodGlucoseMeasurementSourceStringResourceMap.containsKey(source)) {
            return null;
        }

        return context.getString(bloodGlucoseMeasurementSourceStringResourceMap.get(source));
    }
}
