package com.solveren.android.exerciselogging.tracking.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.maps.GeoPoint;
import com.lorbebex.resources.R;

/**
 * This is a concrete implementation of the renderer helper, when no map is required to be
 * inserted to the activity. The displayed track is only a path drawn over a conventional image.   
 */
public class TrackRendererHelperNoMap implements TrackRendererHelper {
	private static final float SCREEN_EXPAND_RATE = 0.15f;
	
	TrackNoMapView trackNoMapView = null;
	float extendedBoundaryRectangleHeight = 0f;
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;
	
	public TrackRendererHelperNoMap(TrackNoMapView trackNoMapView) {
		this.trackNoMapView = trackNoMapView;
	}
	
	/**
	 * Without a map there is no overlay to add or remove. The view draws the bitmap itself.
	 */
	@Override
	public void initializeView() {
	}

	@Override
	public void clearView() {
	}

	/**
	 * There is no map to pan or zoom, so this is a no-op.
	 */
	@Override
	public void centerOnLocation(GeoPoint currentLocation,
			boolean zoomToOverview) {
	}

	@Override
	public RectF getViewBoundaryInGeoCoords() {
		return trackNoMapView.getViewBoundaryInGeoCoords();
	}

	@Override
	public void invalidate(Rect invalidationArea, boolean isBoundaryChanged) {
		if (isBoundaryChanged) {
			// The dimensions of the bitmap have been changed, and in this case we have no 
			// choice except invalidating the whole view
			trackNoMapView.invalidate();
		}
		else {
			// Since the dimensions haven't changed, we invalidate only the dirty rectangle
			trackNoMapView.invalidate(invalidationArea);
		}		
	}

	
	private RectF getExtendedTrackBoundaryRectInGeo(RectF trackBoundaryRectInGeo) {
		float ratioOfScreen;
		
		if ((bitmapHeight > 0) && (bitmapWidth > 0)) {
			// Note: 100 extra pixels are added to the bitmap width
			ratioOfScreen = (float)bitmapHeight/(bitmapWidth + 100);
		}
		else {
			// Fallback used until setBitmap has supplied the bitmap dimensions.
			ratioOfScreen = 1.5f;
		}
		
		float boundaryWidth = trackBoundaryRectInGeo.width();
		float boundaryHeight = trackBoundaryRectInGeo.height();
		float centerX = trackBoundaryRectInGeo.centerX();
		float centerY = trackBoundaryRectInGeo.centerY();
		
		
		// Tries to maintain the ratio between the rectangle boundary and the screen resolution.
		if (boundaryHeight / boundaryWidth > ratioOfScreen) {
			boundaryWidth = boundaryHeight / ratioOfScreen;
		}
		else {
			boundaryHeight = boundaryWidth * ratioOfScreen;
		}
		// Half of the size, extended by 15% of the size on each side
		boundaryWidth *= 0.65f;
		boundaryHeight *= 0.65f;
		
		return new RectF(centerX - boundaryWidth, centerY - boundaryHeight,
							centerX + boundaryWidth, centerY + boundaryHeight);
	}
	
	@Override
	public void fitTrackBoundaryToView(RectF boundaryRectangle) {
		RectF extendedTrackBoundaryRectInGeo = getExtendedTrackBoundaryRectInGeo(boundaryRectangle);
		
		trackNoMapView.updateProjectionToFitTrackBoundary(extendedTrackBoundaryRectInGeo);
		
		// keeps the height in geo coords used for the bitmap, so that getPixels uses the same one
		extendedBoundaryRectangleHeight = (int)extendedTrackBoundaryRectInGeo.height();
	}
	
	@Override
	public void setStartEndPoint(Point startPoint, Point endPoint, int accuracyCircleRadius) {
		trackNoMapView.setStartEndPoint(startPoint, endPoint, accuracyCircleRadius);
	}

	@Override
	public void saveViewMetadataAndUpdateProjection() {
	}
	
	@Override
	public BitmapDrawable loadBluePointBitmap() {
		return (BitmapDrawable)trackNoMapView.getResources().getDrawable(R.drawable.blue_dot);
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		trackNoMapView.setBitmap(bitmap);
		
		// These feed the aspect ratio and getPixels, so setBitmap should precede
		// fitTrackBoundaryToView.
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
	}

	@Override
	public void toPixels(int latitudeE6, int longitudeE6, Point result) {
		trackNoMapView.toPixels(latitudeE6, longitudeE6, result);
	}

	@Override
	public int getPixels(int meters) {
		// this refers to the height of the bitmap in degrees (i.e. 1,000,000 * decimal degrees)
		float bitmapHeightInDegrees = extendedBoundaryRectangleHeight;

		// in geo-coordinates, 1E6 units are one decimal degree, which is about 111000 meters
		float bitmapHeightInGeoCoordinates = 111000 * bitmapHeightInDegrees / 1000000;
		
		// Scales the bitmap height by the ratio of the given meters to the bitmap height in meters
		return (int)(bitmapHeight * meters / bitmapHeightInGeoCoordinates); 
	}

	@Override
	public void setTrackDrawingAreaWithMargin(Rect trackDrawingArea, int trackDrawingAreaMargin) {
		trackNoMapView.setTrackDrawingAreaWithMargin(trackDrawingArea, trackDrawingAreaMargin);
		
	}

	@Override
	public Rect getTrackDrawingArea() {
		return trackNoMapView.getTrackDrawingArea();
	}

	@Override
	public int getDesiredTrackDrawingAreaMargin() {
		return trackNoMapView.getTrackDrawingAreaMargin();
	}
}
