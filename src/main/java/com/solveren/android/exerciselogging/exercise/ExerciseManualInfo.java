/*
 * Holds the hand-entered values of a manual exercise or correction and copies them to and from
 * Protos.ExerciseManualInfoProto. These values are start and end time, distance, time spent,
 * intensity and calories. Values not yet entered are held as NaN for distance and calories and as
 * -1 for the times. isCorrection is fixed at construction.
 */
package com.solveren.android.exerciselogging.exercise;

import com.lorbebex.CardioTrainer.manualinput.Intensity;

public class ExerciseManualInfo {
	private long startTime;
	private long endTime;
	private float distance;
	private long timeSpentExercising;
	private Intensity intensity;
	private double calories;
	private final boolean isCorrection;
	
	/**
	 * Starts with every value unset, so callers can tell entered values from these markers.
	 */
	public ExerciseManualInfo(boolean isCorrection) {
		this.isCorrection = isCorrection;
		distance = Float.NaN;
		timeSpentExercising = -1;
		startTime = -1;
		endTime = -1;
		calories = Double.NaN;
	}

	/**
	 * Copies every field as stored, including any NaN or -1 markers. Intensity is built only when
	 * the proto has one; otherwise it stays null.
	 */
	public ExerciseManualInfo(Protos.ExerciseManualInfoProto manualInfoProto) {
		startTime = manualInfoProto.getStartTime();
		endTime = manualInfoProto.getEndTime();
		distance = manualInfoProto.getDistance();
		timeSpentExercising = manualInfoProto.getTimeSpentExercising();
		calories = manualInfoProto.getCalories();
		isCorrection = manualInfoProto.getIsCorrection();
		if (manualInfoProto.hasIntensity()) {
			intensity = Intensity.createIntensityFromFloatValue(manualInfoProto.getIntensity());
		}
	}

	public void fillProto(Protos.ExerciseManualInfoProto.Builder manualInfoProtoBuilder) {
		manualInfoProtoBuilder.setStartTime(startTime);
		manualInfoProtoBuilder.setEndTime(endTime);
		manualInfoProtoBuilder.setDistance(distance);
		manualInfoProtoBuilder.setTimeSpentExercising(timeSpentExercising);
		manualInfoProtoBuilder.setCalories(calories);
		manualInfoProtoBuilder.setIsCorrection(isCorrection);
		// A missing intensity is written as NaN, so the proto's intensity field is always set.
		if (intensity != null) {
			manualInfoProtoBuilder.setIntensity(intensity.percentageOfExertion);
		} else {
			manualInfoProtoBuilder.setIntensity(Float.NaN);
		}
	}
	
	public float getDistance() {
		return distance;
	}

	
	public void setDistance(float distance) {
		this.distance = distance;
	}

	
	public long getTimeSpentExercising() {
		return timeSpentExercising;
	}

	
	public void setTimeSpentExercising(long timeSpentExercising) {
		this.timeSpentExercising = timeSpentExercising;
	}

	
	public long getStartTime() {
		return startTime;
	}

	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	
	public long getEndTime() {
		return endTime;
	}

	
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	public Intensity getIntensity() {
		return intensity;
	}
	
	public void setIntensity(Intensity intensityLevel) {
		this.intensity = intensityLevel;
	}

	
	public double getCalories() {
		return calories;
	}

	
	public void setCalories(double calories) {
		this.calories = calories;
	}

	public boolean getIsCorrection() {
		return isCorrection;
	}

}
