/*
 * Holds one snapshot of a user's body measurements, activity level and daily goals. The stored
 * calorie budget is read back rounded, and the weekly weight loss goal is added to it to give a
 * maintenance figure. The nested enums parse strings with a fallback value, and ActivityLevel can
 * also map a raw multiplier to its nearest level. Instances are mutable, and the copy constructor
 * shares the timestamp Calendar with its source.
 */
package com.lorbebex.calorific.caloriebudget;

import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.TimeUtils;
import com.lorbebex.common.unitConversion.UnitConversionUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class UserProfile {
	public enum Gender {
		MALE, FEMALE;

		/**
		 * Matches case-insensitively using the server locale, so "female" and "FEMALE" both give
		 * FEMALE; a null or unmatched string yields MALE.
		 */
		public static Gender parseString(String genderString) {
			Gender gender = MALE;

			if (genderString != null) {
				for (Gender genderType : values()) {
					if (genderString.toLowerCase(StringUtils.SERVER_LOCALE)
							.equals(genderType.toString().toLowerCase(StringUtils.SERVER_LOCALE))) {
						gender = genderType;
						break;
					}
				}
			}

			return gender;
		}
	}

	public enum ActivityLevel {
		SEDENTARY(1.2f), LIGHTLY_ACTIVE(1.375f), MODERATELY_ACTIVE(1.55f), VERY_ACTIVE(1.725f), EXTREMELY_ACTIVE(1.9f);

		public float activityMultiplier;

		private ActivityLevel(float activityMultiplier) {
			this.activityMultiplier = activityMultiplier;
		}

		/**
		 * Matching is exact and case-sensitive against the constant name, so "sedentary" falls
		 * back to SEDENTARY; the argument must not be null, since equals is called on it.
		 */
		public static ActivityLevel parseString(String activityLevelString) {
			for (ActivityLevel activityLevel : values()) {
				if (activityLevelString.equals(activityLevel.toString())) {
					return activityLevel;
				}
			}

			return SEDENTARY;
		}

		/**
		 * Returns the level whose multiplier is nearest the given value; for 1.46 the distances
		 * are 0.085 to LIGHTLY_ACTIVE and 0.09 to MODERATELY_ACTIVE, so LIGHTLY_ACTIVE wins.
		 */
		public static ActivityLevel findClosestLevel(float activityMultiplier) {
			float closestDist = Float.MAX_VALUE;
			ActivityLevel closestLevel = ActivityLevel.SEDENTARY;

			for (ActivityLevel level : values()) {
				ActivityLevel activityLevel = level;
				float dist = Math.abs(activityLevel.activityMultiplier - activityMultiplier);

				// Strict comparison keeps the earlier level on a tie, and a NaN input never
				// compares less, so it returns SEDENTARY.
				if (dist < closestDist) {
					closestDist = dist;
					closestLevel = activityLevel;
				}
			}
			return closestLevel;
		}
	}

	public enum ChangeReason {
		PROFILE_CHANGE, WEIGHT_CHANGE
	}

	private Calendar	timestamp;
	private Gender		gender;
	private float		heightInCm;
	private float		weightInKg;
	private int			ageInYears;
	private int			calorieBudget;
	private int			waterGoal;
	private float		weightLossGoal;
	private ActivityLevel	activityLevel;
	private float activityLevelMultiplierOverride;
	private UUID				uuid;
	private ChangeReason		changeReason;

	public static final UserProfile	DEFAULT_PROFILE	= new UserProfile(TimeUtils.getCalendarForDate(1970, 0, 1),
															Gender.FEMALE, 165, 65, 48, ActivityLevel.SEDENTARY,
															.2f, 1200, 0, ChangeReason.PROFILE_CHANGE);

	/**
	 * Leaves uuid null and the multiplier override at zero.
	 */
	public UserProfile(Calendar timestamp, Gender gender, float heightInCm, float weightInKg, int ageInYears,
			ActivityLevel activityLevel, float weightLossGoal, int calorieBudget, int waterGoal,
			ChangeReason changeReason) {
		this.timestamp = timestamp;
		this.gender = gender;
		this.heightInCm = heightInCm;
		this.weightInKg = weightInKg;
		this.ageInYears = ageInYears;
		this.activityLevel = activityLevel;
		this.activityLevelMultiplierOverride = 0f;
		this.weightLossGoal = weightLossGoal;
		this.calorieBudget = calorieBudget;
		this.waterGoal = waterGoal;
		this.changeReason = changeReason;
	}

	/**
	 * Copies every field, but timestamp is the same Calendar object, so mutating it through either
	 * profile affects both.
	 */
	public UserProfile(UserProfile src) {
		uuid = src.uuid;
		timestamp = src.timestamp;
		gender = src.gender;
		heightInCm = src.heightInCm;
		weightInKg = src.weightInKg;
		ageInYears = src.ageInYears;
		activityLevel = src.activityLevel;
		activityLevelMultiplierOverride = src.activityLevelMultiplierOverride;
		weightLossGoal = src.weightLossGoal;
		calorieBudget = src.calorieBudget;
		waterGoal = src.waterGoal;
		changeReason = src.changeReason;
	}

	/**
	 * Only changeReason is set; gender, activityLevel and timestamp stay null until set, and
	 * debugToString needs all three.
	 */
	public UserProfile() {
		changeReason = ChangeReason.PROFILE_CHANGE;
	}
	
	public String debugToString()
	{
		return "Gender: "+gender.toString()+" Height: "+heightInCm+"cm " +
				"Weight: "+weightInKg+"kg " +
				"Age: "+ageInYears+"years " +
				"Activity Level: "+activityLevel.toString()+" " +
				"Activity Level Override: "+activityLevelMultiplierOverride+" " +
				"Weight Loss Goal: "+weightLossGoal+"kg/week " +
				"Calorie Budget: "+calorieBudget+"cal/day " +
				"Water Goal: "+waterGoal+"glasses/day " +
				"Timestamp (day of year): "+timestamp.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * @return the weight in kg
	 */
	public float getWeightInKg() {
		return weightInKg;
	}

	/**
	 * @return the height in cm
	 */
	public float getHeightInCm() {
		return heightInCm;
	}

	/**
	 * @param heightInCm
	 *            The height in cm
	 */
	public void setHeightInCm(float heightInCm) {
		this.heightInCm = heightInCm;
	}
	/**
	 * @return the age
	 */
	public int getAgeInYears() {
		return ageInYears;
	}

	/**
	 * @param ageInYears
	 *            the age to set
	 */
	public void setAgeInYears(int ageInYears) {
		this.ageInYears = ageInYears;
	}

	/**
	 * @return the gender
	 */
	public Gender getGender() {
		return gender;
	}

	/**
	 * @param gender
	 *            the gender to set
	 */
	public void setGender(Gender gender) {
		this.gender = gender;
	}

	/**
	 * @return the activityLevel
	 */
	public ActivityLevel getActivityLevel() {
		return activityLevel;
	}

	/**
	 * @param activityLevel
	 *            the activityLevel to set
	 */
	public void setActivityLevel(ActivityLevel activityLevel) {
		this.activityLevel = activityLevel;
	}

	public float getActivityLevelMultiplierOverride() {
		return activityLevelMultiplierOverride;
	}

	public void setActivityLevelMultiplierOverride(float activityLevelMultiplierOverride) {
		this.activityLevelMultiplierOverride = activityLevelMultiplierOverride;
	}

	public float getWeightLossGoal() {
		return weightLossGoal;
	}

	public void setWeightLossGoal(float weightLossGoal) {
		this.weightLossGoal = weightLossGoal;
	}

	/**
	 * @return the calorieBudget
	 */
	public int getCalorieBudget() {
		// Rounds the stored budget to the nearest ten: 1234 gives 123.4, rounded to 123, so 1230,
		// while 1235 gives 123.5, rounded up to 1240; the setter stores the unrounded value.
		return Math.round(calorieBudget / 10f) * 10;
	}

	public int getMaintenanceCalorieBudget() {
		// Adds the daily share of the weekly weight loss goal back onto the rounded budget, so a
		// zero goal makes both figures equal.
		return getCalorieBudget() + getCalorieRange();
	}

	public int getCalorieRange() {
		// The cast applies before the division, so the converted calories are truncated to an int
		// and then integer-divided by 7 to spread the weekly goal over a day; a converted 1540.9
		// becomes 1540 and then 220.
		return (int) UnitConversionUtils.convertKgToCalories(weightLossGoal) / 7;
	}

	/**
	 * @param calorieBudget
	 *            the calorieBudget to set
	 */
	public void setCalorieBudget(int calorieBudget) {
		this.calorieBudget = calorieBudget;
	}

	/**
	 * @return the waterGoal
	 */
	public int getWaterGoal() {
		return waterGoal;
	}

	/**
	 * @param waterGoal
	 *            the waterGoal to set
	 */
	public void setWaterGoal(int waterGoal) {
		this.waterGoal = waterGoal;
	}

	public void resetTimestampToNow() {
		timestamp = Calendar.getInstance();
	}

	/**
	 * Creates a fresh Calendar instead of updating the existing one, so a copy that shared the old
	 * Calendar keeps its value.
	 */
	public void setTimestamp(Date newTimestamp) {
		timestamp = Calendar.getInstance();
		timestamp.setTime(newTimestamp);
	}

	/**
	 * Returns the live Calendar, not a copy, so changes made by the caller alter this profile.
	 */
	public Calendar getTimestamp() {
		return timestamp;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setChangeReason(ChangeReason changeReason) {
		this.changeReason = changeReason;
	}

	public ChangeReason getChangeReason() {
		return changeReason;
	}
}
