/*
 * Draws a recorded track without a map background. A pre-rendered path bitmap is copied onto the
 * view, followed by a start marker and, when a current location is set, an accuracy circle and an
 * end marker. A Matrix built from a geographic boundary maps E6 latitude and longitude to pixels
 * inside the drawing area less its margin, and toPixels applies that matrix. init() must run
 * before drawing, because it sets up the paints and loads the sprites.
 * setTrackDrawingAreaWithMargin must run before updateProjectionToFitTrackBoundary, because the
 * projection targets the inset rectangle that the first call fills.
 */
package com.solveren.android.exerciselogging.tracking.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.solveren.android.exerciselogging.uiutils.BitmapUtils;
import com.lorbebex.resources.R;

public class TrackNoMapView extends View{
	private static final int HALF_SIZE_OF_POINT = 6;

	/**
	 * Holds the last boundary passed to updateProjectionToFitTrackBoundary, kept by reference. It
	 * is null until that call.
	 */
	private RectF extendedTrackBoundaryRectInGeo;
	
	private Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint accuracyCirclePaint = new Paint();
	private Paint accuracyCircleOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private final Matrix matrix = new Matrix();
	/**
	 * This is the target rectangle of the projection. It stays empty until
	 * setTrackDrawingAreaWithMargin fills it.
	 */
	private RectF trackDrawingAreaWithoutMarginInPixels = new RectF();
	
	private Bitmap pathBitmap = null;
	private BitmapDrawable startPointSprite = null;
	private BitmapDrawable endPointSprite = null;
	private Point startPoint = null;
	private Point endPoint = null; // current location
	private int accuracyRadius = 0; // pixels
	private Rect trackDrawingArea = null;
	private int trackDrawingAreaMargin = 0;
	
	private OnSizeChangedListener onSizeChangedListener = null;

	
	public TrackNoMapView(Context context){
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	public RectF getViewBoundaryInGeoCoords() {
		return extendedTrackBoundaryRectInGeo;
	}
	
	public void init() {
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeWidth(6);
	    // The alpha of 160 is also applied when onDraw draws the path bitmap with this paint, so
	    // the whole path is drawn translucent.
	    pathPaint.setARGB(160, 14, 41, 255);

	    startPointSprite = (BitmapDrawable)getResources().getDrawable(R.drawable.green_dot);
	    endPointSprite = (BitmapDrawable)getResources().getDrawable(R.drawable.red_dot);

		accuracyCirclePaint.setStyle(Paint.Style.FILL);
		accuracyCirclePaint.setStrokeWidth(1);
		accuracyCirclePaint.setARGB(100, 61, 112, 207);
		
		accuracyCircleOutlinePaint.setStyle(Paint.Style.STROKE);
		accuracyCircleOutlinePaint.setStrokeWidth(2);
		accuracyCircleOutlinePaint.setARGB(175, 61, 112, 207);
	}	
	
	public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
		this.onSizeChangedListener = onSizeChangedListener;
	}
	
	public void setStartEndPoint(Point startPoint, Point endPoint, int accuracyRadius) {
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.accuracyRadius = accuracyRadius;
	}
	public void setBitmap(Bitmap pathBitmap) {
		this.pathBitmap = pathBitmap;
	}
	public void setTrackDrawingAreaWithMargin(Rect area, int margin) {
		this.trackDrawingArea = area;
		trackDrawingAreaMargin = margin;
		// Example: area (0,0,400,400) with margin 20 gives (20,20,380,380), so points on the
		// geographic boundary land 20 pixels inside the area's edge.
		trackDrawingAreaWithoutMarginInPixels.set(area.left + margin, area.top + margin,
				area.right - margin, area.bottom - margin);
	}
	public Rect getTrackDrawingArea() {
		return trackDrawingArea;
	}
	public int getTrackDrawingAreaMargin() {
		return trackDrawingAreaMargin;
	}
	
	/**
	 * Overrides View.getMatrix, so every caller of getMatrix on this view receives the geographic
	 * projection rather than the view's own transform.
	 */
	@Override
	public Matrix getMatrix() {
		return matrix;
	}
	
    @Override protected void onDraw(Canvas canvas) {
		assert (pathBitmap != null);
		// Source and destination are the same clip rectangle, so the bitmap is copied 1:1 and only
		// the clipped part is redrawn. The bitmap must therefore already be laid out in view pixel
		// coordinates.
		Rect clipBounds = canvas.getClipBounds(); 
		canvas.drawBitmap(pathBitmap, clipBounds, clipBounds, pathPaint);

		BitmapUtils.drawPoint(canvas, startPointSprite, startPoint, HALF_SIZE_OF_POINT);
		// Without a current location, neither the accuracy circle nor the end marker is drawn.
		if (endPoint != null) {
			// The fill is drawn first and the outline over it, and the marker comes last so it
			// sits on top of both circles.
			canvas.drawCircle(endPoint.x, endPoint.y, accuracyRadius, accuracyCirclePaint);
			canvas.drawCircle(endPoint.x, endPoint.y, accuracyRadius, accuracyCircleOutlinePaint);
			BitmapUtils.drawPoint(canvas, endPointSprite, endPoint, HALF_SIZE_OF_POINT);
		}
	}
    
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (onSizeChangedListener != null) {
			onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	// === Projection handling ===

	// The TrackNoMapView is north-is-up geographic projection with flipped y
	
	private RectF flippedExtendedTrackBoundaryRectInGeo = new RectF(); // To avoid allocation
	public void updateProjectionToFitTrackBoundary(RectF extendedTrackBoundaryRectInGeo){
		// Flip top and bottom, since latitude grows upwards while pixel y grows downwards
		flippedExtendedTrackBoundaryRectInGeo.set(extendedTrackBoundaryRectInGeo.left, -extendedTrackBoundaryRectInGeo.bottom,
				extendedTrackBoundaryRectInGeo.right, -extendedTrackBoundaryRectInGeo.top);
		
		// FILL scales each axis independently, so the aspect ratio is not kept. Example: longitude
		// 10000000..10100000 and latitude 50000000..50100000 flip to top -50100000 and bottom
		// -50000000. Mapped onto (20,20,380,380), the north-west corner lands at (20,20).
		matrix.setRectToRect(flippedExtendedTrackBoundaryRectInGeo, trackDrawingAreaWithoutMarginInPixels, Matrix.ScaleToFit.FILL);
		this.extendedTrackBoundaryRectInGeo = extendedTrackBoundaryRectInGeo;
	}	
	
	/**
	 * Latitude is negated to match the flipped boundary. The mapped floats are truncated toward
	 * zero when stored into the caller-supplied result.
	 */
	public final void toPixels(int latE6, int longE6, Point result) {
		float[] mapToPixelsConversionFloatArray = {longE6, -latE6};
		matrix.mapPoints(mapToPixelsConversionFloatArray);
		result.x = (int)mapToPixelsConversionFloatArray[0];
		result.y = (int)mapToPixelsConversionFloatArray[1];
	}
}
