package com.lorbebex.CardioTrainer.manualinput;

/**
 * How hard a workout was. The order matches the entries of ExerciseType.getMets(); each level is
 * stored as its percentageOfExertion.
 */
public enum Intensity {
	low(0.25f),
	medium(0.5f),
	high(0.75f);

	public final float percentageOfExertion;

	Intensity(float percentageOfExertion) {
		this.percentageOfExertion = percentageOfExertion;
	}

	/**
	 * Returns null for a value that is no level's, such as the NaN stored for a missing intensity.
	 */
	public static Intensity createIntensityFromFloatValue(float value) {
		for (Intensity intensity : values()) {
			if (intensity.percentageOfExertion == value) {
				return intensity;
			}
		}
		return null;
	}
}
