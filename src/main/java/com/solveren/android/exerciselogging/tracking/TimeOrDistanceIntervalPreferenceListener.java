/*
 * Keeps a TimeOrDistanceIntervalTrigger in step with the voice-output preferences. startListening
 * first pushes the stored trigger type and the time and distance intervals, read through
 * VoiceOutputSettings, into the trigger. It then registers for preference changes, and each later
 * change to one of those keys, or to the voice-output switch, is applied to the trigger and the
 * player. The two interval keys are string resource ids passed in, so one class can serve
 * different pairs of interval preferences. stopListening undoes the registration.
 */
package com.solveren.android.exerciselogging.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import com.solveren.android.exerciselogging.settings.VoiceOutputSettings;
import com.solveren.android.exerciselogging.tracking.voiceoutput.MediaSequencePlayer;
import com.solveren.android.exerciselogging.tracking.voicerenderers.TimeOrDistanceIntervalTrigger;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.resources.R;

public class TimeOrDistanceIntervalPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	protected Context context = null;
	protected MediaSequencePlayer player = null;
	TimeOrDistanceIntervalTrigger trigger = null;
	VoiceOutputSettings voiceOutputSettings = null;
	protected ExerciseSupervisor exerciseSupervisor = null;
	int timeIntervalKey;
	int distanceIntervalKey;

	/**
	 * Leaves every field null. A subclass must set context, trigger, player, settings, supervisor
	 * and keys before startListening or any preference callback runs.
	 */
	protected TimeOrDistanceIntervalPreferenceListener() {

	}

	public TimeOrDistanceIntervalPreferenceListener(Context context, int timeIntervalKey, int distanceIntervalKey,
			ExerciseSupervisor exerciseSupervisor, MediaSequencePlayer player,
			TimeOrDistanceIntervalTrigger trigger) {
		// The application context is kept, so the listener does not hold on to a shorter-lived
		// context such as an activity.
		this.context = context.getApplicationContext();
		this.timeIntervalKey = timeIntervalKey;
		this.distanceIntervalKey = distanceIntervalKey;
		this.exerciseSupervisor = exerciseSupervisor;
		this.player = player;
		this.trigger = trigger;
		voiceOutputSettings = new VoiceOutputSettings(context);

	}

	public void startListening() {
		
		// The trigger is set up before registering, so it starts from the stored values rather
		// than waiting for a first change.
		initializeTrigger();
		
		SharedPreferences sharedPrefs = ApplicationPreferences.getApplicationPrefs(context);
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
	}

	public void stopListening() {

		SharedPreferences sharedPrefs = ApplicationPreferences.getApplicationPrefs(context);
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	private void initializeTrigger() {
		SharedPreferences sharedPreferences = ApplicationPreferences.getApplicationPrefs(context);

		updateNotificationType(sharedPreferences, getString(R.string.key_notification_type));
		updateNotificationTimeInterval(sharedPreferences, getString(timeIntervalKey));
		updateNotificationDistanceInterval(sharedPreferences, getString(distanceIntervalKey));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Keys are compared against resource strings resolved on each call. Any key not matched
		// below is ignored.
		if (key.equals(getString(R.string.key_voice_output_enabled))) {
			boolean voiceOutputEnabled = sharedPreferences.getBoolean(key, false);
			if (voiceOutputEnabled) {
				if (!exerciseSupervisor.isPaused()) { // Only restart the trigger while the exercise is running.
					// Turning voice output on fires the trigger once and then starts it. While the
					// exercise is paused neither call is made.
					trigger.triggerOnce();
					trigger.start();
				}
			} else {
				// Turning voice output off stops the trigger and also clears the player's
				// playlist, so queued output is dropped.
				trigger.stop();
				player.clearPlaylist();
            }
		}
		else if (key.equals(getString(R.string.key_notification_type))) {
			updateNotificationType(sharedPreferences, key);
		}
		else if (key.equals(getString(timeIntervalKey))) {
			updateNotificationTimeInterval(sharedPreferences, key);
		}
		else if (key.equals(getString(distanceIntervalKey))) {
			updateNotificationDistanceInterval(sharedPreferences, key);
		}
	}

	private void updateNotificationType(SharedPreferences sharedPreferences, String key) {
		// The preferences and key arguments are not read here; the new type is taken from
		// VoiceOutputSettings.
		trigger.setTriggerType(voiceOutputSettings.getTriggerType());
	}
	
	private void updateNotificationTimeInterval(SharedPreferences sharedPreferences, String key) {
		// The key is passed through so the same settings object can serve whichever time-interval
		// preference this listener was built for.
		trigger.setTimeInterval(voiceOutputSettings.getNotificationTimeIntervalWithKey(key));
	}
	
	private void updateNotificationDistanceInterval(SharedPreferences sharedPreferences, String key) {
		trigger.setDistanceInterval(voiceOutputSettings.getNotificationDistanceWithKey(key));
	}
	
	private String getString(int resId) {
		return context.getString(resId);
	}
}
