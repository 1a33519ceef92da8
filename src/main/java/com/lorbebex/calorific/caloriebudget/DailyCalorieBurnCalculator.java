package com.lorbebex.calorific.caloriebudget;

/**
 * Daily calorie burn and calorie budget from a user profile. The resting burn follows the
 * Mifflin-St Jeor equation and is scaled by the activity level; the budget takes off the deficit
 * the weekly weight loss goal needs and adds back the calories burnt in exercise.
 */
public class DailyCalorieBurnCalculator {

	/**
	 * Commonly advised lowest daily intake without medical supervision.
	 */
	private static final int MINIMUM_CALORIE_BUDGET_FEMALE = 1200;
	private static final int MINIMUM_CALORIE_BUDGET_MALE = 1500;

	public static int getRecommendedMinimumCalorieBudgetForGender(UserProfile.Gender gender) {
		return gender == UserProfile.Gender.MALE ? MINIMUM_CALORIE_BUDGET_MALE : MINIMUM_CALORIE_BUDGET_FEMALE;
	}

	/**
	 * Example: a 40-year-old woman of 165 cm and 70 kg rests at about 1370 kcal; sedentary (1.2)
	 * she burns about 1644. Losing 0.5 kg a week takes off 551, and 300 kcal of exercise are added,
	 * which gives 1393.
	 */
	public static int getCalorieBudgetAdjustedForExercise(UserProfile profile, float weightInKg, int exerciseCalories) {
		float dailyBurn = getDailyCalorieBurn(profile, weightInKg);
		int budget = Math.round(dailyBurn - profile.getCalorieRange()) + exerciseCalories;
		// The budget never drops below the minimum, so a large goal cannot ask for too little food.
		return Math.max(budget, getRecommendedMinimumCalorieBudgetForGender(profile.getGender()));
	}

	/**
	 * Resting burn times the activity multiplier. An override above 0 replaces the level's own
	 * multiplier.
	 */
	private static float getDailyCalorieBurn(UserProfile profile, float weightInKg) {
		float activityMultiplier = profile.getActivityLevelMultiplierOverride() > 0
				? profile.getActivityLevelMultiplierOverride()
				: profile.getActivityLevel().activityMultiplier;
		return getRestingCalorieBurn(profile, weightInKg) * activityMultiplier;
	}

	private static float getRestingCalorieBurn(UserProfile profile, float weightInKg) {
		float genderOffset = profile.getGender() == UserProfile.Gender.MALE ? 5 : -161;
		return 10 * weightInKg + 6.25f * profile.getHeightInCm() - 5 * profile.getAgeInYears() + genderOffset;
	}
}
