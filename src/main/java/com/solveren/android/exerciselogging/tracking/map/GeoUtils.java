/*
 * Converts between geographic rectangles in microdegrees (x longitude, y latitude) and pixel
 * rectangles through a map Projection, and converts a location to a GeoPoint. A geo RectF keeps
 * top as the smaller latitude and bottom as the larger one, so height() stays positive while the
 * rectangle's bottom lines up with the screen's top edge.
 */
package com.solveren.android.exerciselogging.tracking.map;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Projection;
import com.solveren.android.exerciselogging.tracking.location.CompactLocation;

public class GeoUtils {

	public static Rect convertGeoRectToPixelRect(Projection projection, RectF geoRect) {
		// The screen's top-left corner has the larger latitude, which this rectangle stores in
		// bottom.
		GeoPoint geoTopLeftPoint = new GeoPoint((int)geoRect.bottom, (int)geoRect.left);
		Point topLeftPoint = projection.toPixels(geoTopLeftPoint, null);
		
		GeoPoint geoBottomRightPoint = new GeoPoint((int)geoRect.top, (int)geoRect.right);
		Point bottomRightPoint = projection.toPixels(geoBottomRightPoint, null);
		Rect pixelRect = new Rect(topLeftPoint.x, topLeftPoint.y, bottomRightPoint.x, bottomRightPoint.y);
		
		return pixelRect;
	}

	public static RectF convertPixelRectToGeoRect(Projection projection, Rect pixelRect) {
		// Pixel y grows downward, so the pixel bottom gives the smaller latitude, which goes into
		// the geo rectangle's top.
		GeoPoint geoTopLeftPoint = projection.fromPixels(pixelRect.left, pixelRect.bottom);
		GeoPoint geoBottomRightPoint = projection.fromPixels(pixelRect.right, pixelRect.top);
		RectF geoRect = new RectF(geoTopLeftPoint.getLongitudeE6(), geoTopLeftPoint.getLatitudeE6(),
				geoBottomRightPoint.getLongitudeE6(), geoBottomRightPoint.getLatitudeE6());
		return geoRect;
	}

	public static GeoPoint convertLocationToGeoPoint(CompactLocation location) {
		// Casting truncates toward zero, e.g. 59.3293235 becomes 59329323.
		int latitudeE6 = (int) (location.getLatitude() * 1E6);
		int longitudeE6 = (int) (location.getLongitude() * 1E6);
		return new GeoPoint(latitudeE6, longitudeE6);
	}

}
