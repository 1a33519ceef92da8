/*
 * Wraps the tracking screen's control views, looked up once from the activity at construction.
 * Callers wire in the start/pause click listener, the stop listener and the autostart controller.
 * Callers then drive the display through updateForState and the autostart show, hide and countdown
 * methods. The bar keeps no workout state of its own; the text and visibility always reflect the
 * last state passed in.
 */
package com.solveren.android.exerciselogging.tracking;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solveren.android.exerciselogging.tracking.autostart.AutostartUiController;
import com.lorbebex.resources.R;

/**
 * The buttons under the tracking map: start/pause/resume, stop, and the autostart countdown with
 * its cancel button.
 */
public class TrackingControlBar {
	private final Button startPauseButton;
	private final StopButton stopButton;
	private final View autostartLayout;
	private final TextView autostartCountdownText;
	/**
	 * Set after construction, so the cancel button's handler reads it when clicked rather than
	 * capturing it.
	 */
	private AutostartUiController onStopAutostartListener;

	public TrackingControlBar(Activity activity) {
		startPauseButton = (Button) activity.findViewById(R.id.tracking_start_pause_button);
		stopButton = (StopButton) activity.findViewById(R.id.tracking_stop_button);
		autostartLayout = activity.findViewById(R.id.tracking_autostart_layout);
		autostartCountdownText = (TextView) activity.findViewById(R.id.tracking_autostart_countdown);
		// The cancel listener is attached here, before any autostart controller exists, and checks
		// for null so an early tap is ignored.
		activity.findViewById(R.id.tracking_autostart_cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onStopAutostartListener != null) {
					onStopAutostartListener.abort();
				}
			}
		});
	}

	/**
	 * Passing null turns the cancel button into a no-op.
	 */
	public void setOnStopAutostartListener(AutostartUiController listener) {
		onStopAutostartListener = listener;
	}

	public void setOnStartPauseClickListener(View.OnClickListener listener) {
		startPauseButton.setOnClickListener(listener);
	}

	public void setOnStopListener(StopButton.OnStopListener listener) {
		stopButton.setOnStopListener(listener);
	}

	/**
	 * Shows the buttons for the state: start before a workout, pause while it runs, resume while
	 * paused; stop only once a workout exists.
	 */
	public void updateForState(WorkoutManager.State state) {
		// Only these three states are handled; any other value leaves the button text unchanged.
		switch (state) {
			case STOPPED:
				startPauseButton.setText(R.string.tracking_button_start);
				break;
			case RUNNING:
				startPauseButton.setText(R.string.tracking_button_pause);
				break;
			case PAUSED:
				startPauseButton.setText(R.string.tracking_button_resume);
				break;
		}
		// Stop is hidden only in STOPPED, so it stays reachable while paused as well as running.
		stopButton.setVisibility(state == WorkoutManager.State.STOPPED ? View.GONE : View.VISIBLE);
	}

	public void showAutostart() {
		autostartLayout.setVisibility(View.VISIBLE);
	}

	public void hideAutostart() {
		autostartLayout.setVisibility(View.GONE);
	}

	public void setAutostartCountdown(long secondsRemaining) {
		// The number is shown bare, with no formatting; for example 5 becomes "5".
		autostartCountdownText.setText(String.valueOf(secondsRemaining));
	}
}
