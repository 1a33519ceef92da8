/*
 * Rebuilds the state of the speed, climb and calorie calculators from an already recorded exercise
 * by replaying its track point by point through StatisticsForTrackIterator.
 */
package com.solveren.android.exerciselogging.tracking.restorer;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.StatisticsForTrackIterator;
import com.solveren.android.exerciselogging.exercise.TimeDistanceTrackIterator;
import com.solveren.android.exerciselogging.stats.ClimbCalculator;
import com.solveren.android.exerciselogging.stats.SpeedCalculator;
import com.lorbebex.CardioTrainer.stats.CalorieCalculator;

public class StatisticsCalculatorsRestorer {

	private TimeDistanceTrackIterator iterator;
	private StatisticsForTrackIterator statisticsForIterator;

	/**
	 * The iterator and the statistics object share position: each next() call moves to the point
	 * that updateCalculators then feeds in.
	 */
	public StatisticsCalculatorsRestorer(Exercise exercise, SpeedCalculator speedCalculator, ClimbCalculator climbCalculator, CalorieCalculator calorieCalculator) {
        iterator = new TimeDistanceTrackIterator(exercise.getTrack());
        statisticsForIterator = new StatisticsForTrackIterator(exercise, iterator, speedCalculator, climbCalculator, calorieCalculator);
	}
	
	/**
	 * The iterator is created once in the constructor and not reset here, so only the first call
	 * replays the track.
	 */
	public void restoreFromExercise() {
		while (iterator.hasNext()) {
			iterator.next();
			statisticsForIterator.updateCalculators();
		}
	}

}
