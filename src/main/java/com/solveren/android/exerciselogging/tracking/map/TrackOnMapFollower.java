/*
 * Decides, on each track update, whether and how the renderer's view must be repositioned, based
 * on the follow mode, the current location and the E6 track boundary. updateMapViewArea tests fit
 * using pixel rectangles obtained through the helper's toPixels. Depending on the result, it asks
 * the helper to center, refit, or re-save its projection. Changing the follow mode forces a full
 * redraw through the renderer. The helper is fetched once in the constructor, so it must already
 * exist on the renderer.
 */
package com.solveren.android.exerciselogging.tracking.map;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.android.maps.GeoPoint;
import com.lorbebex.common.android.utils.DebugUtils;

public class TrackOnMapFollower {
	private FollowMode followMode = FollowMode.FIT_TO_VIEW;
	private final TrackRenderer trackRenderer;
	private TrackRendererHelper trackRendererHelper;
	/**
	 * The number of pixels kept clear between the track or location and the edge of the drawing
	 * area before the view is moved.
	 */
	static final int SMALLEST_ALLOWED_TRACK_MARGIN = 15;
	
	public TrackOnMapFollower(TrackRenderer trackRenderer) {
		this.trackRenderer = trackRenderer;
		trackRendererHelper = trackRenderer.getTrackRendererHelper();
		DebugUtils.assertTrue(trackRendererHelper != null);
	}

	/**
	 * Returns true only when the view was refit, recentred in follow mode, or re-saved on a forced
	 * redraw. It returns false when nothing changed, and also after the empty-track centering.
	 * geoTrackBoundaryRect must not be null, since isEmpty is called on it.
	 */
	public boolean updateMapViewArea(GeoPoint currentLocation, RectF geoTrackBoundaryRect, boolean forceRedraw) {
		// An empty boundary together with a known location means the track has no points yet.
		// Manual mode skips this branch and falls through to the last one.
		final boolean trackIsBeingRecordedAndHasNoPoints = (currentLocation != null && geoTrackBoundaryRect.isEmpty() &&
				followMode != FollowMode.MANUAL_ZOOM_AND_PAN);
		boolean currentLocationNeedsToBeDrawn = true;
		Rect pixelDrawingArea = trackRendererHelper.getTrackDrawingArea();
		
		if (trackIsBeingRecordedAndHasNoPoints) {
			// The flag is true only in fit-to-view mode; follow mode passes false when it
			// recentres.
			final boolean allowSmallerZoomLevel = followMode == FollowMode.FIT_TO_VIEW;
			// Center on the current location and do some clever zooming
			trackRendererHelper.centerOnLocation(currentLocation, allowSmallerZoomLevel);
			currentLocationNeedsToBeDrawn = false;
		} else if (followMode == FollowMode.FIT_TO_VIEW) {
			// Refit when forced, when the track plus a 15-pixel border leaves the drawing area, or
			// when the track is small enough that twice its size would still fit.
			if (forceRedraw || doesNotFitDrawingArea(geoTrackBoundaryRect)
					|| wouldFitDrawingAreaAtHigherZoomLevel(geoTrackBoundaryRect)) {
				// Need to zoom
				trackRendererHelper.fitTrackBoundaryToView(geoTrackBoundaryRect);
			} else {
				currentLocationNeedsToBeDrawn = false;
			}
		} else if (followMode == FollowMode.FOLLOW_CURRENT_LOCATION && currentLocation != null) {
			// Recenter when forced, or when the 30-by-30 pixel box around the location is not
			// fully inside the drawing area.
			boolean followLocationPointMustBeDrawn = forceRedraw || !isGeoPointInAllowedDrawingArea(currentLocation, pixelDrawingArea);
			if (followLocationPointMustBeDrawn) {
				trackRendererHelper.centerOnLocation(currentLocation, false);
			} else {
				currentLocationNeedsToBeDrawn = false;
			}
		} else {
			// Reached in manual mode and in follow mode without a location; in both cases only a
			// forced redraw re-saves the view.
			if (forceRedraw) {
				trackRendererHelper.saveViewMetadataAndUpdateProjection();
			} else {
				currentLocationNeedsToBeDrawn = false;
			}
		}
		return currentLocationNeedsToBeDrawn;
	}

	private boolean isGeoPointInAllowedDrawingArea(GeoPoint currentLocation, Rect pixelDrawingArea) {
		Point currentPoint = new Point();
		trackRendererHelper.toPixels(currentLocation.getLatitudeE6(), currentLocation.getLongitudeE6(), currentPoint);
		// Example: a location at (10,200) in area (0,0,480,800) tests (-5,185,25,215), which is
		// not contained, so the location counts as outside.
		return pixelDrawingArea.contains(currentPoint.x - SMALLEST_ALLOWED_TRACK_MARGIN, currentPoint.y - SMALLEST_ALLOWED_TRACK_MARGIN, 
										 currentPoint.x + SMALLEST_ALLOWED_TRACK_MARGIN, currentPoint.y + SMALLEST_ALLOWED_TRACK_MARGIN);
	}

	private boolean wouldFitDrawingAreaAtHigherZoomLevel(RectF geoTrackBoundaryRect) {
		Rect pixelDrawingArea = trackRendererHelper.getTrackDrawingArea();
		int desiredMargin = trackRendererHelper.getDesiredTrackDrawingAreaMargin();
		Rect pixelTrackBoundaryRect = getGeoRectInPixels(geoTrackBoundaryRect);
		// Example: area 480x800, desired margin 20, track 200x300 pixels. Since 420<480 and
		// 620<800, this returns true and the track is refit.
		return pixelTrackBoundaryRect.width()*2 + desiredMargin < pixelDrawingArea.width() &&  
			   pixelTrackBoundaryRect.height()*2 + desiredMargin < pixelDrawingArea.height();
	}

	private boolean doesNotFitDrawingArea(RectF geoTrackBoundaryRect) {
		Rect pixelDrawingArea = trackRendererHelper.getTrackDrawingArea();
		
		Rect pixelTrackBoundaryRect = getGeoRectInPixels(geoTrackBoundaryRect);
		// A negative inset grows the rectangle by 15 pixels on every side before the containment
		// test.
		pixelTrackBoundaryRect.inset(-SMALLEST_ALLOWED_TRACK_MARGIN, -SMALLEST_ALLOWED_TRACK_MARGIN);
		return !pixelDrawingArea.contains(pixelTrackBoundaryRect);
	}

	public Rect getGeoRectInPixels(RectF geoTrackBoundaryRect) {
		// The boundary's bottom is used as the northern latitude and its left as the western
		// longitude, giving the top-left pixel. The int casts truncate any fractional E6 values.
		GeoPoint geoTopLeftPoint = new GeoPoint((int)geoTrackBoundaryRect.bottom, (int)geoTrackBoundaryRect.left);
		Point topLeftPoint = new Point();
		trackRendererHelper.toPixels(geoTopLeftPoint.getLatitudeE6(), geoTopLeftPoint.getLongitudeE6(), topLeftPoint);
		
		GeoPoint geoBottomRightPoint = new GeoPoint((int)geoTrackBoundaryRect.top, (int)geoTrackBoundaryRect.right); 
		Point bottomRightPoint = new Point();
		trackRendererHelper.toPixels(geoBottomRightPoint.getLatitudeE6(), geoBottomRightPoint.getLongitudeE6(), bottomRightPoint);
		
		Rect pixelRect = new Rect();
		pixelRect.set(topLeftPoint.x, topLeftPoint.y, bottomRightPoint.x, bottomRightPoint.y);
		return pixelRect;
	}

	public void setFollowMode(FollowMode followMode) {
		// Only an actual change of mode triggers the complete redraw.
		if (this.followMode != followMode) {
			this.followMode = followMode;
			trackRenderer.forceCompleteTrackRedraw();
		}
	}
}
