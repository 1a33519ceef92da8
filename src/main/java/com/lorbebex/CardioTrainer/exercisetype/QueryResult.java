/*
 * Wraps a growable list of ExerciseType matches that ExerciseTypeDatabase.performQuery fills in
 * table order. getExerciseTypes returns the internal list itself, so changes to it show up in size
 * and in getStringRepresentations.
 */
package com.lorbebex.CardioTrainer.exercisetype;

import java.util.ArrayList;

public class QueryResult {
	private ArrayList<ExerciseType> resultTypes;
	
	public QueryResult() {
		resultTypes = new ArrayList<ExerciseType>();
	}
	
	public void add(ExerciseType exerciseType) {
		resultTypes.add(exerciseType);
	}
	
	public int size() {
		return resultTypes.size();
	}
	
	public ArrayList<ExerciseType> getExerciseTypes() {
		return resultTypes;
	}
	
	public String[] getStringRepresentations() {
		String[] allStringRepresentations = new String[resultTypes.size()];
		for (int i = 0; i < resultTypes.size(); ++i) {
			allStringRepresentations[i] = resultTypes.get(i).getStringRepresentation();
		}
		return allStringRepresentations;
	}
}
