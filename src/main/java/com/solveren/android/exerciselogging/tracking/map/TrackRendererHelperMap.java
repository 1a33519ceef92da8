package com.solveren.android.exerciselogging.tracking.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.lorbebex.resources.R;

import java.util.List;

/**
 * This is a concrete implementation of the renderer helper, using the Google Maps API.
 */
public class TrackRendererHelperMap implements TrackRendererHelper {

	/**
	 * The map view supplies the projection, overlay list and controller. It is kept for the whole
	 * lifetime of this helper.
	 */
	private TrackMapView mapView = null;
	private Projection projectionOfMap = null;
	private TrackPathOnMapOverlay trackMapOverlay = null;
	private MapControlHelper mapControlHelper;
	
	private Rect trackDrawingArea = null;
	private int trackDrawingAreaMargin;
	
	boolean isTrackPointBoundaryRectEmpty = true; 
	private float reciprocalMapViewBoundaryWidth;
	private float reciprocalMapViewBoundaryHeight;
	private RectF bitmapRectangle = new RectF();
	private RectF mapViewBoundaryRect = new RectF();

	public TrackRendererHelperMap(TrackMapView mapView) {
		this.mapView = mapView;
		mapControlHelper = new MapControlHelper(mapView);
	}

	@Override
	public void initializeView() {
		// The projection is cached here and read again by updateProjectionWithCurrentView, so
		// initializeView must run before any fit, center or toPixels call.
		projectionOfMap = mapView.getProjection();				

		List<Overlay> overlay_list = mapView.getOverlays();
		// The overlay is created only here. Every method that forwards to trackMapOverlay needs
		// initializeView to have run first.
		trackMapOverlay = new TrackPathOnMapOverlay(mapView);
		overlay_list.add(trackMapOverlay);
		mapView.invalidate();
	}
	
	@Override
	public void clearView() {
		mapView.getOverlays().remove(trackMapOverlay);
	}

	
	@Override
	public void invalidate(Rect invalidationArea, boolean isBoundaryChanged) {
		if (isBoundaryChanged) {
			// The dimentions of the bitmap have been changed, and in this case we have no 
			// choice except invalidating the whole view
			mapView.invalidate();
		}
		else {
			// Since the dimentions haven't changed, we invalidate only the dirty rect
			mapView.invalidate(invalidationArea);
		}		
	}
	
	@Override
	public void fitTrackBoundaryToView(RectF geoTrackBoundaryRect) {
		// Insets a copy, so the stored drawing area keeps its full size. The margin applies on
		// each side: a 480x800 area with margin 20 becomes 440x760.
		Rect trackDrawingAreaWithMargin = new Rect(trackDrawingArea);
		trackDrawingAreaWithMargin.inset(trackDrawingAreaMargin, trackDrawingAreaMargin);
		mapControlHelper.fitRectangleInArea(geoTrackBoundaryRect, trackDrawingAreaWithMargin);
		trackMapOverlay.setTrackGeoBoundaryRectangle(geoTrackBoundaryRect);
		trackMapOverlay.saveMetadataForCurrentView();
		// Computed after the map has been moved. A null rectangle counts as empty.
		isTrackPointBoundaryRectEmpty = geoTrackBoundaryRect == null || geoTrackBoundaryRect.isEmpty();
		// The map has just moved, so the geo bounds and reciprocals used by toPixels must be
		// refreshed.
		updateProjectionWithCurrentView();
	}
	
	@Override
	public void centerOnLocation(GeoPoint currentLocation,
			boolean zoomToOverview) {
		if (zoomToOverview) {
			// The zoom is set before aligning, because the alignment depends on the current scale.
			mapView.getController().setZoom(16);
		}
		// Centers on the track drawing area rather than the whole view, so the location stays
		// clear of anything covering the rest.
		Point drawingAreaCenter = new Point(trackDrawingArea.centerX(), trackDrawingArea.centerY());
		mapControlHelper.alignGeoPointWithPixelPoint(currentLocation, drawingAreaCenter);
		trackMapOverlay.saveMetadataForCurrentView();
		updateProjectionWithCurrentView();
	}
	
	
	private void updateProjectionWithCurrentView()
	{
		// Pixel y grows downward while latitude grows upward. So the bottom pixel row gives the
		// smaller latitude, which is stored in top, and height stays positive.
		GeoPoint topLeftGeoPoint = projectionOfMap.fromPixels(0, mapView.getHeight());
		GeoPoint bottomRightGeoPoint = projectionOfMap.fromPixels(mapView.getWidth(), 0);
		mapViewBoundaryRect.top = topLeftGeoPoint.getLatitudeE6(); 
		mapViewBoundaryRect.left = topLeftGeoPoint.getLongitudeE6(); 
		mapViewBoundaryRect.bottom = bottomRightGeoPoint.getLatitudeE6(); 
		mapViewBoundaryRect.right = bottomRightGeoPoint.getLongitudeE6();
		// Reciprocals are stored so toPixels multiplies instead of divides. If the view is not
		// laid out yet, both corners coincide, and float division by zero gives Infinity.
		reciprocalMapViewBoundaryWidth = (float)1/(mapViewBoundaryRect.right - mapViewBoundaryRect.left);
		reciprocalMapViewBoundaryHeight = (float)1/(mapViewBoundaryRect.bottom - mapViewBoundaryRect.top);
	}
	
	@Override
	public RectF getViewBoundaryInGeoCoords() {
		// Returns the live rectangle, which is updated in place. Callers see later view changes.
		return mapViewBoundaryRect;
	}

	
	@Override
	public void setStartEndPoint(Point startPoint, Point endPoint, int accuracyCircleRadius) {
		trackMapOverlay.setStartEndPoint(startPoint, endPoint, accuracyCircleRadius);
	}
	
	@Override
	public BitmapDrawable loadBluePointBitmap() {
		return (BitmapDrawable)mapView.getResources().getDrawable(R.drawable.blue_dot);
	}
	
	
	@Override
	public void setBitmap(Bitmap bitmap) {
		trackMapOverlay.setBitmap(bitmap);
		// toPixels scales by these dimensions. Until a bitmap is set they are 0, and every point
		// maps to (0, 0).
		bitmapRectangle.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	
	@Override
	public void toPixels(int latitudeE6, int longitudeE6, Point result) {
		// The mapViewBoundaryRect is in GeoCoordinates with the order of latitude and longitude
		// (of the top-left and bottom-right corners of the map view). However, the mapViewBoundaryRect
		// is a RectF, using floats.
		// In this method we calculate the formula 
		//		bitmapSizeOnScreen * (latitudeE6 - mapViewBoundaryRect.top) / mapViewBoundaryRect.height
		// for the absolute position of the point of interest (corresponding to latitudeE6,longitudeE6)
		// inside a bitmap 'bitmapSizeOnScreen' pixels wide/high on the screen.
		// However, the bitmap size is variable, and its reference point is left-bottom.
		float pointXPositionInView = reciprocalMapViewBoundaryWidth * (longitudeE6 - mapViewBoundaryRect.left);
		// Fractions run from 0 to 1 across the view: 0 at the left and south edges, 1 at the right
		// and north edges.
		float pointYPositionInView = reciprocalMapViewBoundaryHeight * (latitudeE6 - mapViewBoundaryRect.top);
		
		// The cast truncates toward zero. Example: a 400x600 bitmap at fraction 0.25 gives x =
		// 100.
		result.x = (int)(bitmapRectangle.right * pointXPositionInView);
		// Flipped, because bitmap rows grow downward. Fraction 0.25 in a 600-pixel-high bitmap
		// gives y = 600 - 150 = 450.
		result.y = (int)(bitmapRectangle.bottom - bitmapRectangle.bottom * pointYPositionInView);
		
	}
	
	
	// Converts meters to pixels using the projection's scale at the equator
	@Override
	public int getPixels(int meters) {
		int pixelsAtEquator = (int)projectionOfMap.metersToEquatorPixels(meters);
		return pixelsAtEquator;
	}
	
	@Override
	public void setTrackDrawingAreaWithMargin(Rect trackDrawingArea, int margin) {
		this.trackDrawingArea = trackDrawingArea;
		this.trackDrawingAreaMargin = margin;
		// The overlay needs the same area. This must come after initializeView has created it.
		trackMapOverlay.setTrackDrawingArea(trackDrawingArea);
	}
	
	@Override
	public Rect getTrackDrawingArea() {
		return trackDrawingArea;
	}
	
	@Override
	public int getDesiredTrackDrawingAreaMargin() {
		return trackDrawingAreaMargin;
	}

	public int getZoomLevel() {
		return mapView.getZoomLevel();
	}

	@Override
	public void saveViewMetadataAndUpdateProjection() {
		// Same order as the fit and center methods: overlay metadata first, then the geo bounds.
		trackMapOverlay.saveMetadataForCurrentView();
		updateProjectionWithCurrentView();
	}

}
