/*
 * Draws a pre-rendered track bitmap as an overlay on a Google MapView, keeping it aligned when the
 * map is scrolled or zoomed after the bitmap was made. saveMetadataForCurrentView records the map
 * center and the geographic span of the view. On each draw, the overlay compares that span's pixel
 * size then and now, finds where the saved center lies now, and maps the canvas clip into bitmap
 * coordinates so the matching part of the bitmap is stretched into place. Start and end markers,
 * given in bitmap pixels, are moved by the inverse mapping. setBitmap and
 * saveMetadataForCurrentView must both have run before draw draws anything.
 */
package com.solveren.android.exerciselogging.tracking.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.solveren.android.exerciselogging.uiutils.BitmapUtils;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

public class TrackPathOnMapOverlay extends Overlay{
	private static final int HALF_SIZE_OF_POINT = 8;
	
	private Paint pathPaint = new Paint();
	private Paint accuracyCirclePaint = new Paint();
	private Paint accuracyCircleOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Bitmap pathBitmap = null;
	private BitmapDrawable startPointBitmap = null;
	private BitmapDrawable endPointBitmap = null;
	private Point startPoint = null;
	private Point endPoint = null;
	private int accuracyCircleRadius = 0; // pixels
	private Rect trackDrawingArea = null;
	
	private RectF trackBoundaryRectInGeo;
	private GeoPoint centerGeoPoint = null; // To compensate for scrolling
	private Point newCenterPixelPoint = new Point(); // To avoid allocations 
	/**
	 * The bitmap's own center in its pixels, updated by setBitmap and used as the anchor on the
	 * bitmap side of every conversion.
	 */
	private Point bitmapCenterPoint = new Point();
	private Point tmpPoint = new Point();
	private Rect bitmapClipBounds = new Rect(); // Output for computeBitmapAndCanvasClipBounds()
	private Rect canvasClipBounds = new Rect(); // Output for computeBitmapAndCanvasClipBounds()
	/**
	 * The ratio of bitmap pixels to current canvas pixels on each axis, rewritten by computeScale
	 * on every draw.
	 */
	private PointF bitmapScale = new PointF();
	/**
	 * The geographic span and pixel size of the map view when metadata was saved; together they
	 * fix the zoom the bitmap belongs to.
	 */
	private RectF bitmapBoundaryRectInGeo = new RectF();
	private Rect bitmapBoundaryRectInPixels = new Rect();
	private MapView mapView = null;
	
	TrackPathOnMapOverlay(MapView mapView) {
		this.mapView = mapView;
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeWidth(6);
	    pathPaint.setARGB(255, 14, 41, 255);

		accuracyCirclePaint.setStyle(Paint.Style.FILL);
		accuracyCirclePaint.setStrokeWidth(1);
		accuracyCirclePaint.setARGB(100, 61, 112, 207);
		
		accuracyCircleOutlinePaint.setStyle(Paint.Style.STROKE);
		accuracyCircleOutlinePaint.setStrokeWidth(2);
		accuracyCircleOutlinePaint.setARGB(175, 61, 112, 207);
	    
	    mapView.setVisibility(View.INVISIBLE);
	    
	    startPointBitmap = (BitmapDrawable)mapView.getResources().getDrawable(R.drawable.green_dot);
	    endPointBitmap = (BitmapDrawable)mapView.getResources().getDrawable(R.drawable.red_dot);
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) { 
		// Google Maps overlays are drawn once as a shadow pass and once normally; this overlay
		// draws only in the normal pass.
		if (!shadow) {
			DebugUtils.assertTrue(pathBitmap != null);
			DebugUtils.assertTrue(centerGeoPoint != null);
			// Drawing is skipped until both the bitmap and the saved center exist, whatever the
			// assert calls do.
			if (pathBitmap == null || centerGeoPoint == null) {
				return;
			}
			maybeRenderDebugOutput(canvas, mapView);
			if (trackDrawingArea != null) {
				// Limits all later drawing in this pass, markers included, to the track drawing
				// area.
				canvas.clipRect(trackDrawingArea);
			}
			computeScale(mapView, bitmapScale);
			Projection projection = mapView.getProjection();
			// This is where the saved center lies on the current canvas, and it is the canvas-side
			// anchor for every conversion in this pass.
			projection.toPixels(centerGeoPoint, newCenterPixelPoint);
			computeBitmapAndCanvasClipBounds(canvas.getClipBounds(), bitmapScale, bitmapClipBounds, canvasClipBounds);

			// Markers are drawn after the path, so they stay visible where they overlap it.
			canvas.drawBitmap(pathBitmap, bitmapClipBounds, canvasClipBounds, pathPaint);

			drawStartPoint(canvas);
			drawEndPoint(canvas);
		}
	}

	private void drawStartPoint(Canvas canvas) {
		if (startPoint != null){
			// Maps bitmap pixels to canvas pixels with the inverse scale. Example: with both
			// centers at (240,400) and scale 0.5, bitmap x 120 becomes 240 + (120-240)*2 = 0.
			convertPoint(startPoint, tmpPoint, bitmapCenterPoint, newCenterPixelPoint, 1/bitmapScale.x, 1/bitmapScale.y);
			BitmapUtils.drawPoint(canvas, startPointBitmap, tmpPoint, HALF_SIZE_OF_POINT);
		}
	}

	private void drawEndPoint(Canvas canvas) {
		if (endPoint != null) {
			convertPoint(endPoint, tmpPoint, bitmapCenterPoint, newCenterPixelPoint, 1/bitmapScale.x, 1/bitmapScale.y);
			// The radius is in canvas pixels and is not scaled with zoom.
			canvas.drawCircle(tmpPoint.x, tmpPoint.y, accuracyCircleRadius, accuracyCirclePaint);
			canvas.drawCircle(tmpPoint.x, tmpPoint.y, accuracyCircleRadius, accuracyCircleOutlinePaint);
			BitmapUtils.drawPoint(canvas, endPointBitmap, tmpPoint, HALF_SIZE_OF_POINT);
		}
	}

	private void computeScale(MapView mapView, PointF bitmapScale) {
		float widthAtLastDrawnZoom = bitmapBoundaryRectInPixels.width();
		float heightAtLastDrawnZoom = bitmapBoundaryRectInPixels.height();
		Rect boundaryAtCurrentZoomInPixels = GeoUtils.convertGeoRectToPixelRect(mapView.getProjection(), bitmapBoundaryRectInGeo);
		float widthAtCurrentZoom = boundaryAtCurrentZoomInPixels.width();
		float heightAtCurrentZoom = boundaryAtCurrentZoomInPixels.height();
		// Example: a span that was 480 pixels wide when saved and now covers 960 pixels after
		// zooming in gives 0.5, so one canvas pixel covers half a bitmap pixel.
		bitmapScale.x = widthAtLastDrawnZoom/widthAtCurrentZoom;
		bitmapScale.y = heightAtLastDrawnZoom/heightAtCurrentZoom;
	}

	/**
	 * The canvas clip is mapped into bitmap coordinates, cut to the drawing area when one is set,
	 * then mapped back, so source and destination describe the same region.
	 */
	private void computeBitmapAndCanvasClipBounds(Rect initialCanvasClipBounds, PointF bitmapScale,
			Rect bitmapClipBounds, Rect finalCanvasClipBounds) {
		
		// Example: clip (0,0,480,800), both centers at (240,400), scale 0.5 gives the bitmap rect
		// (120,200,360,600), which is the middle quarter of the bitmap.
		convertRect(initialCanvasClipBounds, bitmapClipBounds, newCenterPixelPoint, bitmapCenterPoint, bitmapScale.x, bitmapScale.y);
		if (trackDrawingArea != null) {
			// The drawing area is applied in bitmap coordinates here. If the two rectangles do not
			// overlap, intersect returns false and leaves bitmapClipBounds unchanged.
			bitmapClipBounds.intersect(trackDrawingArea);
		}
		convertRect(bitmapClipBounds, finalCanvasClipBounds, bitmapCenterPoint, newCenterPixelPoint, 1/bitmapScale.x, 1/bitmapScale.y);
	}

	void convertPoint(Point in, Point out, Point fromCenter, Point toCenter, float scaleX, float scaleY) {
		out.x = convertCoord(in.x, fromCenter.x, toCenter.x, scaleX);
		out.y = convertCoord(in.y, fromCenter.y, toCenter.y, scaleY);
	}
	void convertRect(Rect in, Rect out, Point fromCenter, Point toCenter, float scaleX, float scaleY) {
		out.left = convertCoord(in.left, fromCenter.x, toCenter.x, scaleX);
		out.right = convertCoord(in.right, fromCenter.x, toCenter.x, scaleX);
		out.top = convertCoord(in.top, fromCenter.y, toCenter.y, scaleY);
		out.bottom = convertCoord(in.bottom, fromCenter.y, toCenter.y, scaleY);
	}

	/**
	 * Takes the offset of coord from fromCenter, scales it, and adds it to toCenter; Math.round
	 * gives the nearest int.
	 */
	int convertCoord(int coord, int fromCenter, int toCenter, float scaleFactor) {
		return Math.round(toCenter + (coord - fromCenter) * scaleFactor);
	}

	private void maybeRenderDebugOutput(Canvas canvas, MapView mapView) {
	}

	public void setTrackGeoBoundaryRectangle(RectF visibleGeoBoundaryRectangle) {
		// Copies the rectangle, so later changes to the caller's object do not reach this overlay.
		trackBoundaryRectInGeo = new RectF(visibleGeoBoundaryRectangle);
	}
	
	public void saveMetadataForCurrentView() {
		// Uses the full view size, so the saved geographic span covers the whole map view at the
		// current zoom and center.
		bitmapBoundaryRectInPixels.set(0, 0, mapView.getWidth(), mapView.getHeight());
		bitmapBoundaryRectInGeo = GeoUtils.convertPixelRectToGeoRect(mapView.getProjection(), bitmapBoundaryRectInPixels);
		// The span and the center are captured together, so draw can relate both the bitmap's
		// scale and its position to the current projection.
		centerGeoPoint = mapView.getMapCenter();
	}
	
	public void setStartEndPoint(Point startPoint, Point endPoint, int accuracyValue) {
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		accuracyCircleRadius = accuracyValue;
	}
	
	public void setBitmap(Bitmap map) {
		pathBitmap = map;
		if (pathBitmap != null) {
			// Updated only for a non-null bitmap. A null bitmap keeps the old center, and draw
			// returns early in that case.
			bitmapCenterPoint.x = pathBitmap.getWidth()/2;
			bitmapCenterPoint.y = pathBitmap.getHeight()/2;
		}
		DebugUtils.debugLog("TrackPathOnMapOverlay", "setBitmap: ");
	}
	
	public void setTrackDrawingArea(Rect trackDrawingArea) {
		this.trackDrawingArea = trackDrawingArea;
	}

}
