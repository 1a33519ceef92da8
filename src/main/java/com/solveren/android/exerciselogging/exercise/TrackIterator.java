package com.solveren.android.exerciselogging.exercise;

import com.solveren.android.exerciselogging.pedometer.PedometerInterval;
import com.lorbebex.common.android.utils.DebugUtils;

/**
 * Enables iterating over the track, interval by interval. Within an interval, updates of the current pedometer data point
 * come first, then the next pedometer data point, then the next track point.
 */
public class TrackIterator {
	/**
	 * The state is derived from which indices are set; it is not stored separately.
	 */
	public static enum State {
		NEW_INTERVAL_STARTED,
		NEW_POINT,
		NEW_PEDOMETER_POINT;
	}
	
    private Track track;
	private int interval = -1;					// Index of the current interval. For initial state set to -1.
	private int pedometerDataPointInInterval = -1;	// Index of the current pedometer data point inside current interval. For initial or when moved to the next interval, set to -1.
	private PedometerInterval currentPedometerInterval = PedometerInterval.create(0);	// A deep copy of the current pedometer interval, since the pedometer interval in the track may extend with more data after we start observing it.
	private int pointInInterval = -1;			// Index of a location data point inside the current interval.
	
	protected TrackIterator(Track track) {
		this.track = track;
	}

	/**
	 * Copies the position. The pedometer snapshot is deep-copied so the two iterators never share
	 * it; both still read the same track.
	 */
	public void set(TrackIterator pointer) {
		interval = pointer.interval;
		pedometerDataPointInInterval = pointer.pedometerDataPointInInterval;
		pointInInterval = pointer.pointInInterval;
		currentPedometerInterval.deepCopyFrom(pointer.currentPedometerInterval);
	}
	
	/**
	 * Returns current track interval the iterator is pointing to (or null, if it is pointing to no interval just yet, as 
	 * in the initial state of the iterator).
	 */
	public TrackInterval getTrackInterval() {
		// Any interval index >= 0 must be valid in the track's list.
		return (interval == -1 ? null : track.getTrackIntervals().get(interval));	
	}
	
	/**
	 * Returns current pedometer data point the iterator is pointing to (or null, if it is pointing to 
	 * no interval or no pedometer data point within the current interval).
	 */
	public PedometerInterval getPedometerDataPoint() {
		return (pedometerDataPointInInterval == -1 ? null : currentPedometerInterval);
	}	
	
	/**
	 * Returns current track point the iterator is pointing to (or null, if it is pointing to 
	 * no interval, no pedometer data point within the current interval, or no track point within the current interval,
	 * as in the initial state of the iterator).
	 */
	public TrackPoint getTrackPoint() {
		return (pointInInterval == -1 ? null : getTrackInterval().getTrackPoints().get(pointInInterval));	
	}

	/**
	 * Returns the iterator state as {@code NEW_POINT}, {@code NEW_PEDOMETER_POINT} or {@code NEW_INTERVAL_STARTED} 
	 */
	public State getState() {
		// Precedence is track point, then pedometer point, then interval start. The most specific
		// index that is set wins.
		if (pointInInterval != -1) {
			return State.NEW_POINT;
		} else if (pedometerDataPointInInterval != -1) {
			return State.NEW_PEDOMETER_POINT; 
		} else {
			DebugUtils.assertTrue(interval != -1);
			return State.NEW_INTERVAL_STARTED;
		}
	}
	
	// Returns true, if the iterator can still advance.
	public boolean hasNext() {
		return (canSwitchToUpdatedPedometerPoint() || canSwitchToNextPedometerPoint() || canSwitchToNextTrackPoint() || canSwitchToNextInterval());
	}
	
	// Jumps to the updated pedometer point, next pedometer point, next track point or next interval.
	public TrackIterator next() {
		DebugUtils.assertTrue(hasNext());

		// The order of these checks sets the iteration order. Growth of the current pedometer
		// interval is reported before moving on to the next one.
		if (canSwitchToUpdatedPedometerPoint()) {
			currentPedometerInterval.deepCopyFrom(getCurrentPedometerIntervalInTrack());
		} else if (canSwitchToNextPedometerPoint()) {
			// Moving to a new pedometer point clears the track point, so the state reports
			// NEW_PEDOMETER_POINT.
			pedometerDataPointInInterval++;
			pointInInterval = -1;
			currentPedometerInterval.deepCopyFrom(getCurrentPedometerIntervalInTrack());
		} else if (canSwitchToNextTrackPoint()) {
			pointInInterval++;
		} else if (canSwitchToNextInterval()) {
			// Both inner indices reset, so the state becomes NEW_INTERVAL_STARTED.
			interval++;
			pedometerDataPointInInterval = -1;
			pointInInterval = -1;
		} else {
			DebugUtils.assertError();
		}
		
		return this;
	}
	
	private PedometerInterval getCurrentPedometerIntervalInTrack() {
		return getTrackInterval().getPedometerIntervals().get(pedometerDataPointInInterval);
	}

	private boolean canSwitchToNextTrackPoint() {
		TrackInterval currentTrackInterval = getTrackInterval();
		return (currentTrackInterval != null && pointInInterval < currentTrackInterval.getTrackPoints().size() - 1);
	}

	private boolean canSwitchToNextPedometerPoint() {
		TrackInterval currentTrackInterval = getTrackInterval();
		return (currentTrackInterval != null && pedometerDataPointInInterval < currentTrackInterval.getPedometerIntervals().size()-1);
	}
	
	protected boolean canSwitchToUpdatedPedometerPoint() {
		TrackInterval currentTrackInterval = getTrackInterval();
		// Only meaningful once a pedometer point has been entered; at -1 there is nothing to
		// compare.
		return (currentTrackInterval != null && pedometerDataPointInInterval > -1 && hasCurrentPedometerIntervalChanged());
	}
	
	private boolean hasCurrentPedometerIntervalChanged() {
		PedometerInterval currentIntervalInTrack = getCurrentPedometerIntervalInTrack();
		DebugUtils.assertTrue(currentPedometerInterval.isSameInterval(currentIntervalInTrack));		// It means we are not on the right current pedometer interval.
		
		long endTimeOfIterator = currentPedometerInterval.getEndTime();
		long endTimeOfIntervalInTrack = currentIntervalInTrack.getEndTime();
		// Only a later end time counts as a change. Added data that leaves the end time unchanged
		// is not reported.
		return (endTimeOfIterator < endTimeOfIntervalInTrack);
	}
	
	private boolean canSwitchToNextInterval() {
		// True again once the track gains intervals, so an exhausted iterator can resume after
		// more data arrives.
		return (interval < track.getTrackIntervals().size()-1);
	}
}
