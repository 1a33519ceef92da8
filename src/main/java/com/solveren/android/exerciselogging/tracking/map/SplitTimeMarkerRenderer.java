/*
 * Draws numbered distance markers and their split times over a map track.
 * calculateMarkersAndSplitTimes fills paired lists of marker points and split times from an
 * exercise track. setCanvasAndPaint supplies the canvas and derives four paints from a base paint.
 * renderDistanceAndSplitTimeMarkers draws nothing until all three are set. For each marker it
 * draws a white split-time box (only above zoom 13), then a vertical line and a blue numbered box
 * on top of it.
 */
package com.solveren.android.exerciselogging.tracking.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.solveren.android.common.DensityUtils;
import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.TrackPoint;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.stats.SplitTimesCalculator;
import com.solveren.android.exerciselogging.utils.DurationDetails;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

public class SplitTimeMarkerRenderer {
	/**
	 * Split times are drawn only when the zoom is strictly greater than this.
	 */
	private static final int MIN_ZOOM_LEVEL = 13;
	
	private Canvas canvas;
	
	private List<Long> splitTimes;
	private ArrayList<TrackPoint> markerTrackPoints;
	
	private Paint markerTextPaint;
	private Paint splitTextPaint;
	private Paint whiteFilledPaint;
	private Paint blueFilledPaint;
	private TrackRendererHelper trackRendererHelper;
	private UserSettings userSettings;
	
	public SplitTimeMarkerRenderer(UserSettings userSettings, TrackRendererHelper trackRendererHelper) {
		this.userSettings = userSettings;
		this.trackRendererHelper = trackRendererHelper;
	}

	protected Point projectTrackPointToScreen(TrackPoint trackPoint, Point reusePoint) {
		int latitudeE6 = (int) (trackPoint.getLocation().getLatitude()*1E6);
		int longitudeE6 = (int) (trackPoint.getLocation().getLongitude()*1E6);
		trackRendererHelper.toPixels(latitudeE6, longitudeE6, reusePoint);
		return reusePoint;
	}
	
	public void renderDistanceAndSplitTimeMarkers() {
		// Guards against rendering before both calculateMarkersAndSplitTimes and setCanvasAndPaint
		// have run.
		if (splitTimes == null || markerTrackPoints == null || canvas == null) {
			return;
		}

		DebugUtils.assertTrue(splitTimes.size() == markerTrackPoints.size());
		
		// Using the shorter list keeps indexing in range even if the sizes differ.
		int loopCount = Math.min(markerTrackPoints.size(), splitTimes.size());
		for (int i = 0; i < loopCount; ++i) {
			TrackPoint trackPoint = markerTrackPoints.get(i);
			
			// A null point is skipped, but i still advances, so later markers keep their numbers.
			if (trackPoint == null) {
				continue;
			}
			
			Point lowerMarkerPoint = projectTrackPointToScreen(trackPoint, new Point());
			Point upperMarkerPoint = new Point(lowerMarkerPoint);
			// The anchor for both boxes sits 14 dip above and 11 dip right of the track point.
			upperMarkerPoint.y -= DensityUtils.dipYToPx(14);
			upperMarkerPoint.x += DensityUtils.dipXToPx(11);
			
			// The white box is drawn first so that the blue box covers its left part.
			maybeDrawSplitTimes(upperMarkerPoint, i);
			drawBlueDistanceMarker(upperMarkerPoint, lowerMarkerPoint, i);
		}
	}

	private void drawBlueDistanceMarker(Point upperMarkerPoint, Point lowerMarkerPoint, int iteration) {
		int markerWidth = DensityUtils.dipXToPx(11);
		// From index 9 the label is i+1 ≥ 10, two digits, so the box widens from 11 to 17 dip.
		if (iteration >= 9) {
			markerWidth = DensityUtils.dipXToPx(17);
		}
		
		RectF blueRect = new RectF(
				upperMarkerPoint.x - markerWidth, 
				upperMarkerPoint.y - DensityUtils.dipYToPx(7), 
				upperMarkerPoint.x, 
				upperMarkerPoint.y + DensityUtils.dipYToPx(4));
		// The vertical line runs at the track point's x from the point up to the anchor's height.
		canvas.drawLine(lowerMarkerPoint.x, lowerMarkerPoint.y, lowerMarkerPoint.x, upperMarkerPoint.y, blueFilledPaint);
		canvas.drawRoundRect(blueRect, 1, 1, blueFilledPaint);
		
		// Labels are 1-based, and the text starts 2 dip in from the box's left edge.
		canvas.drawText(Integer.toString(iteration + 1), 
				upperMarkerPoint.x - (markerWidth - DensityUtils.dipXToPx(2)), 
				upperMarkerPoint.y + DensityUtils.dipYToPx(2), 
				markerTextPaint);
	}

	private void maybeDrawSplitTimes(Point upperMarkerPoint, int iteration) {
		/* In order to be able to see the split times only show them when the zoom is high enough */
		if (getZoom() > MIN_ZOOM_LEVEL) {
			int markerWidth = DensityUtils.dipXToPx(12);
			// One dip wider than the blue box on each width step, so the white box frames it on
			// the left.
			if (iteration >= 9) {
				markerWidth = DensityUtils.dipXToPx(18);
			}

			long splitTimeInMillis = splitTimes.get(iteration);

			String splitTimeString = null;
			// A negative split time is shown as a placeholder instead of being formatted.
			if (splitTimeInMillis < 0) {
				splitTimeString = "-:--";
			} else {
				splitTimeString = DurationDetails.getDurationStringMinSec(splitTimeInMillis, false);
			}
			
			int rectRightMargin = DensityUtils.dipXToPx(25);
			// Strings longer than four characters widen the box to the right from 25 to 30 dip.
			if (splitTimeString.length() > 4) {
				rectRightMargin = DensityUtils.dipXToPx(30);
			}
			
			RectF whiteRect = new RectF(
					upperMarkerPoint.x - markerWidth, 
					upperMarkerPoint.y - DensityUtils.dipYToPx(8), 
					upperMarkerPoint.x + rectRightMargin, 
					upperMarkerPoint.y + DensityUtils.dipYToPx(5));
			canvas.drawRoundRect(whiteRect, 4, 4, whiteFilledPaint);
			
			// The text starts 2 dip right of the anchor, just past the blue box.
			canvas.drawText(splitTimeString, 
					upperMarkerPoint.x + DensityUtils.dipXToPx(2), 
					upperMarkerPoint.y + DensityUtils.dipYToPx(2), 
					splitTextPaint);
		}
	}
	
	private int getZoom() {
		DebugUtils.assertTrue(trackRendererHelper instanceof TrackRendererHelperMap);
		// If the cast or the call throws, zoom stays 14, which is above 13, so split times are
		// still drawn.
		int zoomLevel = 14;
		try {
			zoomLevel = ((TrackRendererHelperMap)trackRendererHelper).getZoomLevel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return zoomLevel;
	}

	public void calculateMarkersAndSplitTimes(Exercise exercise) {
		// The marker spacing follows the user's metric or imperial setting.
		SplitTimesCalculator splitTimesCalculator = new SplitTimesCalculator(exercise.getTrack(), this.userSettings.isDisplayingImperialUnits());
		this.markerTrackPoints = splitTimesCalculator.getMarkerTrackPoints();
		this.splitTimes = splitTimesCalculator.getSplitTimes();
	}

	public void setCanvasAndPaint(Canvas canvas, Paint paint) {
		this.canvas = canvas;
		
		// Copies the base paint so that the caller's paint is left unchanged.
		this.whiteFilledPaint = new Paint(paint);
		whiteFilledPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		whiteFilledPaint.setARGB(255, 255, 255, 255);
		whiteFilledPaint.setStrokeWidth(1.5f);
		
		// Derived from the white paint, so it shares fill style and stroke width and changes only
		// the colour.
		this.blueFilledPaint = new Paint(whiteFilledPaint);
		blueFilledPaint.setARGB(255, 0, 176, 240);
		
		this.markerTextPaint = new Paint(whiteFilledPaint);
		markerTextPaint.setStyle(Paint.Style.STROKE);
		markerTextPaint.setTextSize(DensityUtils.dipXToPx(11));
		
		// Stroke width 0 draws the split text as a hairline, in the same blue as the markers.
		this.splitTextPaint = new Paint(this.markerTextPaint);
		this.splitTextPaint.setStrokeWidth(0);
		this.splitTextPaint.setARGB(255, 0, 176, 240);
	}

}
