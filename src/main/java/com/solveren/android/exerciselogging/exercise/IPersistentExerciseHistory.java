/*
 * Contract for a stored list of exercises addressed by position: callers read the count, fetch
 * either the full Exercise or its ExerciseInfo, and add or remove entries. Registered listeners
 * are told when the whole history changes or when one track at a given position changes.
 */
package com.solveren.android.exerciselogging.exercise;

import java.util.EventListener;

public interface IPersistentExerciseHistory {

    public int getNumberOfTracks();
    public Exercise getTrackAtPosition(int position) throws ExerciseNotFoundException;
    public ExerciseInfo getExerciseInfo(int position) throws ExerciseNotFoundException;
    public void addTrack(Exercise exercise);
    public void removeTrackAtPosition(int position) throws ExerciseNotFoundException;
    public void addOnPersistentTrackHistoryChangedListener(OnPersistentTrackHistoryChangedListener onPersistentHistoryChangeListener);
    public void removeOnPersistentTrackHistoryChangedListener(OnPersistentTrackHistoryChangedListener onPersistentHistoryChangeListener);

    /**
     * Two callbacks: one for changes to the history as a whole, one that carries the position of a
     * single changed track.
     */
    public static interface OnPersistentTrackHistoryChangedListener extends EventListener {
        public void onPersistentTrackHistoryChanged();
        public void onPersistentTrackChanged(int trackPosition);
    }
}
