package com.solveren.android.exerciselogging.tracking.location;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

import com.solveren.android.common.ViewUtils;
import com.solveren.android.exerciselogging.history.GpsNotFoundHistoryWarningController;
import com.solveren.android.exerciselogging.tracking.WorkoutManager;
import com.lorbebex.resources.R;

/**
 * This controller handles the GPS not found warning, as well as the rotating GPS
 * lookup progress bar.
 */
public class GpsNotFoundController
	implements View.OnClickListener
{
	/**
	 * Two minutes without a GPS point before the warning is due.
	 */
	public static final long TIME_UNTIL_GPS_WARNING = 120 * 1000L;

	private View progressbarLayout;
	private View warningLayout;
	private long waitingPeriodStartTime;
	private boolean anyGpsPointReceived;
	private boolean warningWasAlreadyShown;

	/**
	 * Constructor
	 * @param parentActivity the parent activity
	 */
	public GpsNotFoundController(Activity parentActivity)
	{
		progressbarLayout = parentActivity.findViewById(R.id.gps_progressbar_layout);
		warningLayout = parentActivity.findViewById(R.id.gps_warning_layout);

		progressbarLayout.setOnClickListener(this);
		warningLayout.setOnClickListener(this);
		
		// Limits the automatic warning to once per controller. Taps can still toggle it at any
		// time.
		warningWasAlreadyShown = false;
	}

	/**
	 * Called when the user touches the progressbar or the warning.
	 * The warning is toggled and the progressbar remains static.
	 */
	@Override
	public void onClick(View view) 
	{
		// INVISIBLE hides the warning but keeps its layout space.
		if (warningLayout.getVisibility() == View.VISIBLE)
		{
			warningLayout.setVisibility(View.INVISIBLE);
		}
		else
		{
			warningLayout.setVisibility(View.VISIBLE);
			// Repositioned on every show because the margin depends on whether a workout is
			// ongoing.
			updateWarningMessageLayoutPosition();
		}
	}

	/**
	 * Shows the GPS not found warning message
	 */
	public void showWarningMessage() {
		ViewUtils.setVisibilityIfChanged(warningLayout, true);
		updateWarningMessageLayoutPosition();
    }
	
	/**
	 * Depending on whether it is displayed in pre-workout or workout,
	 * we position it with a different top margin.
	 */
	public void updateWarningMessageLayoutPosition()
	{
		int topMarginResource;
		
		if (!WorkoutManager.hasOngoingWorkout())
		{
			topMarginResource = R.dimen.gps_not_found_pre_workout_top_margin;
		}
		else
		{
			topMarginResource = R.dimen.gps_not_found_workout_top_margin;
		}
		
		GpsNotFoundHistoryWarningController.setTopMargin(warningLayout, topMarginResource);	
	}

	/**
	 * Shows the GPS rotating progressbar
	 */
	public void showRotatingProgressBar() {
		ViewUtils.setVisibilityIfChanged(progressbarLayout, true);
    }

	/**
	 * Shows the GPS warning messages if it wasn't already shown once
	 */
	public void showWarningMessageIfNotYetShown() {
		if (!warningWasAlreadyShown)
		{
			showWarningMessage();
			// Never cleared in this class, so the automatic warning appears at most once per
			// instance.
			warningWasAlreadyShown = true;
		}
	}

	/**
	 * Hides both views
	 */
	public void hideAllViews() {
		ViewUtils.setVisibilityIfChanged(progressbarLayout, false);
		ViewUtils.setVisibilityIfChanged(warningLayout, false);
    }

	
	/**
	 * The controller makes sure to display the GPS warning only if
	 * the GPS takes too long to be triggered. This is done by
	 * starting a clock every time the back end enters a state
	 * in which it waits for a GPS lock. Every time a GPS update
	 * is received, the waiting timer is reset.
	 */
	void resetWaitingTimeAndFlags() {
		waitingPeriodStartTime = SystemClock.uptimeMillis();
		anyGpsPointReceived = false;
    }

	void onGpsPointReceived() {
		// Each point restarts the clock, so the timeout measures time since the last point rather
		// than since waiting began.
		waitingPeriodStartTime = SystemClock.uptimeMillis();
		anyGpsPointReceived = true;
	}

	boolean waitedTooLongForGps() {
		// uptimeMillis stops during deep sleep, so time asleep does not count. The limit must be
		// strictly exceeded.
		return SystemClock.uptimeMillis() - waitingPeriodStartTime
				> TIME_UNTIL_GPS_WARNING;
	}

	public boolean wasAnyGpsPointReceived() {
		return anyGpsPointReceived;
	}
}
