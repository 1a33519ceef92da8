/*
 * Breaks reference chains from a MapActivity and its MapView so both can be garbage-collected once
 * the screen is gone. cleanupMapActivity nulls the activity's fields by reflection, cleans the map
 * view, and then swaps in an empty content view. The MapView path first drops listeners,
 * zoom-button handlers and overlays and detaches views from their parents, and then nulls internal
 * MapView fields through MemoryLeakUtils, which logs reflection failures instead of throwing.
 */
package com.solveren.android.exerciselogging.uiutils.memoryleaks;

import android.view.ViewGroup;
import android.widget.ZoomControls;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.solveren.android.common.ViewUtils;
import com.solveren.android.exerciselogging.tracking.map.TrackMapView;

public class MapMemoryLeakUtils {
	public static void cleanupMapActivity(MapActivity activity, MapView mapView) {
		// Release the activity's internal map reference.
		MemoryLeakUtils.setFieldToNull(MapActivity.class, activity, "mMap");

		// mapView arrives as a parameter, so nulling the activity's own fields here does not lose
		// the reference that the map view cleanup below still uses.
		MemoryLeakUtils.setAllNonStaticDeclaredFieldsToNull(activity);

		if(mapView != null) {
			fixMemoryLeaksForMapView(mapView);
		}

		MemoryLeakUtils.disconnectContentView(activity);
	}

	public static void fixMemoryLeaksForTrackMapView(TrackMapView trackMapView) {
		// The size listener exists only on the TrackMapView subclass, so it is cleared here before
		// the shared MapView cleanup.
		trackMapView.setOnSizeChangedListener(null);
		fixMemoryLeaksForMapView(trackMapView);
	}
	
	public static void fixMemoryLeaksForMapView(MapView mapView) {
		disconnectMapViewFromEverything(mapView);
		fixLeakingMapTiles(mapView);
	}
	
    private static void fixLeakingMapTiles(MapView mapView) {
        // Each name is a private MapView field; a missing name only yields a logged exception
        // inside setFieldToNull, so the remaining fields are still tried.
        MemoryLeakUtils.setFieldToNull(MapView.class, mapView, "mMap");
        MemoryLeakUtils.setFieldToNull(MapView.class, mapView, "mConverter");
        MemoryLeakUtils.setFieldToNull(MapView.class, mapView, "mController");
        MemoryLeakUtils.setFieldToNull(MapView.class, mapView, "mZoomHelper");
    }
	
	private static void disconnectMapViewFromEverything(MapView mapView) {
		mapView.setOnTouchListener(null);
		mapView.setOnClickListener(null);
		mapView.setOnLongClickListener(null);
		mapView.setOnKeyListener(null);

		@SuppressWarnings("deprecation")
		ViewGroup zoomControls = (ZoomControls)mapView.getZoomControls();
		if(zoomControls != null) {
			zoomControls.getChildAt(0).setOnClickListener(null);
			zoomControls.getChildAt(1).setOnClickListener(null);
		}

		mapView.getOverlays().clear();
		
		ViewUtils.disconnectViewFromParent(zoomControls);
		ViewUtils.disconnectViewFromParent(mapView);
	}
}
