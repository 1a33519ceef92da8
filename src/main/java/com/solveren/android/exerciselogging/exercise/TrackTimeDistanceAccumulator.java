/*
 * Keeps running totals of exercise distance and time by stepping between two positions of a
 * TrackIterator over a Track. Each call compares the current position with the next one and adds
 * what lies between, choosing the rule from the next position's state: a new interval, a pedometer
 * update or a new GPS point. Both totals stay at -1 until a call whose current position is not yet
 * on any interval, which sets them to zero. Calls must follow the iterator's own order, so each
 * gap is counted exactly once.
 */
package com.solveren.android.exerciselogging.exercise;

import com.solveren.android.exerciselogging.pedometer.PedometerInterval;
import com.solveren.android.exerciselogging.tracking.location.CompactLocation;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.ArrayList;

/**
 * Upon creation, this class is uninitialized, and {@code getDistance}, {@code getTimeSpentExercising} return -1.
 * Invocation of {@code updateDistanceAndDuration} catches the iterator up with track, and allows using 
 * {@code getDistance} and {@code getTimeSpentExercising} for getting these values until the time the track was caught at.
 * 
 */
public class TrackTimeDistanceAccumulator {

	private float distanceSoFar = -1.0f;
	private long timeSpentExercisingSoFar = -1L;
	
	public float getDistance() {
		return distanceSoFar;
	}
	
	public long getTimeSpentExercising() {
		return timeSpentExercisingSoFar;
	}

	/**
	 * Accumulates distance and duration passed from {@code currentPointer} to {@code updatedPointer}.
	 */
	public void updateDistanceAndDuration(TrackIterator currentPointer, TrackIterator updatedPointer) {
		TrackInterval trackInterval = currentPointer.getTrackInterval();
		if (trackInterval == null) {
			// The iterator is still before its first interval, so the totals restart from zero and
			// nothing is added for this step.
			distanceSoFar = 0;
			timeSpentExercisingSoFar = 0;
		} else {
			TrackIterator.State updatedState = updatedPointer.getState();
			switch (updatedState) {
			case NEW_INTERVAL_STARTED:
				// Distance is unchanged here because earlier steps already counted it. Only the
				// time from the last sample to the end of the previous interval is added.
				updateDistanceAndDurationOnIntervalClosed(currentPointer.getTrackInterval());
				break;
			case NEW_PEDOMETER_POINT:
				updateDistanceAndDurationOnNewPedometerData(currentPointer.getTrackInterval(), currentPointer.getPedometerDataPoint(), updatedPointer.getPedometerDataPoint());
				break;
			case NEW_POINT:
				updateDistanceAndDurationOnNewPoint(currentPointer.getTrackInterval(), currentPointer.getPedometerDataPoint(), currentPointer.getTrackPoint(), updatedPointer.getTrackPoint());
				break;
			default:
				DebugUtils.assertError();
				break;
			}
		}
	}
	
	private void updateDistanceAndDurationOnIntervalClosed(TrackInterval trackInterval) {
		ArrayList<PedometerInterval> pedometerIntervals = trackInterval.getPedometerIntervals();
		ArrayList<TrackPoint> points = trackInterval.getTrackPoints();
		if (!points.isEmpty()) {
			CompactLocation lastPoint = points.get(points.size()-1).getLocation();
			// The previous interval must have an end time. For example, an end at 30 000 ms and a
			// last point at 20 000 ms add 10 000 ms.
			timeSpentExercisingSoFar += (trackInterval.getEndTime().getTime() - lastPoint.getTime());	
		} else if (!pedometerIntervals.isEmpty()) {
			PedometerInterval lastPoint = pedometerIntervals.get(pedometerIntervals.size()-1);
			timeSpentExercisingSoFar += (trackInterval.getEndTime().getTime() - lastPoint.getEndTime());
		} else {
			// With no samples at all, the interval's whole span is counted.
			timeSpentExercisingSoFar += (trackInterval.getDuration());
		}
	}
	
	private void updateDistanceAndDurationOnNewPedometerData(TrackInterval trackInterval, PedometerInterval prevPedometerData, PedometerInterval newPedometerData) {
		if (prevPedometerData != null) {
			if (prevPedometerData.isSameInterval(newPedometerData)) {
				// The same pedometer interval has grown, so its old distance is taken back before
				// the new total is added. For example, 12 then 20 gives a net gain of 8.
				distanceSoFar -= prevPedometerData.getDistance();
			}
			timeSpentExercisingSoFar += (newPedometerData.getEndTime() - prevPedometerData.getEndTime());
		} else {
			timeSpentExercisingSoFar += (newPedometerData.getEndTime() - trackInterval.getStartTime().getTime());
		}
		distanceSoFar += newPedometerData.getDistance();
	}
	
	private void updateDistanceAndDurationOnNewPoint(TrackInterval trackInterval, PedometerInterval pedometerData, TrackPoint prevPoint, TrackPoint movedToPoint) {		
		CompactLocation movedToLocation= movedToPoint.getLocation(); 
		if (prevPoint != null) {
			CompactLocation prevLocation= prevPoint.getLocation(); 
			distanceSoFar += prevLocation.distanceTo(movedToLocation);
			timeSpentExercisingSoFar += (movedToLocation.getTime() - prevLocation.getTime());	
		} else if (pedometerData != null) { 
			// This is the first GPS point after pedometer data. Time is counted from the pedometer
			// interval's end, and no distance is added.
			timeSpentExercisingSoFar += (movedToLocation.getTime() - pedometerData.getEndTime());
		} else {
			timeSpentExercisingSoFar += (movedToLocation.getTime() - trackInterval.getStartTime().getTime());
		}		
	}
}
