package com.solveren.android.exerciselogging.exercise;

import com.lorbebex.common.android.file.DataFileAccess;

/**
 * Maintains an index of exercises, saved and loaded via Protocol Buffers.
 */
public interface IExerciseHistoryIndex {

    int getNumberOfExercisesInHistory();

    int getHighestCurrentKey();

    long getTimeSent(int index);

    ExerciseInfo getExerciseInfoByNum(int index);

    /**
     * @param newExerciseInfo - the exercise info to add
     */
    ExerciseInfo addExercise(ExerciseInfo newExerciseInfo);

    void updateExerciseAt(int index, ExerciseInfo exerciseInfo);

    ExerciseInfo removeExerciseAtPosition(int position);

    void resortIndexEntries();

    /**
     * Saving and loading report success through the returned boolean rather than by throwing, so
     * callers must check the result.
     */
    boolean saveToProtoFile(DataFileAccess dataFileAccess, String fileName);

    boolean loadFromProtoFile(DataFileAccess fileInterface, String fileName);

}
