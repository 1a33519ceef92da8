/*
 * Turns an exercise into lines on an off-screen bitmap. Init must run first, since render calls
 * the follower without a null check. onSizeChanged then creates the bitmap, and each track change
 * from the listener stores the exercise and renders. render finds the geo bounds of all points,
 * lets the follower move the view area, clears the bitmap and redraws every point, and adds
 * split-time markers when they are set up. It then hands the start and end points to the helper
 * and invalidates the view; hide and show toggle a flag and clear or redraw.
 */
package com.solveren.android.exerciselogging.tracking.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.android.maps.GeoPoint;
import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.OnTrackChangedListenerList;
import com.solveren.android.exerciselogging.exercise.TrackInterval;
import com.solveren.android.exerciselogging.exercise.TrackPoint;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.tracking.location.CompactLocation;
import com.solveren.android.exerciselogging.tracking.location.LocationUtils;

/**
 * Draws the path of an exercise into a bitmap the size of the view, which the helper shows over
 * the map or the grid, and keeps the view area on the track through a TrackOnMapFollower. The
 * start point, and the last point with its accuracy circle, are handed to the helper to draw.
 */
public class TrackRenderer implements OnSizeChangedListener, OnTrackChangedListenerList.OnTrackChangedListener {

	private final TrackRendererHelper trackRendererHelper;
	private final UserSettings userSettings;
	private final boolean shouldDisplayAccuracyCircle;
	private final boolean showSplitTimeMarker;

	private TrackOnMapFollower trackOnMapFollower;
	private SplitTimeMarkerRenderer splitTimeMarkerRenderer;
	private Bitmap pathBitmap;
	private Canvas pathCanvas;
	/**
	 * Shared with the split-time renderer in render: a 6-pixel opaque stroke with round ends and
	 * joins.
	 */
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Exercise exercise;
	/**
	 * While false, render returns at once; show sets it back and redraws in full.
	 */
	private boolean visible = true;

	public TrackRenderer(TrackRendererHelper trackRendererHelper, UserSettings userSettings, boolean shouldDisplayAccuracyCircle, boolean showSplitTimeMarker) {
		this.trackRendererHelper = trackRendererHelper;
		this.userSettings = userSettings;
		this.shouldDisplayAccuracyCircle = shouldDisplayAccuracyCircle;
		this.showSplitTimeMarker = showSplitTimeMarker;
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeWidth(6);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setARGB(255, 14, 41, 255);
	}

	public void Init() {
		trackRendererHelper.initializeView();
		trackOnMapFollower = new TrackOnMapFollower(this);
	}

	public TrackRendererHelper getTrackRendererHelper() {
		return trackRendererHelper;
	}

	public TrackOnMapFollower getTrackOnMapFollower() {
		return trackOnMapFollower;
	}

	public boolean isVisible() {
		return visible;
	}

	public void hide() {
		visible = false;
		// Without a bitmap there is nothing to clear; otherwise the start and end markers are
		// removed and the whole view is invalidated.
		if (pathCanvas != null) {
			pathCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			trackRendererHelper.setStartEndPoint(null, null, 0);
			trackRendererHelper.invalidate(null, true);
		}
	}

	public void show() {
		visible = true;
		forceCompleteTrackRedraw();
	}

	public void initSplitTimeRenderer(Exercise exercise) {
		// Without split-time markers the field stays null and render skips them.
		if (showSplitTimeMarker) {
			splitTimeMarkerRenderer = new SplitTimeMarkerRenderer(userSettings, trackRendererHelper);
			splitTimeMarkerRenderer.calculateMarkersAndSplitTimes(exercise);
			forceCompleteTrackRedraw();
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A zero size, as before layout, is skipped because Bitmap.createBitmap rejects it; each
		// real size gets a new bitmap and a full redraw.
		if (w > 0 && h > 0) {
			pathBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			pathCanvas = new Canvas(pathBitmap);
			trackRendererHelper.setBitmap(pathBitmap);
			forceCompleteTrackRedraw();
		}
	}

	@Override
	public void onTrackHasNewPoints(Exercise exercise) {
		this.exercise = exercise;
		render(false);
	}

	@Override
	public void onTrackIntervalStarted(Exercise exercise) {
		onTrackHasNewPoints(exercise);
	}

	@Override
	public void onTrackIntervalEnded(Exercise exercise) {
		onTrackHasNewPoints(exercise);
	}

	public void forceCompleteTrackRedraw() {
		// The flag only reaches the follower; the bitmap is cleared and fully redrawn in both
		// cases.
		render(true);
	}

	private void render(boolean forceRedraw) {
		// Nothing is drawn until the renderer is visible, sized, given an exercise and has a
		// drawing area, nor when the track has no location at all.
		if (!visible || pathBitmap == null || exercise == null || trackRendererHelper.getTrackDrawingArea() == null) {
			return;
		}
		RectF geoTrackBoundaryRect = computeGeoTrackBoundary();
		CompactLocation lastLocation = getLastLocation();
		if (lastLocation == null) {
			return;
		}
		GeoPoint currentLocation = new GeoPoint(LocationUtils.convertToE6(lastLocation.getLatitude()), LocationUtils.convertToE6(lastLocation.getLongitude()));
		// The view area is updated before any point is turned into pixels, so the lines below
		// match the area after this update.
		trackOnMapFollower.updateMapViewArea(currentLocation, geoTrackBoundaryRect, forceRedraw);

		pathCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		Point startPoint = null;
		Point endPoint = toPixels(lastLocation);
		Point previous = new Point();
		Point current = new Point();
		for (TrackInterval trackInterval : exercise.getTrack().getTrackIntervals()) {
			// first is reset per interval, so lines join the points of one interval but no line
			// bridges two intervals: intervals of 3 and 2 points give 2 + 1 = 3 lines.
			boolean first = true;
			for (TrackPoint trackPoint : trackInterval.getTrackPoints()) {
				CompactLocation location = trackPoint.getLocation();
				trackRendererHelper.toPixels(LocationUtils.convertToE6(location.getLatitude()), LocationUtils.convertToE6(location.getLongitude()), current);
				// startPoint is the first point of the first non-empty interval; with no points it
				// stays null while endPoint is the coarse location.
				if (startPoint == null) {
					startPoint = new Point(current);
				}
				if (!first) {
					pathCanvas.drawLine(previous.x, previous.y, current.x, current.y, pathPaint);
				}
				previous.set(current.x, current.y);
				first = false;
			}
		}
		if (splitTimeMarkerRenderer != null) {
			// Markers are drawn onto the same bitmap after the lines, with the path paint, so they
			// lie on top.
			splitTimeMarkerRenderer.setCanvasAndPaint(pathCanvas, pathPaint);
			splitTimeMarkerRenderer.renderDistanceAndSplitTimeMarkers();
		}

		// The accuracy is cut to whole meters before conversion, e.g. 7.9 becomes 7; without the
		// circle the radius is 0.
		int accuracyCircleRadius = shouldDisplayAccuracyCircle ? trackRendererHelper.getPixels((int) lastLocation.getAccuracy()) : 0;
		trackRendererHelper.setStartEndPoint(startPoint, endPoint, accuracyCircleRadius);
		trackRendererHelper.invalidate(new Rect(0, 0, pathBitmap.getWidth(), pathBitmap.getHeight()), true);
	}

	private Point toPixels(CompactLocation location) {
		Point point = new Point();
		trackRendererHelper.toPixels(LocationUtils.convertToE6(location.getLatitude()), LocationUtils.convertToE6(location.getLongitude()), point);
		return point;
	}

	/**
	 * The last track point, or the coarse location of a track without points.
	 */
	private CompactLocation getLastLocation() {
		TrackPoint lastTrackPoint = exercise.getTrack().getLastTrackPoint();
		return (lastTrackPoint != null) ? lastTrackPoint.getLocation() : exercise.getTrack().getCoarseLocation();
	}

	/**
	 * Latitudes run from top (south) to bottom (north), longitudes from left (west) to right
	 * (east), as TrackOnMapFollower reads them. A track without points gives an empty rectangle.
	 */
	private RectF computeGeoTrackBoundary() {
		RectF boundary = null;
		for (TrackInterval trackInterval : exercise.getTrack().getTrackIntervals()) {
			for (TrackPoint trackPoint : trackInterval.getTrackPoints()) {
				float latitudeE6 = LocationUtils.convertToE6(trackPoint.getLocation().getLatitude());
				float longitudeE6 = LocationUtils.convertToE6(trackPoint.getLocation().getLongitude());
				if (boundary == null) {
					// The first point seeds a zero-size rectangle and union then widens it, e.g.
					// lat/lon (10, 20) and (12, 18) in E6 give left 18, top 10, right 20, bottom
					// 12.
					boundary = new RectF(longitudeE6, latitudeE6, longitudeE6, latitudeE6);
				} else {
					boundary.union(longitudeE6, latitudeE6);
				}
			}
		}
		return (boundary != null) ? boundary : new RectF();
	}
}
