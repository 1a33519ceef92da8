package com.lorbebex.CardioTrainer.exercisetype;

/**
 * A condition on exercise types, run over every type by ExerciseTypeDatabase.performQuery.
 */
public interface Query {
	boolean doesExerciseTypeMatchQuery(ExerciseType exerciseType);
}
