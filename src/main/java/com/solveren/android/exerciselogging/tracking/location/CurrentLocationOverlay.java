/*
 * Draws the current location on a MapView as a blinking dot over a translucent accuracy circle.
 * onLocationChanged only stores the latest filtered fix. A repeating UpdateTask on a UiTimer
 * projects that fix to pixels, adjusting zoom and centering by follow mode, then invalidates only
 * the screen area that changed. draw paints from the stored pixel position and advances the blink
 * color on each marker draw. Nothing is drawn until the first fix has been projected, and updates
 * run only between start and stop.
 */
package com.solveren.android.exerciselogging.tracking.location;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.solveren.android.common.DensityUtils;
import com.solveren.android.exerciselogging.tracking.map.FollowMode;
import com.solveren.android.exerciselogging.tracking.map.MapControlHelper;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.UiTimer;

/**
 * The overlay responsible for displaying the user's current location with accuracy overlaid on the map.
 */
public class CurrentLocationOverlay extends Overlay implements CurrentLocation.OnLocationChangedListener {

	/**
	 * The marker radii and shadow offset are scaled by DensityUtils.DIPX before use.
	 */
	static final int INNER_RADIUS = 5;
	static final int OUTER_RADIUS = 8;
	static final int SHADOW_OFFSET = 3; 
	static final int SHADOW_BLUR_RADIUS = 3;
	/**
	 * Four shades that the inner disk steps through back and forth to make the blink.
	 */
	private static final int BLINKING_COLORS[] = new int[] {
		Color.rgb( 49, 195, 239 ),
		Color.rgb( 82, 211, 247 ),
		Color.rgb( 115, 227, 255 ),
		Color.rgb( 165, 235, 255 ),
	};

	private int currentColorIndex = 0;
	/**
	 * Either +1 or -1. getNextColorIndex flips it at either end of BLINKING_COLORS.
	 */
	private int colorStep = 1;

	private MapView mapView = null;
	private CompactLocation currentLocation = null;
	/**
	 * Stays null until the first UpdateTask run with a fix, and draw checks it.
	 * currentAccuracyRadiusInPixels is set in the same call.
	 */
	private Point currentLocationInPixels = null;
	private int currentAccuracyRadiusInPixels = 0;

	private Paint accuracyCirclePaint;
	private Paint accuracyCircleOutlinePaint;

	private Paint outerDisk = null;
	private Paint innerDisk = null;

	private UiTimer timer = null;
	private UpdateTask updateTask = null;

	private FollowMode followMode = FollowMode.FIT_TO_VIEW;
	private MapControlHelper mapControlHelper;
	private Rect trackDrawingArea;

	public CurrentLocationOverlay( MapView mapView, Rect trackDrawingArea, FollowMode initialFollowMode ) {    
		this.mapView = mapView;
		this.mapControlHelper = new MapControlHelper(mapView);
		this.trackDrawingArea = trackDrawingArea;
		this.followMode = initialFollowMode;

		timer = new UiTimer();
		updateTask = new UpdateTask( this );

		initPaintForAccuracyCircle();
		initPaintForLocationMarker();
	}   
	
	public void setTrackDrawingArea(Rect trackDrawingArea) {
		this.trackDrawingArea = trackDrawingArea;
	}
	
	public void setFollowMode(FollowMode followMode) {
		if (this.followMode != followMode) {
			this.followMode = followMode;
		}
	}

	private void initPaintForLocationMarker() {
		outerDisk = new Paint();
		outerDisk.setColor( Color.rgb(211,195,211) );
		outerDisk.setAntiAlias(true);
		outerDisk.setDither(true);
		// The shadow offset is scaled by DIPX, but the blur radius is passed unscaled.
		outerDisk.setShadowLayer( SHADOW_BLUR_RADIUS, SHADOW_OFFSET*DensityUtils.DIPX, SHADOW_OFFSET*DensityUtils.DIPX, Color.rgb(0,0,0) );

		outerDisk.setStyle(Paint.Style.FILL_AND_STROKE);

		innerDisk = new Paint();
		innerDisk.setColor( BLINKING_COLORS[currentColorIndex] );
		innerDisk.setAntiAlias(true);
		innerDisk.setDither(true);
		innerDisk.setStyle(Paint.Style.FILL_AND_STROKE); 	
	}

	private void initPaintForAccuracyCircle() {
		accuracyCirclePaint = new Paint();	
		accuracyCirclePaint.setStyle(Paint.Style.FILL);
		accuracyCirclePaint.setStrokeWidth( 1 );
		// Fill at alpha 100 with a stronger, anti-aliased outline at alpha 175 in the same blue.
		accuracyCirclePaint.setARGB( 100, 61, 112, 207 );  
		
		accuracyCircleOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG );	
		accuracyCircleOutlinePaint.setStyle(Paint.Style.STROKE);     
		accuracyCircleOutlinePaint.setStrokeWidth( 2 );
		accuracyCircleOutlinePaint.setARGB( 175, 61, 112, 207 );  
	}

	@Override 
	public void draw( Canvas canvas, MapView mapview, boolean shadow ) {
		// Overlays are drawn in a shadow pass and a normal pass, so drawing only in the normal
		// pass avoids drawing everything twice. The marker's shadow comes from outerDisk's shadow
		// layer instead.
		if ( ! shadow ) {    	
			drawLocationWithAccuracy( canvas, mapview );
		}
	}

	protected void drawLocationWithAccuracy( Canvas canvas, MapView mapview ) {		
		if (currentLocationInPixels != null) {
			// The accuracy circle goes first so the marker stays on top of it.
			drawAccuracyCircle( canvas );
			drawLocationMarker(canvas);
		}
	} 

	private void drawLocationMarker( Canvas canvas ) {
		canvas.drawCircle( currentLocationInPixels.x, currentLocationInPixels.y, OUTER_RADIUS*DensityUtils.DIPX, outerDisk );

		// The color advances once per marker draw, so the blink speed follows how often the map
		// redraws this area.
		int colorIndex = getNextColorIndex();
		innerDisk.setColor(BLINKING_COLORS[colorIndex]);

		canvas.drawCircle( currentLocationInPixels.x, currentLocationInPixels.y, INNER_RADIUS*DensityUtils.DIPX, innerDisk );
	}

	private void drawAccuracyCircle(Canvas canvas) {
		canvas.drawCircle( currentLocationInPixels.x, currentLocationInPixels.y, currentAccuracyRadiusInPixels, accuracyCirclePaint );
		canvas.drawCircle( currentLocationInPixels.x, currentLocationInPixels.y, currentAccuracyRadiusInPixels, accuracyCircleOutlinePaint );
	}

	/**
	 * Called from UpdateTask only while currentLocation is non-null. Recomputing on every run
	 * keeps the pixel position and radius in step with zoom and pan changes.
	 */
	private void updateCurrentLocationInPixels(MapView mapview) {
		Projection projection = mapview.getProjection();
		// GeoPoint takes integer microdegrees, hence the E6 conversion of both coordinates.
		GeoPoint geoPoint = new GeoPoint(LocationUtils.convertToE6(currentLocation.getLatitude()), LocationUtils.convertToE6(currentLocation.getLongitude()));
		
		// FIT_TO_VIEW forces zoom level 16 and keeps the fix centred. Any other mode except
		// MANUAL_ZOOM_AND_PAN only centres, and MANUAL_ZOOM_AND_PAN does neither.
		boolean shouldZoom = (followMode == FollowMode.FIT_TO_VIEW);
		boolean shouldKeepInCenter = followMode != FollowMode.MANUAL_ZOOM_AND_PAN;
		
		if (shouldZoom && mapView.getZoomLevel() != 16) {
			mapView.getController().setZoom(16);
		}
		
		if (shouldKeepInCenter) {
			keepCurrentLocationInCenter(geoPoint);
		}
    	
		currentLocationInPixels = projection.toPixels(geoPoint, null);
		// Accuracy in meters becomes a pixel radius at the projection's equator scale, rounded to
		// whole pixels.
		currentAccuracyRadiusInPixels = Math.round(projection.metersToEquatorPixels( currentLocation.getAccuracy() ));		
	}

	/**
	 * Centres on the middle of trackDrawingArea rather than the whole map. The map moves only when
	 * the fix has drifted more than 10 px from that point.
	 */
	private void keepCurrentLocationInCenter(GeoPoint geoPoint) {
		DebugUtils.assertTrue(trackDrawingArea != null);
		if (trackDrawingArea != null) {
			Point trackDrawingAreaCenter = new Point(trackDrawingArea.centerX(), trackDrawingArea.centerY());
			if (isPointTooFarAwayFromCenter(geoPoint, trackDrawingAreaCenter)) {
				mapControlHelper.alignGeoPointWithPixelPoint(geoPoint, trackDrawingAreaCenter);
			}
		}
	}

	private boolean isPointTooFarAwayFromCenter(GeoPoint geoPoint, Point mapAreaCenter) {
		Point gpsPointPosition = mapView.getProjection().toPixels(geoPoint, null);
		// Comparing squared distances avoids a square root, with 100 standing for 10 px. An offset
		// of (6,8) gives 100 and leaves the map alone, while (6,9) gives 117 and recentres it.
		return getPointDistanceSquared(mapAreaCenter, gpsPointPosition) > 100;		
	}
	
	private long getPointDistanceSquared(Point point1, Point point2) {
		// Widening to long before subtracting and squaring keeps the products from overflowing
		// int.
		long vectorLengthX = (long)point2.x - point1.x;
		long vectorLengthY = (long)point2.y - point1.y;
		return vectorLengthX * vectorLengthX + vectorLengthY * vectorLengthY;
	}

	/**
	 * The index bounces between the ends. Starting at 0 with step +1, calls return 1, 2, 3, 2, 1,
	 * 0, 1, and so on.
	 */
	private int getNextColorIndex() {

		if ( (currentColorIndex+colorStep) >= BLINKING_COLORS.length ||
				(currentColorIndex+colorStep) < 0 )
		{
			colorStep = -colorStep;
		}
		currentColorIndex = currentColorIndex+colorStep;
		return currentColorIndex;
	}

	public void start() {
		// Schedules UpdateTask on the timer with 0 and 200 as its timing arguments. stop halts the
		// timer, and the overlay keeps its last state.
		timer.schedule(updateTask, 0, 200);   	    
	}

	public void stop() { 
		timer.stop();
	}

	@Override
	public void onLocationChanged(CompactLocation location) {
		// Only the reference is stored. Pixels and invalidation follow on the next UpdateTask run.
		currentLocation = location;
	}
	
	@Override
	public boolean requiresLocationFiltering() {
		return true;
	}
	
	/**
	 * Static nested class holding an explicit reference to the overlay. It reads the overlay's
	 * fields directly each run.
	 */
	private static class UpdateTask implements Runnable {

		private CurrentLocationOverlay overlay = null;
		private Rect markerInvalidateRect = new Rect();
		private Rect invalidateRectWithAccuracyRadius = new Rect(); 
		private Rect tmpInvalidateRect = new Rect();
		/**
		 * Compared by reference. Any new CompactLocation object counts as a change even with
		 * identical coordinates.
		 */
		private CompactLocation previousLocation = null;

		/**
		 * Computed once at construction: the marker's outer radius plus the shadow blur, in
		 * pixels.
		 */
		private final int totalRadius = DensityUtils.dipXToPx(OUTER_RADIUS + SHADOW_BLUR_RADIUS); 
		
		public UpdateTask(CurrentLocationOverlay overlay) {
			this.overlay = overlay;
		}

		@Override
		public void run() {
		
			if ( overlay.currentLocation != null ) {				
				boolean locationOrDeviceAccuracyChanged = (overlay.currentLocation != previousLocation);

				previousLocation = overlay.currentLocation;

				overlay.updateCurrentLocationInPixels( overlay.mapView );
				tmpInvalidateRect.setEmpty();

				// The area drawn on the previous run is added first so the old marker, or the old
				// circle after a change, is erased.
				if (locationOrDeviceAccuracyChanged) {
					tmpInvalidateRect.union(invalidateRectWithAccuracyRadius);
				} else {
					tmpInvalidateRect.union(markerInvalidateRect);
				}
				
				// Must run after updateCurrentLocationInPixels, since it reads the fresh pixel
				// position.
				computeMarkerInvalidationRect();

				if (locationOrDeviceAccuracyChanged) {				    	
					// On a change, the redraw area grows to cover the new accuracy circle.
					// Otherwise only the marker area is redrawn, which keeps the blink going
					// cheaply.
					computeInvalidationRectWithAccuracyCircle(markerInvalidateRect);
					tmpInvalidateRect.union(invalidateRectWithAccuracyRadius);
				} else {
					tmpInvalidateRect.union(markerInvalidateRect);
				}
				
				overlay.mapView.invalidate(tmpInvalidateRect.left, tmpInvalidateRect.top, tmpInvalidateRect.right, tmpInvalidateRect.bottom);
			}
		}

		private void computeInvalidationRectWithAccuracyCircle(Rect markerInvalidateRect) {
			int centerX = markerInvalidateRect.centerX();
			int centerY = markerInvalidateRect.centerY();
			int currentAccuracyRadiusInPixels = overlay.currentAccuracyRadiusInPixels + 3; // +3 is for antialiasing
			invalidateRectWithAccuracyRadius.set(markerInvalidateRect);

			// The circle is centred on the marker rect's centre. With centre (100,100) and an
			// accuracy radius of 20, the square becomes (77,77)-(123,123) and is joined with the
			// marker rect.
			invalidateRectWithAccuracyRadius.union( 
					centerX - currentAccuracyRadiusInPixels, centerY - currentAccuracyRadiusInPixels, 
					centerX + currentAccuracyRadiusInPixels, centerY + currentAccuracyRadiusInPixels);
		}


		private Point computeMarkerInvalidationRect() {
			Point locationPoint = overlay.currentLocationInPixels;

			// the shadow is offset to the right and bottom
			markerInvalidateRect.left = locationPoint.x - totalRadius;
			// Right and bottom reach further by the shadow offset. At a density of 1, totalRadius
			// is 11 px, so a marker at x spans x-11 to x+14.
			markerInvalidateRect.right = locationPoint.x + totalRadius + DensityUtils.dipXToPx(SHADOW_OFFSET);
			markerInvalidateRect.top = locationPoint.y - totalRadius;
			markerInvalidateRect.bottom = locationPoint.y + totalRadius + DensityUtils.dipXToPx(SHADOW_OFFSET);

			return locationPoint;
		}
	}

}
