package com.lorbebex.CardioTrainer.feed.model;

/**
 * A past exercise as the feed shows it: its type, start, exercising time (ms), distance (m) and
 * calories.
 */
public class Exercise {
	public final String exerciseType;
	public final long startTime;
	public final long timeSpentExercising;
	public final double distance;
	public final double calories;

	public Exercise(String exerciseType, long startTime, long timeSpentExercising, double distance, double calories) {
		this.exerciseType = exerciseType;
		this.startTime = startTime;
		this.timeSpentExercising = timeSpentExercising;
		this.distance = distance;
		this.calories = calories;
	}
}
