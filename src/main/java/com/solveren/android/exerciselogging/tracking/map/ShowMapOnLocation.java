/*
 * One-shot location listener that reveals a TrackMapView when a location arrives. On the first
 * update it clears the map's forced invisibility and unregisters itself from CurrentLocation. It
 * asks for unfiltered locations, so a raw fix is enough. The constructor does not register it.
 */
package com.solveren.android.exerciselogging.tracking.map;

import com.solveren.android.exerciselogging.tracking.location.CompactLocation;
import com.solveren.android.exerciselogging.tracking.location.CurrentLocation;
import com.lorbebex.common.android.utils.DebugUtils;

public class ShowMapOnLocation implements CurrentLocation.OnLocationChangedListener {
	private TrackMapView mapView;
	private CurrentLocation currentLocation;

	public ShowMapOnLocation(TrackMapView mapView, CurrentLocation currentLocation) {
		DebugUtils.debugLog("ShowMapOnLocation", "ShowMapOnLocation(TrackMapView, CurrentLocation)");
		this.mapView = mapView;
		this.currentLocation = currentLocation;
	}

	@Override
	public void onLocationChanged(CompactLocation location) {
		DebugUtils.debugLog("ShowMapOnLocation", "onLocationChanged(CompactLocation)");
		this.mapView.setForceInvisible(false);
		// Unregistering right away keeps later updates from touching the map's visibility again.
		stop();
	}

	@Override
	public boolean requiresLocationFiltering() {
		return false;
	}

	public void stop() {
		DebugUtils.debugLog("ShowMapOnLocation", "stop()");
		this.currentLocation.removeOnLocationChangedListener(this);		
	}
}
