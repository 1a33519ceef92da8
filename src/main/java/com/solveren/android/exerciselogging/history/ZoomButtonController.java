package com.solveren.android.exerciselogging.history;

import android.app.Activity;
import android.view.View;
import android.widget.ZoomControls;

import com.solveren.android.exerciselogging.tracking.map.FollowMode;
import com.solveren.android.exerciselogging.tracking.map.TrackMapView;
import com.solveren.android.exerciselogging.tracking.map.TrackRenderer;

/**
 * Wires the map's zoom buttons: a zoom changes the map by one level and leaves the view where the
 * user put it, so the track is redrawn for the new zoom instead of being refitted.
 */
public class ZoomButtonController {
	private final TrackMapView trackMapView;
	private final TrackRenderer trackRenderer;

	public ZoomButtonController(Activity activity, TrackMapView trackMapView, TrackRenderer trackRenderer) {
		this.trackMapView = trackMapView;
		this.trackRenderer = trackRenderer;
		ZoomControls zoomControls = (ZoomControls) trackMapView.getZoomControls();
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomBy(1);
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomBy(-1);
			}
		});
	}

	private void zoomBy(int levels) {
		trackMapView.getController().setZoom(trackMapView.getZoomLevel() + levels);
		trackRenderer.getTrackOnMapFollower().setFollowMode(FollowMode.MANUAL_ZOOM_AND_PAN);
		trackRenderer.forceCompleteTrackRedraw();
	}
}
