package com.solveren.android.exerciselogging.tracking.voiceoutput;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.View;
import android.widget.Toast;

import com.solveren.android.common.ViewUtils;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.lorbebex.common.android.uiutils.ToastUtils;
import com.lorbebex.resources.R;

/**
 * Shows a muted-warning view on both the tracking and statistics screens while voice output is
 * enabled but the ringer is silent or vibrate.
 */
public class VoiceOutputMutedUiController extends BroadcastReceiver implements View.OnClickListener {

	private final Activity parentActivity;
	private View trackingScreenVoiceMutedWarningView;
	private View statisticsScreenVoiceMutedWarningView;

	public VoiceOutputMutedUiController(Activity activity) {
		super();

		parentActivity = activity;

		// Both views must exist in the activity's layout, otherwise setting the listener throws.
		trackingScreenVoiceMutedWarningView = activity.findViewById(R.id.tracking_voice_audio_muted_view);
		trackingScreenVoiceMutedWarningView.setOnClickListener(this);

		statisticsScreenVoiceMutedWarningView = activity.findViewById(R.id.statistics_voice_audio_muted_view);
		statisticsScreenVoiceMutedWarningView.setOnClickListener(this);
	}

	/**
	 * Instruct the controller to start observing ringer mode changes
	 */
	public void startObservingRingerVolume() {
		final IntentFilter ringerIntentFilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
		// The ringer-mode broadcast is sticky. Registering delivers the current mode at once, so
		// the warnings are correct from the start.
		parentActivity.registerReceiver(this, ringerIntentFilter);
	}

	/**
	 * BroadcastReceiver that listens for changes to the ringer mode
	 *
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// A missing extra is treated as normal mode, which hides the warnings.
		final int ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);

		// Settings are read on each broadcast. Turning voice output on or off only updates the
		// warnings at the next ringer change.
		final UserSettings userSettings = new UserSettings(context);

		// If voice output is "on" in the user settings, then check to see if
		// the ringer is not in normal mode. If so, we want to show visual audio
		// mute warnings where voice prompts would be.
		boolean shouldShowVisualWarning = false;
		if (userSettings.isVoiceOutputEnabled() && ringerMode != AudioManager.RINGER_MODE_NORMAL) {
			shouldShowVisualWarning = true;
		}

		ViewUtils.setVisibilityIfChanged(trackingScreenVoiceMutedWarningView, shouldShowVisualWarning);
		ViewUtils.setVisibilityIfChanged(statisticsScreenVoiceMutedWarningView, shouldShowVisualWarning);
	}

	@Override
	public void onClick(final View view) {
		Context context = view.getContext();
		ToastUtils.showCenteredToast(context, R.string.voice_output_muted_warning_toast, Toast.LENGTH_LONG);
	}
}
