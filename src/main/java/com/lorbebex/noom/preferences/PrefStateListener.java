/*
 * Reacts to shared preference changes for three notification settings. The 7-day summary toggle
 * shows or cancels its ongoing notification. The weigh-in and exercise toggles either schedule
 * their next reminder or cancel the shown notification. Other keys are ignored.
 */
package com.lorbebex.noom.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorbebex.CardioTrainer.weightloss.reminders.Last7DaysNotificationManager;
import com.lorbebex.CardioTrainer.weightloss.reminders.ReminderScheduler;
import com.lorbebex.common.android.utils.NotificationHelper;
import com.lorbebex.resources.R;

public class PrefStateListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	Context context;
	
	public PrefStateListener(Context context) {
		this.context = context;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		// The three keys come from string resources and are looked up again on every callback.
		String calorieMedalKey = context.getString(R.string.key_is_7_day_summary_enabled);
        String weighInKey = context.getString(R.string.settings_weigh_in_notifications_key);
        String exerciseKey = context.getString(R.string.settings_exercise_notifications_key);

		if(key.equals(calorieMedalKey)) {
			// A missing value reads as true, so each feature counts as enabled unless it is stored
			// as false.
			boolean isShow7DaysCaloriMedal = sharedPreferences.getBoolean(calorieMedalKey, true);			
					
			if(isShow7DaysCaloriMedal) { 
				Last7DaysNotificationManager.showOrUpdateNotification(context);
			}
			else {
				Last7DaysNotificationManager.cancelOngoingNotification(context);				
			}			
		}
        else if (key.equals(weighInKey)) {
            boolean isNotificationEnabled = sharedPreferences.getBoolean(weighInKey, true);
            if (isNotificationEnabled) {
                ReminderScheduler scheduler = new ReminderScheduler(context);
                scheduler.scheduleNextWeighInReminder();
            } else {
                // The notification to cancel is identified by a string resource: the reminder
                // title for weigh-ins and the reminder text for exercise.
                new NotificationHelper(context, R.string.weigh_in_reminder_title).cancelNotification();
            }
        }
        else if (key.equals(exerciseKey)) {
            boolean isNotificationEnabled = sharedPreferences.getBoolean(exerciseKey, true);
            if (isNotificationEnabled) {
                ReminderScheduler scheduler = new ReminderScheduler(context);
                scheduler.scheduleNextExerciseReminder();
            } else {
                new NotificationHelper(context, R.string.exercise_reminder_text).cancelNotification();
            }
        }
	}
}
