/*
 * Provides small strategies that change an ExerciseInfo in place through a single update call. One
 * marks an exercise as sent, recording the send time and an optional signed server id. The other
 * copies summary values from a full Exercise.
 */
package com.solveren.android.exerciselogging.exercise;

import com.lorbebex.common.android.utils.DebugUtils;

public class ExerciseInfoUpdaterUtils {

	public interface ExerciseInfoUpdater {
		void update(ExerciseInfo exerciseInfo);
	}
	

	
	public static class ExerciseSentToWslUpdater implements ExerciseInfoUpdater {
		private final long timeSent;
		private final SignedExerciseId signedExerciseId;

		public ExerciseSentToWslUpdater(long timeSent, SignedExerciseId signedExerciseId) {
			this.timeSent = timeSent;
			this.signedExerciseId = signedExerciseId;
		}

		@Override
		public void update(ExerciseInfo exerciseInfo) {
			exerciseInfo.timeSent = timeSent;
			// A null id leaves any earlier signed id in place, while timeSent is overwritten in
			// either case.
			if (signedExerciseId != null) {
				DebugUtils.debugVLog(3, "ExerciseSentToWslUpdater", "id: " + signedExerciseId.id + ", sign: " + signedExerciseId.signature);
				exerciseInfo.setSignedExerciseUploadId(signedExerciseId);
			}
		}
	}

	
	public static class FromExerciseUpdater implements ExerciseInfoUpdater {
		private Exercise exercise;

		public FromExerciseUpdater(Exercise exercise) {
			this.exercise = exercise;
		}

		@Override
		public void update(ExerciseInfo exerciseInfo) {
			exerciseInfo.setStartTime(exercise.getStartTime());
			exerciseInfo.setEndTime(exercise.getEndTime());
			exerciseInfo.setTimeSpentExercising(exercise.getTimeSpentExercising());
			exerciseInfo.setCalories(exercise.getCalories());
			exerciseInfo.setAverageSpeed(exercise.getAvgSpeed());
			// A NaN distance from the exercise keeps the stored distance. Calories are copied as
			// they are, so NaN calories mark that field absent.
			if (!Double.isNaN(exercise.getDistance())) {
				exerciseInfo.setDistance(exercise.getDistance());
			}
		}
	}
}
