/*
 * Zooms and pans a MapView so that a geo rectangle in microdegrees fits inside a pixel sub-area of
 * the view. fitRectangleInArea first zooms to a span enlarged by margins and then centres the
 * rectangle on the area. It caps the zoom at MAX_ZOOM_LEVEL_FOR_FITTING, then zooms out one level
 * at a time, re-centring after each step, until the projected rectangle lies inside the area or
 * zoom reaches 1. Every pan goes through alignGeoPointWithPixelPoint, which moves the map centre.
 */
package com.solveren.android.exerciselogging.tracking.map;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

public class MapControlHelper {
	
	public static final int DEFAULT_ZOOM_LEVEL = 16;
	
	/**
	 * Evaluates to 16, the same as the default zoom.
	 */
	private static final int MAX_ZOOM_LEVEL_FOR_FITTING = Math.min(21, DEFAULT_ZOOM_LEVEL);
	
	private final MapView mapView;

	public MapControlHelper(MapView mapView) {
		this.mapView = mapView;
	}
	
	/**
	 * Moves the centre by the offset between the view centre and the target pixel. Example: centre
	 * (240,400), target (240,300), geoPoint at (250,350): the new centre pixel is (250,450), and
	 * once that is centred the geoPoint sits at (240,300).
	 */
	public void alignGeoPointWithPixelPoint(GeoPoint geoPoint, Point pixelPoint) {
		Projection projection = mapView.getProjection();
		Point mapPixelCenter = getMapCenter();
		Point geoCenterInPixels = projection.toPixels(geoPoint, null);
		int shiftedCenterX = geoCenterInPixels.x + (mapPixelCenter.x - pixelPoint.x);
		int shiftedCenterY = geoCenterInPixels.y + (mapPixelCenter.y - pixelPoint.y);
		GeoPoint shiftedGeoCenter = projection.fromPixels(shiftedCenterX, shiftedCenterY);
		mapView.getController().setCenter(shiftedGeoCenter);
	}
	
	public void fitRectangleInArea(RectF geoRectangleToFit, Rect pixelBoundaryArea) {
		MapController mapController = mapView.getController();
		
		/* This is where it should be placed */
		Point pixelBoundaryAreaCenter = new Point(pixelBoundaryArea.centerX(), pixelBoundaryArea.centerY());
		GeoPoint geoRectangleToFitCenter = new GeoPoint((int)geoRectangleToFit.centerY(), (int)geoRectangleToFit.centerX());
		
		// A zoom change moves every pixel position, so alignment has to come after each zoom.
		approximatelyZoomToSpan(geoRectangleToFit, pixelBoundaryArea);
		alignGeoPointWithPixelPoint(geoRectangleToFitCenter, pixelBoundaryAreaCenter);
		
		enforceMaximumZoomLimit(mapController, pixelBoundaryAreaCenter, geoRectangleToFitCenter);
		
		int zoomLevel = mapView.getZoomLevel();
		// Stopping at zoom 1 ends the loop even if the rectangle never fits.
		while (zoomLevel > 1 && !doesRectangleFitArea(geoRectangleToFit, pixelBoundaryArea)) {
			zoomLevel--;
			mapController.setZoom(zoomLevel);
			alignGeoPointWithPixelPoint(geoRectangleToFitCenter, pixelBoundaryAreaCenter);
		}
	}
	
	private void enforceMaximumZoomLimit(MapController mapController,
			Point pixelBoundaryAreaCenter, GeoPoint geoRectangleToFitCenter) {
		int zoomLevel = mapView.getZoomLevel();
		
		if (zoomLevel > MAX_ZOOM_LEVEL_FOR_FITTING) {
			mapController.setZoom(MAX_ZOOM_LEVEL_FOR_FITTING);
			alignGeoPointWithPixelPoint(geoRectangleToFitCenter, pixelBoundaryAreaCenter);
			zoomLevel = MAX_ZOOM_LEVEL_FOR_FITTING;
		}
	}

	public void approximatelyZoomToSpan(RectF geoRectangleToFit, Rect pixelBoundaryArea) {
		RectF extendedBoundaryRect = computeZoomRectForTargetArea(geoRectangleToFit, pixelBoundaryArea);
		// zoomToSpan takes the latitude span first, so height comes before width.
		mapView.getController().zoomToSpan((int)extendedBoundaryRect.height(), (int)extendedBoundaryRect.width());
	}
	
	private boolean doesRectangleFitArea(RectF geoTargetRectangle, Rect pixelBoundaryArea) {
		Rect geoTargetRectangleInPixels = GeoUtils.convertGeoRectToPixelRect(mapView.getProjection(), geoTargetRectangle);
		// True only when the whole projected rectangle lies inside the area.
		return pixelBoundaryArea.contains(geoTargetRectangleInPixels);
	}
	
	public Point getMapCenter() {
		return new Point(mapView.getWidth() / 2, mapView.getHeight() / 2);
	}
	
	private RectF computeZoomRectForTargetArea(RectF geoTargetRectangle, Rect pixelBoundaryArea) {
		// Geo units per pixel of the target area; a zero-height or zero-width area gives an
		// infinite or NaN ratio.
		float latPerPixel = geoTargetRectangle.height() / pixelBoundaryArea.height();
		float longPerPixel = geoTargetRectangle.width() / pixelBoundaryArea.width();
		
		/* Map boundary is usually a bit larger than the area of application, since it has to cover the map view area, so add some margins around the target area */
		int mapViewWidth = mapView.getWidth();
		int mapViewHeight = mapView.getHeight();
		
		RectF extendedGeoRect = new RectF(geoTargetRectangle);
		// Each margin is the pixel gap between an area edge and the view edge, converted with the
		// same ratio. Example: a rectangle 6000 high shown in area rows 100 to 700 of an 800-row
		// view gives 10 per pixel, margins of 1000 top and bottom, and a span of 8000.
		addMarginsToRectangle(extendedGeoRect, 
				convertPixelSpanToGeoSpan(latPerPixel, 0, pixelBoundaryArea.top), 
				convertPixelSpanToGeoSpan(longPerPixel, 0, pixelBoundaryArea.left), 
				convertPixelSpanToGeoSpan(latPerPixel, pixelBoundaryArea.bottom, mapViewHeight), 
				convertPixelSpanToGeoSpan(longPerPixel, pixelBoundaryArea.right, mapViewWidth));
		return extendedGeoRect;
	}

	private void addMarginsToRectangle(RectF rect, int topMarginGeoValue, int leftMarginGeoValue, int bottomMarginGeoValue, int rightMarginGeoValue) {
		/* Y axis is bottom to top, while X axis is left to right */
		rect.top -= topMarginGeoValue;
		rect.left -= leftMarginGeoValue;
		rect.bottom += bottomMarginGeoValue;
		rect.right += rightMarginGeoValue;
	}
	
	private int convertPixelSpanToGeoSpan(float geoValuePerPixel, int pixelStart, int pixelEnd) {
		int pixelSpan = pixelEnd - pixelStart;
		// The cast truncates toward zero.
		return (int)(pixelSpan * geoValuePerPixel);
	}
	
}
