package com.solveren.android.exerciselogging.tracking.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.maps.GeoPoint;

/**
 * What TrackRenderer needs from the view it draws the track on: a map (TrackRendererHelperMap) or
 * a plain grid (TrackRendererHelperNoMap). Geo coordinates are in millionths of a degree.
 */
public interface TrackRendererHelper {
	void initializeView();

	void clearView();

	void invalidate(Rect invalidationArea, boolean isBoundaryChanged);

	void fitTrackBoundaryToView(RectF geoTrackBoundaryRect);

	void centerOnLocation(GeoPoint currentLocation, boolean zoomToOverview);

	RectF getViewBoundaryInGeoCoords();

	void setStartEndPoint(Point startPoint, Point endPoint, int accuracyCircleRadius);

	BitmapDrawable loadBluePointBitmap();

	void setBitmap(Bitmap bitmap);

	void toPixels(int latitudeE6, int longitudeE6, Point result);

	int getPixels(int meters);

	void setTrackDrawingAreaWithMargin(Rect trackDrawingArea, int margin);

	Rect getTrackDrawingArea();

	int getDesiredTrackDrawingAreaMargin();

	void saveViewMetadataAndUpdateProjection();
}
