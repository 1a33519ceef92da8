/*
 * Holds the server's answer to a request for this account's uploaded exercises, as one public list
 * of immutable records. Each record carries the exercise's id, start and end times, exercising
 * time, distance, calories, type, time sent and whether it was entered by hand.
 */
package com.lorbebex.CardioTrainer.account.web;

import java.util.ArrayList;

/**
 * The server's list of the exercises this account has uploaded.
 */
public class UploadedExerciseInfoResponse {

	/**
	 * Has no initializer, so it stays null until something assigns it; callers cannot assume an
	 * empty list.
	 */
	public ArrayList<UploadedExerciseInfo> uploadedExerciseInfos;

	/**
	 * One uploaded exercise; distance in metres, times in milliseconds.
	 */
	public static class UploadedExerciseInfo {
		public final long id;
		public final long startTime;
		public final long endTime;
		public final long timeSpentExercising;
		public final float distance;
		public final float calories;
		public final String exerciseType;
		public final long timeSent;
		public final boolean isManualExercise;

		/**
		 * Copies every argument into its final field unchanged and checks none of them, so
		 * exerciseType may be null.
		 */
		public UploadedExerciseInfo(long id, long startTime, long endTime, long timeSpentExercising,
				float distance, float calories, String exerciseType, long timeSent,
				boolean isManualExercise) {
			this.id = id;
			this.startTime = startTime;
			this.endTime = endTime;
			this.timeSpentExercising = timeSpentExercising;
			this.distance = distance;
			this.calories = calories;
			this.exerciseType = exerciseType;
			this.timeSent = timeSent;
			this.isManualExercise = isManualExercise;
		}
	}
}
