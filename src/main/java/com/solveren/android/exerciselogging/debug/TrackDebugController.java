/*
 * Drives a debug panel over an exercise's track. An options menu item toggles the panel, and two
 * buttons run checks on the track. Opening the panel, or running the time-difference check, fills
 * a text view with interval and point counts, and adds the network-point count once that check has
 * run. The constructor looks up its views in the activity, so the activity's layout must already
 * contain them.
 */
package com.solveren.android.exerciselogging.debug;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solveren.android.common.ViewUtils;
import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.TrackIterator;
import com.solveren.android.exerciselogging.tracking.location.CompactLocation;
import com.solveren.android.exerciselogging.tracking.location.MaxSpeedAndAccelerationFilterTester;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

public class TrackDebugController implements MenuItem.OnMenuItemClickListener, View.OnClickListener {
	private final Activity activity;
	private final Exercise exercise;
	private final ViewGroup trackDebugScreen;
	private final View btnFilterTrack;
	private final View btnCheckTimeDiff;
	private TextView infoView1;

	/**
	 * -1 means the consistency check has not run yet; until then showGeneralInfo leaves the count
	 * out.
	 */
	private int numNetworkPoints = -1;
	
	public TrackDebugController(Activity activity, Exercise exercise) {
		super();
		this.activity = activity;
		this.exercise = exercise;
		
		trackDebugScreen = (ViewGroup) activity.findViewById(R.id.trackDebugScreen);

		btnFilterTrack = trackDebugScreen.findViewById(R.id.btnFilterTrack);
		btnFilterTrack.setOnClickListener(this);

		btnCheckTimeDiff = trackDebugScreen.findViewById(R.id.btnCheckTimeDiff);
		btnCheckTimeDiff.setOnClickListener(this);

		infoView1 = (TextView) trackDebugScreen.findViewById(R.id.infoView1);
	}

	public void createOptionsMenu(Menu menu) {
		// Adds item id 5 in group 0 at the end of the menu.
		menu.add(0, 5, menu.size(), "show/hide debug info").setOnMenuItemClickListener(this);
	}

	/**
	 * doMakeScreenVisible is true only when the panel is GONE. The info text is refreshed only
	 * when the panel is being shown.
	 */
	void toggleShowDebugScreen() {
		boolean doMakeScreenVisible = (trackDebugScreen.getVisibility() == View.GONE);
		ViewUtils.setVisibilityIfChanged(trackDebugScreen, doMakeScreenVisible);
		if (doMakeScreenVisible) {
			showGeneralInfo();
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		toggleShowDebugScreen();
		// Returning false leaves the click unconsumed, so normal menu handling continues.
		return false;
	}

	@Override
	public void onClick(View view) {
		if (view == btnFilterTrack) {
			testFilterTrack();
		} else if (view == btnCheckTimeDiff) {
			// The check runs first so that the refreshed info includes the new network count.
			testTrackHistoryForInconsistency();
			showGeneralInfo();
		}
	}
	
	private void showGeneralInfo() {
		StringBuilder infoBuilder = new StringBuilder();
		infoBuilder.append("Num Track Intervals: ").append(exercise.getTrack().getTrackIntervals().size()).append('\n');
		infoBuilder.append("Num Track Points: ").append(exercise.getTrack().getNumTrackPoints());
		if (numNetworkPoints != -1) {
			infoBuilder.append("\n");
			infoBuilder.append("Num Network Points: ").append(numNetworkPoints).append('\n');
		}
		infoView1.setText(infoBuilder.toString());
	}

	private void testFilterTrack() {
		DebugUtils.assertError();
		MaxSpeedAndAccelerationFilterTester filterTest = new MaxSpeedAndAccelerationFilterTester(activity.getApplicationContext());
		filterTest.filterTrack(exercise);
	}
	
	/**
	 * Walks the track and acts only on NEW_POINT states. For those it counts non-GPS locations and
	 * logs gaps under 300 ms between consecutive new points. Example: points at 1000, 1200 and
	 * 1600 ms log 200 only.
	 */
	private void testTrackHistoryForInconsistency() {
		// Reset to 0 so each run counts from scratch and the info shows the count from then on.
		numNetworkPoints = 0;
		TrackIterator iterator = exercise.getTrack().getIterator();
		CompactLocation prevLocation = null;
		while (iterator.hasNext()) {
			iterator.next();
			if (iterator.getState() == TrackIterator.State.NEW_POINT) {
				CompactLocation curLocation = iterator.getTrackPoint().getLocation();
				if (!curLocation.isGpsProvider()) {
					numNetworkPoints++;
				}
				long timeDiff;
				if (prevLocation != null) {
					timeDiff = curLocation.getTime() - prevLocation.getTime();
					if (timeDiff < 300) {
						DebugUtils.debugLog("ManManMan",  String.valueOf(timeDiff));
					}
				} 
				prevLocation = curLocation;
			}
		}
	}

}
