/*
 * Builds a speed-over-time graph and a matching set of distance marks from an exercise's track,
 * one point per track step. The first updateData call creates the graph, the mark recorder, a
 * speed calculator and a track iterator that drives the statistics calculators. Later calls resume
 * the same iterator, so only points added since the previous call are appended. releaseData drops
 * that state, and the next updateData then starts again from the beginning of the track.
 */
package com.solveren.android.exerciselogging.tracking.graphs;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.StatisticsForTrackIterator;
import com.solveren.android.exerciselogging.exercise.TimeDistanceTrackIterator;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.stats.ClimbCalculator;
import com.solveren.android.exerciselogging.stats.SpeedCalculator;
import com.lorbebex.CardioTrainer.stats.CalorieCalculator;
import com.lorbebex.common.android.utils.DebugUtils;

public class SpeedGraphDataCalculator {
	
	/**
	 * Held for the whole life of the object and read on every update, so a change to the unit
	 * setting affects marks recorded afterwards.
	 */
	private final UserSettings userSettings;

	private SpeedCalculator speedCalculator;
	private StatisticsForTrackIterator statisticsForIterator;

	private TimeDistanceTrackIterator iterator;
	private GraphData speedGraphData;
	private DistanceMarkRecorder distanceMarkRecorder;

	public SpeedGraphDataCalculator(Context context) {
		userSettings = new UserSettings(context.getApplicationContext());
	}
	
	private void initializeGraphData(Exercise exercise){
		speedGraphData = new GraphData(GraphData.XType.TIME, GraphData.YType.SPEED);
		distanceMarkRecorder = new DistanceMarkRecorder();
		
		speedCalculator = new SpeedCalculator();
		
		iterator = new TimeDistanceTrackIterator(exercise.getTrack());
		statisticsForIterator = new StatisticsForTrackIterator(exercise, iterator, speedCalculator, new ClimbCalculator(), new CalorieCalculator());
	}
	
	public boolean updateData(Exercise exercise) {
		
		// Initialization is keyed on speedGraphData alone; once it is set, the exercise argument
		// is not read again and the iterator stays bound to the first exercise's track.
		if(speedGraphData == null){
			initializeGraphData(exercise);
		}
		
		distanceMarkRecorder.setDistanceUnit(userSettings.isDisplayingImperialUnits(), true);
		
		while(iterator.hasNext())
		{
			iterator.next();
			// Must run after next() so that speedCalculator reflects the point the iterator has
			// just reached.
			statisticsForIterator.updateCalculators();
			float speed = (float)speedCalculator.getSpeed();
			long timeSpentExercising = iterator.getTimeSpentExercising();
			float distance = iterator.getDistance();
			DebugUtils.debugVLog(4, "speedGraphData", "timeSpentExercising: "+ String.valueOf(timeSpentExercising) + ", speed: " + String.valueOf(speed));
			// Integer division turns milliseconds into whole seconds, e.g. 65,900 ms becomes 65.
			speedGraphData.addDataPoint(new GraphData.DataPoint(timeSpentExercising/1000, speed));
			distanceMarkRecorder.maybeMarkDistance(timeSpentExercising/1000, distance);
		}
		
		// Returns false while the graph holds no valid values, e.g. before the track has produced
		// any point.
		return speedGraphData.getNumValidValues() != 0;
	}

    public void releaseData() {
        speedGraphData = null;
		if(distanceMarkRecorder != null){
			distanceMarkRecorder.releaseGraphData();
			distanceMarkRecorder = null;
		}

        speedCalculator = null;
		iterator = null;
    }

	/**
	 * Returns the data of the recorder that updateData creates.
	 */
	public GraphData getDistanceMarkData() {
		return distanceMarkRecorder.getDistanceData();
	}
	public GraphData getSpeedGraphData() {
		return speedGraphData;
	}

}
