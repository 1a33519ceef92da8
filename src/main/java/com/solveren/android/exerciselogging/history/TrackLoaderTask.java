package com.solveren.android.exerciselogging.history;

import android.content.Context;

import com.solveren.android.common.async.NoomAsyncTask;
import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseLoader;

/**
 * Loads an exercise from the history by position in the background and hands it to the listener
 * on the UI thread; the listener gets null when the exercise cannot be loaded.
 */
public class TrackLoaderTask extends NoomAsyncTask<Void, Void, Exercise> {

	public interface OnTrackLoadedListener {
		void onTrackLoaded(Exercise loadedExercise);
	}

	private OnTrackLoadedListener listener;
	private final int exerciseNum;

	public TrackLoaderTask(Context context, OnTrackLoadedListener listener, int exerciseNum) {
		super(context.getApplicationContext());
		this.listener = listener;
		this.exerciseNum = exerciseNum;
	}

	@Override
	protected Exercise performInBackground(Void... params) {
		return ExerciseLoader.loadTrackFromHistory(context, exerciseNum);
	}

	@Override
	protected void onPostExecute(Exercise exercise) {
		if (listener != null) {
			listener.onTrackLoaded(exercise);
		}
	}

	/**
	 * Drops the listener, so a result that still arrives reaches nobody.
	 */
	public void releaseResources() {
		listener = null;
	}
}
