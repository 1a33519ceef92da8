package com.solveren.android.exerciselogging.tracking;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseRecorder;

/**
 * Runs one workout: records it through its ExerciseRecorder and decides what is spoken.
 */
public interface ExerciseSupervisor {

    enum Type {
        TRACKING
    }

    void setExerciseSupervisorListener(ExerciseSupervisorListener listener);

    ExerciseRecorder getExerciseRecorder();

    Type getType();

    boolean isPaused();

    void pause(boolean triggeredByAutopause);

    void resume();

    Exercise finish();
}
