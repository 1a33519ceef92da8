/*
 * Re-runs a recorded exercise track through a speed and acceleration position filter and stores
 * the result. filterTrack(Exercise) gets the cached history manager, builds a filtered copy of the
 * track with the static filterTrack, puts that copy on the exercise and adds it to history. The
 * static method walks the source track, skips null points, passes each location through the filter
 * and wraps each result in a new point inside one interval stamped with the current time. The
 * nested subclass turns off logging, reports a workout as always ongoing and takes monotonic time
 * from each location's own time field.
 */
package com.solveren.android.exerciselogging.tracking.location;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManager;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.exercise.Track;
import com.solveren.android.exerciselogging.exercise.TrackIterator;
import com.solveren.android.exerciselogging.exercise.TrackPoint;

import java.util.Date;

public class MaxSpeedAndAccelerationFilterTester {
	/**
	 * Limits are 4 m/s² and 10 m/s, and the same filter instance serves every call of
	 * filterTrack(Exercise), so any state it keeps carries over from one exercise to the next.
	 */
	private MaxSpeedAndAccelerationFilter positionFilter = new TestableMaxSpeedAndAccelerationFilter(4.0f/* meter/sec/sec */, 10f /* meter/sec */);
	private Context appContext;
	
	public MaxSpeedAndAccelerationFilterTester(Context appContext) {
		this.appContext = appContext;
	}
	
	public void filterTrack(Exercise exercise) {
		ExerciseHistoryManager exerciseHistory = getExerciseHistoryManager();
		Track filteredTrack = filterTrack(exercise.getTrack(), positionFilter);
		exercise.setTrack(filteredTrack);
		exerciseHistory.addTrack(exercise);
	}
	
	public static Track filterTrack(Track sourceTrack, MaxSpeedAndAccelerationFilter positionFilter) {
		TrackIterator iterator = sourceTrack.getIterator();
		Track filteredTrack = new Track();
		// The new interval starts at the time of filtering, not at the time the source track was
		// recorded.
		filteredTrack.startTrackInterval(new Date());
		
		while(iterator.hasNext()) {
			// next() only advances the iterator; the point is read separately through
			// getTrackPoint().
			iterator.next();
			TrackPoint point = iterator.getTrackPoint();
			if (point == null) {
				continue;
			}
			
			CompactLocation filteredLocation = positionFilter.filter(point.getLocation());
			TrackPoint filteredPoint = new TrackPoint(filteredLocation);
			filteredTrack.addPoint(filteredPoint);
		}
		
		Date now = new Date();
		// Closes the single interval opened before the loop, so every filtered point belongs to
		// it.
		filteredTrack.endTrackInterval(now, false);
		
		return filteredTrack;
	}
	
	private ExerciseHistoryManager getExerciseHistoryManager() {
		return ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(this.appContext);
	}
	
	public static class TestableMaxSpeedAndAccelerationFilter extends MaxSpeedAndAccelerationFilter {
		public TestableMaxSpeedAndAccelerationFilter(float maxAcceleration, float maxSpeed) {
			super(maxAcceleration, maxSpeed);
		}

		@Override
		protected void writeLocationComparisonToLogAndFile(CompactLocation location, MonotonicTimeCompactLocation lastLocation) {
			/* Nothing to do */
		}

		@Override
		protected boolean isWorkoutOngoing() {
			return true;
		}

		@Override
		protected void maybeOutputFilterProcessInfoToDebugLog(float speedEstim, float dTime, float MaxAccDtTimes2) { 
			/* Nothing to do */
		}
		
		@Override
		protected MonotonicTimeCompactLocation getMonotonicTimeLocation(CompactLocation location) {
			// Uses the stored time of the location as its monotonic time, so time differences come
			// from the recorded timestamps rather than from the clock at replay.
			return new MonotonicTimeCompactLocation(location, location.time);
		}
	}
}
