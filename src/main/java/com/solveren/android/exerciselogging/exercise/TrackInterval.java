package com.solveren.android.exerciselogging.exercise;

import android.util.Log;

import com.solveren.android.exerciselogging.pedometer.PedometerInterval;
import com.solveren.android.exerciselogging.tracking.location.CompactLocation;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps track of a single time span where the user physically exercised with locaiton tracking enabled. A single exercise may 
 * be split to several such intervals. Each intervals has the start and end time of the time span. It also holds all track 
 * points collected from GPS during that period, the pedometer data and the path length of that interval.
 */
public class TrackInterval {
	
	/**
	 * Proto value meaning the interval was saved while still open.
	 */
	private static final long NO_END_TIME = -1;
	/**
	 * Marks a proto that lacked a stored track-point path length. getTotalDistance asserts against
	 * it.
	 */
	private static int INVALID_PATH_LENGTH = -1;
	private Date startTime;
	private Date endTime;
	
	/**
	 * Sum of distances between consecutive GPS points, in the units of CompactLocation.distanceTo.
	 */
	private double trackPointPathLength = 0;
	/**
	 * Pedometer totals always equal the sums over pedometerIntervals. Both paths, proto load and
	 * addPedometerData, keep them in step.
	 */
	private double pedometerPathLength = 0;
	private int pedometerSteps = 0;
	private boolean wasEndedByAutopause = false;
	private ArrayList<TrackPoint> trackPoints = new ArrayList<TrackPoint>();
	private ArrayList<PedometerInterval> pedometerIntervals = new ArrayList<PedometerInterval>();

	/**
	 * Creates a fresh interval that's not intended to be loaded from a proto object.
	 */
	public TrackInterval() {
	}
	
	public TrackInterval(Protos.TrackIntervalProto protoTrackInterval) {
		startTime = new Date(protoTrackInterval.getStartTime());
		
		if (protoTrackInterval.getEndTime() != NO_END_TIME) {
			endTime = new Date(protoTrackInterval.getEndTime());
		}
		
		// An absent flag leaves the default false.
		if (protoTrackInterval.hasWasEndedByAutopause()) {
			wasEndedByAutopause = protoTrackInterval.getWasEndedByAutopause();
		}
		
		for (int i=0; i<protoTrackInterval.getPointCount(); i++) {
			trackPoints.add(new TrackPoint(protoTrackInterval.getPoint(i)));
		}
		
		// Pedometer totals are recomputed from the intervals, not read from a stored value.
		for (int i=0; i<protoTrackInterval.getPedometerIntervalCount(); i++) {
			PedometerInterval pedometerInterval = PedometerInterval.createFromProto(protoTrackInterval.getPedometerInterval(i));
			pedometerIntervals.add(pedometerInterval);
			pedometerPathLength += pedometerInterval.getDistance();
			pedometerSteps += pedometerInterval.getStepCount();
		}
		
		// The GPS path length is taken as stored and is not recomputed from the loaded points.
		if (protoTrackInterval.hasTrackPointPathLength()) {
			trackPointPathLength = protoTrackInterval.getTrackPointPathLength();
		} else {
			trackPointPathLength = INVALID_PATH_LENGTH;
		}
		
		this.debugPrintAllPedometerIntervals();
	}

	/**
	 * The first point adds no distance. Three points each 10 apart give a path length of 20.
	 */
	public void addTrackPoint(TrackPoint newTrackPoint) {
		int numTrackPoints = trackPoints.size();
		if (numTrackPoints>0) {
			CompactLocation previousLocation = trackPoints.get(numTrackPoints-1).getLocation();
			trackPointPathLength += newTrackPoint.getLocation().distanceTo(previousLocation);
		}
		trackPoints.add(newTrackPoint);
	}

	public ArrayList<TrackPoint> getTrackPoints() {
		return trackPoints;
	}
	
	/**
	 * The data first tries to extend the last pedometer interval. Only if that interval refuses
	 * does a new one begin. The totals grow by the same amount either way.
	 */
	public void addPedometerData(long intervalStartTime, int stepCount, float distance) {
		boolean appendedToInterval = appendToCurrentInterval(intervalStartTime, stepCount, distance);
		if (!appendedToInterval) {
			addNewPedometerInterval(intervalStartTime, stepCount, distance);
		}
		pedometerSteps += stepCount;
		pedometerPathLength += distance;
	}
	
	private PedometerInterval getCurrentPedometerInterval() {
		return (pedometerIntervals.isEmpty() ? null : pedometerIntervals.get(pedometerIntervals.size()-1));
	}
	
	private boolean appendToCurrentInterval(long intervalStartTime, int stepCount, float distance) {
		PedometerInterval lastInterval = getCurrentPedometerInterval();
		if (lastInterval == null) {
			return false;
		}
		
		return lastInterval.addPedometerData(intervalStartTime, stepCount, distance);
	}
	
	private void addNewPedometerInterval(long intervalStartTime, int stepCount, float distance) {
		PedometerInterval nextInterval = PedometerInterval.create(intervalStartTime);
		// A fresh interval starting at intervalStartTime is expected to accept this data.
		boolean added = nextInterval.addPedometerData(intervalStartTime, stepCount, distance);
		DebugUtils.assertTrue(added);
		pedometerIntervals.add(nextInterval);
	}
	
	public ArrayList<PedometerInterval> getPedometerIntervals() {
		return pedometerIntervals;
	}
	
	public double getTotalDistance() {
		DebugUtils.assertTrue(trackPointPathLength != INVALID_PATH_LENGTH);
		// GPS and pedometer distances are added together. For example, 1200 from points plus 300
		// from steps gives 1500.
		return pedometerPathLength + trackPointPathLength;
	}
	
	/**
	 * Returns total number of steps as reported by the pedometer throughout this interval.
	 */
	public int getStepCount() {
		return pedometerSteps;
	}
	
	/**
	 * Returns total distance as accumulated by the pedometer throughout this interval.
	 */
	public double getEstimatedDistanceFromSteps() {
		return pedometerPathLength;
	}
	
	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date date) {
		startTime = date;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date date) {
		endTime = date;
	}
	
	public void setWasEndedByAutopause(boolean wasEndedByAutopause) {
		this.wasEndedByAutopause = wasEndedByAutopause;
	}
	
	public boolean wasEndedByAutopause() {
		return wasEndedByAutopause;
	}
	
	public boolean isClosed() {
		return (endTime != null);
	}
	
	/**
	 * Returns the duration of the interval up to the current point. If the interval is not closed, it returns
	 * the duration of spent exercising until the time of this method call. Invoking this method several times
	 * one after the other might result in different time intervals if it takes some time between these consecutive
	 * calls. 
	 */
	public long getDuration() {
		// An open interval is measured to the current time.
		Date currentEndTime = (endTime == null ? new Date() : endTime);
		return (currentEndTime.getTime() - startTime.getTime());
	}

	public void fillProto(Protos.TrackIntervalProto.Builder protoTrackInterval) {
		protoTrackInterval.setStartTime(startTime.getTime());

		// The autopause flag is only written for closed intervals, so an open interval reads back
		// as false.
		if (endTime != null) {
			protoTrackInterval.setEndTime(endTime.getTime());
			protoTrackInterval.setWasEndedByAutopause(wasEndedByAutopause);
		} else {
			protoTrackInterval.setEndTime(NO_END_TIME);
		}
		
		// Narrowed to float, so very long path lengths lose precision on save.
		protoTrackInterval.setTrackPointPathLength((float) trackPointPathLength);

		ArrayList<TrackPoint> trackPoints = getTrackPoints();
		for (int i = 0; i < trackPoints.size(); i++) {
			Protos.TrackIntervalProto.TrackPointProto.Builder protoPoint = Protos.TrackIntervalProto.TrackPointProto.newBuilder();
			TrackPoint trackPoint = trackPoints.get(i);
			
			trackPoint.fillProto(protoPoint);
			protoTrackInterval.addPoint(protoPoint);
		}
		
		for (PedometerInterval pedometerInterval : pedometerIntervals) {
			Protos.PedometerIntervalProto.Builder protoPedometerInterval = Protos.PedometerIntervalProto.newBuilder();
			pedometerInterval.fillProto(protoPedometerInterval);
			protoTrackInterval.addPedometerInterval(protoPedometerInterval);
		}
		
		this.debugPrintAllPedometerIntervals();
	}

	private void debugPrintAllPedometerIntervals() {
		float startTimeInSecs, endTimeInSecs;
		if (DebugUtils.FLAG_IS_DEBUG_OUTPUT_ENABLED.value()) {
			for (PedometerInterval pedometerInterval : pedometerIntervals) {
				// Offsets are in seconds from the interval start; 2500 ms after the start logs
				// 2.5.
				startTimeInSecs = (float) (pedometerInterval.getStartTime() - startTime.getTime()) / (float) 1000.0;
				endTimeInSecs = (float) (pedometerInterval.getEndTime() - startTime.getTime()) / (float) 1000.0;
				Log.v("PedometerInterval", 
					  "startTime: " + String.valueOf(startTimeInSecs) +
					  "endTime: " + String.valueOf(endTimeInSecs) +
					  ", steps: " + pedometerInterval.getStepCount() + 
					  ", dist: " + pedometerInterval.getDistance());
			}
		}
	}
}
