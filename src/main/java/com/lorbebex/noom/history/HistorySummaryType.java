package com.lorbebex.noom.history;

public enum HistorySummaryType{
	/**
	 * Negative keys mark exercise info belonging to a summary.
	 */
	LAST_SEVEN_DAYS(-100), LAST_THIRTY_DAYS(-200);

	private int exerciseInfoKey;
	
	/**
	 * HistorySummaryType defines our two types of summary exercises and their exerciseInfo key,
	 * to differentiate them when displaying them
	 * @param key an int to be set as the key
	 */
	private HistorySummaryType(int key){
		this.exerciseInfoKey = key;
	}
	
	public int getExerciseInfoKey(){
		return exerciseInfoKey;
	}
}
