package com.solveren.android.exerciselogging.exercise;

import com.solveren.android.exerciselogging.tracking.location.CompactLocation;
import com.solveren.android.exerciselogging.tracking.location.LocationUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps track of all location traces so far: all points in all intervals where location tracking was enabled. These intervals
 * are the time spans in which the user performed the exercise.
 */
public class Track {
	/**
	 * Intervals in start order. Only the last one may be open; earlier ones are expected to be
	 * closed.
	 */
	private final ArrayList<TrackInterval> trackIntervals = new ArrayList<TrackInterval>();
	
	/**
	 * The open interval, or null when none is open. When non-null it is always the last element of
	 * trackIntervals.
	 */
	private TrackInterval currentTrackInterval = null;
	/**
	 * Running totals for closed intervals only, so distance and duration queries need not walk
	 * every interval. The open interval is added on demand.
	 */
	private double pathLengthOfAllClosedTrackIntervals = 0;
	private long durationOfAllClosedTrackIntervals = 0;
	
	private CompactLocation coarseLocation = null;
	
	public Track() {
	}
	
	/**
	 * Rebuilds a track from a saved exercise. If partialExerciseInfo is non-null, its distance and
	 * time replace the summed totals of closed intervals.
	 */
	public Track(Protos.ExerciseProto exerciseInProgress, ExerciseInfo partialExerciseInfo) {
		int numProtoTrackIntervals = exerciseInProgress.getTrackIntervalCount();
		
		if (exerciseInProgress.hasCoarseLocation()) {
			Protos.CoarseLocationProto protoLocaiton = exerciseInProgress.getCoarseLocation();
			coarseLocation = new CompactLocation(true, protoLocaiton.getTime(), LocationUtils.convertFromE6(protoLocaiton.getLatitude()), LocationUtils.convertFromE6(protoLocaiton.getLongitude()), protoLocaiton.getAltitude(), protoLocaiton.getAccuracy());
		}
		
		for (int i=0; i<numProtoTrackIntervals; i++) {
			TrackInterval trackInterval = new TrackInterval(exerciseInProgress.getTrackInterval(i));
			trackIntervals.add(trackInterval);
		}
		// Must run after the intervals are loaded, because the fallback sums them.
		initializePathLengthAndDuration(partialExerciseInfo);
		// Only the last interval is resumed as the current one. An unclosed interval elsewhere is
		// neither current nor counted in the closed totals.
		if (numProtoTrackIntervals > 0) {
			TrackInterval lastTrackInterval = trackIntervals.get(numProtoTrackIntervals-1);
			if (!lastTrackInterval.isClosed()) {
				currentTrackInterval = lastTrackInterval;
			}
		}
	}
	
	/**
	 * The fallback calls getTotalDistance, which asserts that each saved interval carried its
	 * track-point path length.
	 */
	private void initializePathLengthAndDuration(ExerciseInfo partialExerciseInfo) {
		if (partialExerciseInfo != null) {
			pathLengthOfAllClosedTrackIntervals = partialExerciseInfo.distance;
			durationOfAllClosedTrackIntervals = partialExerciseInfo.timeSpentExercising;
		} else {
			for (int i=0; i<trackIntervals.size(); i++) {
				TrackInterval trackInterval = trackIntervals.get(i);
				if (trackInterval.isClosed()) {
					pathLengthOfAllClosedTrackIntervals += trackInterval.getTotalDistance();
					durationOfAllClosedTrackIntervals += trackInterval.getDuration();
				}
			}		
		}
	}

	public long getStartTime() {
		int numIntervals = getTrackIntervals().size();
		if (numIntervals > 0) {
			TrackInterval trackInterval = getTrackIntervals().get(0);
			return trackInterval.getStartTime().getTime();
		} else {
			// An empty track has no start; this returns -1 after the debug assertion.
			DebugUtils.assertError();
			return -1;
		}
	}

	public long getEndTime() {
		int numIntervals = getTrackIntervals().size();
		if (numIntervals > 0) {
			TrackInterval trackInterval = getTrackIntervals().get(numIntervals-1);
			Date endTime = trackInterval.getEndTime();
			// An open last interval ends "now", so repeated calls return growing values.
			return (endTime == null ? System.currentTimeMillis() : endTime.getTime());
		} else {
			DebugUtils.assertError();
			return -1;
		}
	}

	public void setCoarseLocation(CompactLocation location) {
		this.coarseLocation = location;
	}
	
	public CompactLocation getCoarseLocation() {
		return coarseLocation;
	}
	
	/**
	 * Returns number of track points in the entire track.
	 */
	public int getNumTrackPoints() {
		int numPoints = 0;
		for (int i=0; i<trackIntervals.size(); i++) {
			TrackInterval trackInterval = trackIntervals.get(i);
			numPoints += trackInterval.getTrackPoints().size();
		}
		return numPoints;
	}

	/**
	 * Returns the list of all the track intervals in this exercise. 
	 */
	public ArrayList<TrackInterval> getTrackIntervals() {
		return trackIntervals;
	}

	/**
	 * Creates a new track interval, and adds it to the list of all track intervals.
	 * @param startTime 
	 */
	public void startTrackInterval(Date startTime) {
		// Starting while one is open would leave the old interval unclosed and never added to the
		// closed totals.
		DebugUtils.assertTrue(currentTrackInterval == null);
		
		currentTrackInterval = new TrackInterval();
		currentTrackInterval.setStartTime(startTime);
		trackIntervals.add(currentTrackInterval);
	}
	
	/**
	 * Marks the current track interval closed, wrapping up the date and calculations for it, and updating the general
	 * path length value of the track.
	 * @param endTime 
	 * @param autoPaused whether the interval was ended by autopause
	 */
	public void endTrackInterval(Date endTime, boolean autoPaused) {
		// Closing when no interval is open is ignored.
		if (currentTrackInterval != null) {
			// The end time must be set before getDuration below, or the duration would be measured
			// up to the current time.
			currentTrackInterval.setEndTime(endTime);
			currentTrackInterval.setWasEndedByAutopause(autoPaused);
			pathLengthOfAllClosedTrackIntervals += currentTrackInterval.getTotalDistance();
			durationOfAllClosedTrackIntervals += currentTrackInterval.getDuration();
			// Cleared last, after its totals are folded in; otherwise the open interval would be
			// counted twice.
			currentTrackInterval = null;
		}
	}

	/**
	 * Adds a new point to the current track interval. Must call {@see startTrackInterval} to open
	 * a new track interval in order to add points to the track.
	 * @param trackPoint
	 */
	public void addPoint(TrackPoint trackPoint) {
		// Points can only be added between startTrackInterval and endTrackInterval.
		DebugUtils.assertTrue(currentTrackInterval != null);

		currentTrackInterval.addTrackPoint(trackPoint);
	}
	
	/**
	 * Adds pedometer data to the track, matching it to the current track interval time span.
	 * @param intervalStartTime
	 * @param stepCount
	 * @param distance
	 */
	public void addPedometerData(long intervalStartTime, int stepCount, float distance) {
		DebugUtils.assertTrue(currentTrackInterval != null);
		currentTrackInterval.addPedometerData(intervalStartTime, stepCount, distance);
	}
	
	/**
	 * Returns the total distance of all closed intervals plus the current open interval, if any.
	 */
	public double getTotalDistance() {
		double result = pathLengthOfAllClosedTrackIntervals;
		if (currentTrackInterval != null) {
			result += currentTrackInterval.getTotalDistance();
		}
		return result;
	}

	/**
	 * Returns total number of steps as reported by the pedometer throughout this track.  
	 */
	public int getTotalStepCount() {
		int result = 0; 
		for (int i=0; i<trackIntervals.size(); i++) {
			TrackInterval trackInterval = trackIntervals.get(i);
			result += trackInterval.getStepCount();
		}
		return result;
	}

	/**
	 * Returns total distance as estimated by the pedometer throughout this track.  
	 */
	public float getTotalEstimatedDistanceFromSteps() {
		float result = 0; 
		for (int i=0; i<trackIntervals.size(); i++) {
			TrackInterval trackInterval = trackIntervals.get(i);
			result += trackInterval.getEstimatedDistanceFromSteps();
		}
		return result;
	}
	
	public long getDuration() {
		if (currentTrackInterval != null) {
			// The open interval counts up to the current time, so the result grows between calls.
			return durationOfAllClosedTrackIntervals + currentTrackInterval.getDuration(); 
		} else {
			return durationOfAllClosedTrackIntervals; 
		}
	}

	/**
	 * Returns a new iterator for iterating over the entire track. 
	 */
	public TrackIterator getIterator() {
		return new TrackIterator(this);
	}
	
	public TimeDistanceTrackIterator getTimeDistanceIterator() {
		return new TimeDistanceTrackIterator(this);
	}
	
	/**
	 * Returns the last track point in the track (or null, if the track is empty).
	 */
	public TrackPoint getLastTrackPoint() {
		ArrayList<TrackInterval> trackIntervals = getTrackIntervals();
		// Walks backward past trailing intervals that have no points, such as ones holding only
		// pedometer data.
		for (int i = trackIntervals.size()-1; i>=0; i--) {
			ArrayList<TrackPoint> trackPoints = trackIntervals.get(i).getTrackPoints();
			if (!trackPoints.isEmpty()) {
				return trackPoints.get(trackPoints.size()-1);
			}
		}
		return null;
	}
	
	/**
	 * A fast check whether the last trackInterval is closed or not
	 */
	public boolean hasOpenInterval() {
		// Reads the list rather than currentTrackInterval. After a restore, both agree only if the
		// open interval was the last one.
		if (trackIntervals.size() == 0) {
			return false;
		} else {
			TrackInterval lastTrackInterval = trackIntervals.get(trackIntervals.size()-1);
			return !lastTrackInterval.isClosed();
		}		
	}

	public boolean isAutoPaused() {
		if (trackIntervals.size() == 0) {
			return false;
		} else {
			TrackInterval lastTrackInterval = trackIntervals.get(trackIntervals.size()-1);
			// An interval still open is never auto-paused, whatever its flag says.
			return (lastTrackInterval.isClosed() && lastTrackInterval.wasEndedByAutopause());
		}		
	}
}
