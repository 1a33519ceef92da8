package com.solveren.android.exerciselogging.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.solveren.android.exerciselogging.tracking.music.MusicSettings;
import com.lorbebex.CardioTrainer.CardioTrainerApplication;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.resources.R;

/**
 * Registers and unregisters the MediaButtonReceiver according to current preferences and app visibility,
 * also handles key presses by pausing/resuming the current workout if there is one. 
 */
public class MediaButtonController implements SharedPreferences.OnSharedPreferenceChangeListener,
		CardioTrainerApplication.VisibilityChangedListener {
	private CardioTrainerApplication app;
	
	public MediaButtonController(CardioTrainerApplication app) {		
		this.app = app;
		
		// Registration is applied once at construction, so the receiver matches current visibility
		// and settings before any change is reported.
		updateRegistration();
		
		SharedPreferences sharedPrefs = ApplicationPreferences.getApplicationPrefs(app);
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
		app.addVisibilityChangedListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the music integration key affects registration. Changes to other preferences are
		// ignored.
		if (key.equals(app.getString(R.string.key_music_integration_enabled))) {
			updateRegistration();
		}
	}

	@Override
	public void onVisibilityChanged(boolean isVisible) {
		updateRegistration();
	}
	
	private void updateRegistration() {
		if (isVisibleAndMusicEnabled(app)) {
			ApiCompatibleMediaButtonRegisterer.register(app, MediaButtonReceiver.class);
		}
		else {
			ApiCompatibleMediaButtonRegisterer.unregister(app, MediaButtonReceiver.class);
		}
	}
	
	/**
	 * Returns false whenever the app is not visible, without reading music settings. It returns
	 * true only when the app is visible and music integration is enabled.
	 */
	public static boolean isVisibleAndMusicEnabled(Context appContext) {
		boolean isEnabled;
		if (!CardioTrainerApplication.getApplication(appContext).isVisible()) {
			isEnabled = false;
		}
		else {
			MusicSettings musicSettings = new MusicSettings(appContext);
			isEnabled = musicSettings.isMusicIntegrationEnabled();
		}
		return isEnabled;
	}
	
	/**
	 * Interprets certain key codes to tell the user interface to Pause/Resume or Start the current workout.
	 * @param event The event to process
	 * @param workoutManager The workout manager that owns the currently active workout
	 */
	public static void handleKeyPress(KeyEvent event, WorkoutManager workoutManager) {
		// A null event or manager is ignored, and so is any key code other than the three below.
		if (event != null && workoutManager != null) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
					|| event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
				workoutManager.pauseOrResumeOrStart();
			} 
			else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP) {
				// Stop only goes through maybePause(); it never ends the workout here.
				workoutManager.maybePause();
			}
		}
	}
	
	public void releaseResources() {
		app.removeVisibilityChangedListener(this);
		SharedPreferences sharedPrefs = ApplicationPreferences.getApplicationPrefs(app);
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
		// Both listeners added in the constructor are removed first. Every instance method reads
		// app, so the controller must not be used after this.
		app = null;
	}
}
