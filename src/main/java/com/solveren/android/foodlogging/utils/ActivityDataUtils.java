/*
 * Works out which date and time slot an activity should use, and builds intents that carry them to
 * the next activity. Each value is taken from saved instance state first, then from the incoming
 * extras, and otherwise from the caller's default. The Intent overloads turn the intent into its
 * extras bundle and call the Bundle overloads, while the LocalDate overloads convert to a Calendar
 * and back around getDate. ActivityStarter collects extras on a single intent through chained
 * calls and then starts it. Dates travel as epoch milliseconds and slots as enum ordinals.
 */
package com.solveren.android.foodlogging.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solveren.common.utils.DateUtils;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.noom.trainer.NoomCoachFlowUtils;

import java.util.Calendar;
import java.util.Date;

import org.threeten.bp.LocalDate;

/**
 * Reads and passes the current date and time slot between activities.
 */

public class ActivityDataUtils {
    /**
     * Extras keys: the date is stored as a long in milliseconds and the slot as an int ordinal.
     */
    public static final String INTENT_EXTRA_CURRENT_DATE = "EXTRA_CURRENT_DATE";
    public static final String INTENT_EXTRA_TIME_SLOT = "EXTRA_TIME_SLOT";
    /**
     * Saved-state keys are separate from the extras keys, and their values are read back as
     * serialized Calendar and TimeSlot objects.
     */
    public static final String KEY_SAVED_INSTANCE_STATE_DATE = "STATE_CURRENT_DATE";
    public static final String KEY_SAVED_INSTANCE_STATE_TIME_SLOT = "STATE_CURRENT_TIME_SLOT";

    /**
     * The default is wrapped in a Calendar so the shared getDate logic can choose the value, and
     * the result is converted back to a LocalDate.
     */
    public static LocalDate getLocalDate(LocalDate defaultLocalDate, Intent intent, Bundle savedInstanceState) {
        Calendar calendar = DateUtils.getCalendarFromLocalDate(defaultLocalDate);
        calendar = getDate(calendar, intent, savedInstanceState);
        return DateUtils.getLocalDateFromCalendar(calendar);
    }

    public static LocalDate getLocalDate(LocalDate defaultLocalDate, Bundle bundle, Bundle savedInstanceState) {
        Calendar calendar = DateUtils.getCalendarFromLocalDate(defaultLocalDate);
        calendar = getDate(calendar, bundle, savedInstanceState);
        return DateUtils.getLocalDateFromCalendar(calendar);
    }

    public static Calendar getDate(Calendar defaultDate, Intent intent, Bundle savedInstanceState) {
        return getDate(defaultDate, nullSafeGetExtrasFromIntent(intent), savedInstanceState);
    }

    public static Calendar getDate(Calendar defaultDate, Bundle bundle, Bundle savedInstanceState) {
        // Read the current date, either from saved instance state
        // or from the extras.
        Calendar currentDate = defaultDate;
        // Saved state takes priority, so a recreated activity keeps its restored date even if the
        // launching intent carried a different one.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SAVED_INSTANCE_STATE_DATE)) {
            currentDate = (Calendar) savedInstanceState.getSerializable(KEY_SAVED_INSTANCE_STATE_DATE);
        } else if (bundle != null) {
            // -1 marks an absent extra, in which case the default is kept.
            long currentDateMillis = bundle.getLong(INTENT_EXTRA_CURRENT_DATE, -1);
            if (currentDateMillis != -1) {
                // The stored millis are turned into a fresh Calendar in the default time zone.
                currentDate = Calendar.getInstance();
                currentDate.setTime(new Date(currentDateMillis));
            }
        }
        return currentDate;
    }

    public static TimeSlot getTimeSlot(TimeSlot defaultTimeSlot, Intent intent, Bundle savedInstanceState) {
        return getTimeSlot(defaultTimeSlot, nullSafeGetExtrasFromIntent(intent), savedInstanceState);
    }

    public static TimeSlot getTimeSlot(TimeSlot defaultTimeSlot, Bundle bundle, Bundle savedInstanceState) {
        TimeSlot timeSlot = defaultTimeSlot;
        // Uses the same priority as getDate: saved state, then extras, then the default.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SAVED_INSTANCE_STATE_TIME_SLOT)) {
            timeSlot = (TimeSlot) savedInstanceState.getSerializable(KEY_SAVED_INSTANCE_STATE_TIME_SLOT);
        } else if (bundle != null) {
            int timeSlotOrdinal = bundle.getInt(INTENT_EXTRA_TIME_SLOT, -1);
            if (timeSlotOrdinal != -1) {
                // The ordinal is only meaningful if the sender and receiver share the same enum
                // order, and a value outside the range throws ArrayIndexOutOfBoundsException.
                timeSlot = TimeSlot.values()[timeSlotOrdinal];
            }
        }
        return timeSlot;
    }

    public static ActivityStarter getActivityStarter(Context context, Class<? extends Activity> activityClass) {
        return new ActivityStarter(context, activityClass);
    }

    public static ActivityStarter getActivityStarter(Context context, Intent intent) {
        return new ActivityStarter(context, intent);
    }


    public static class ActivityStarter {
        private Intent intent;
        private Context context;

        public ActivityStarter(Context context, Class<? extends Activity> activityClass) {
            this.context = context;
            this.intent = new Intent(context, activityClass);
        }

        public ActivityStarter(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        /**
         * The bundle's entries are merged into the intent, and any with* call made afterwards
         * overwrites an entry with the same key.
         */
        public ActivityStarter extendFromExistingBundle(Bundle bundle) {
            intent.putExtras(bundle);
            return this;
        }

        public ActivityStarter clearReturnToTrainerFlag() {
            NoomCoachFlowUtils.clearReturnToTrainerFlag(intent);
            return this;
        }

        public ActivityStarter withCurrentDate(Calendar currentDate) {
            intent.putExtra(INTENT_EXTRA_CURRENT_DATE, currentDate.getTimeInMillis());
            return this;
        }

        public ActivityStarter withCurrentDate(LocalDate currentDate) {
            intent.putExtra(INTENT_EXTRA_CURRENT_DATE, DateUtils.getTimeInMillisFromLocalDate(currentDate));
            return this;
        }

        public ActivityStarter withTimeSlot(TimeSlot timeSlot) {
            intent.putExtra(INTENT_EXTRA_TIME_SLOT, timeSlot.ordinal());
            return this;
        }

        public Intent getIntent() {
            return intent;
        }

        public void startActivity() {
            context.startActivity(intent);
        }

        /**
         * Casts the context, so this needs an Activity context; any other context throws
         * ClassCastException.
         */
        public void startActivityForResult(int requestCode) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Returns null when the intent is null or has no extras, and the readers above then fall back
     * to their defaults.
     */
    public static Bundle nullSafeGetExtrasFromIntent(Intent intent) {
        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
        }
        return extras;
    }

}
