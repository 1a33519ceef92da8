/*
 * Derives attributes that combine values other loaders have already set, so it has to run after
 * the loaders that fill the survey, buy-screen, day-of-week, calorie and weight attributes. Five
 * fixed rule strings are evaluated against the user and stored as booleans. A calorie ratio and a
 * weight change are then computed, but only when both inputs are present and can be coerced to
 * numbers.
 */
package com.lorbebex.noom.trainer.goals.generation.data;

import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;
import com.lorbebex.noom.trainer.goals.generation.NoomUserRuleBuilder;
import com.lorbebex.noom.trainer.goals.generation.NoomUserRuleEvaluator;

import java.util.Calendar;

public class CompositeDataLoader implements DataLoader {

	/**
	 * Each rule is built once, at class load, into a string; a rule joined with or() holds when
	 * any of its attribute clauses matches.
	 */
	private static final String HAS_CHILD_RULE = NoomUserRuleBuilder
			.newRule()
			.attribute(NoomUserAttribute.PERSONAL_SURVEY_LIVE_WITH)
			.equals("children")
			.rule();

	private static final String HAS_SIGNIFICANT_OTHER_RULE = NoomUserRuleBuilder
			.newRule()
			.attribute(NoomUserAttribute.PERSONAL_SURVEY_LIVE_WITH)
			.equals("significantOther")
			.or()
			.attribute(NoomUserAttribute.PERSONAL_SURVEY_MOTIVATION)
			.equals("significantOther")
			.rule();

	private static final String USER_COOKS_RULE = NoomUserRuleBuilder
			.newRule()
			.attribute(NoomUserAttribute.BUY_SCREEN_FAVORITE_ACTIVITIES)
			.equals("cooking")
			.or()
			.attribute(NoomUserAttribute.DIET_SURVEY_WHO_COOKS)
			.equals("myself")
			.rule();

	private static final String SOCIAL_USER_RULE = NoomUserRuleBuilder
			.newRule()
			.attribute(NoomUserAttribute.BUY_SCREEN_FAVORITE_ACTIVITIES)
			.equals("teamSports")
			.or()
			.attribute(NoomUserAttribute.DIET_SURVEY_WHO_COOKS)
			.equals("restaurant")
			.or()
			.attribute(NoomUserAttribute.PERSONAL_SURVEY_LIVE_WITH)
			.equals("roommates")
			.or()
			.attribute(NoomUserAttribute.PERSONAL_SURVEY_MOTIVATION)
			.equals("friends")
			.or()
			.attribute(NoomUserAttribute.PERSONAL_SURVEY_MOTIVATION)
			.equals("teamwork")
			.rule();

	/**
	 * Calendar.SUNDAY and Calendar.SATURDAY are 1 and 7, so the rule matches a day of week of "1"
	 * or "7", compared as decimal strings.
	 */
	private static final String IS_WEEKEND_RULE = NoomUserRuleBuilder
			.newRule()
			.attribute(NoomUserAttribute.CLIENT_DAY_OF_WEEK)
			.equals(Integer.toString(Calendar.SUNDAY))
			.or()
			.attribute(NoomUserAttribute.CLIENT_DAY_OF_WEEK)
			.equals(Integer.toString(Calendar.SATURDAY))
			.rule();

	@Override
	public void populateAttributes(NoomUser user) {

		// applyBooleanRule writes the result for every rule, false included.
		applyBooleanRule(user, NoomUserAttribute.HAS_CHILD, HAS_CHILD_RULE);
		applyBooleanRule(user, NoomUserAttribute.HAS_SIGNIFICANT_OTHER, HAS_SIGNIFICANT_OTHER_RULE);
		applyBooleanRule(user, NoomUserAttribute.USER_COOKS, USER_COOKS_RULE);
		applyBooleanRule(user, NoomUserAttribute.SOCIAL_USER, SOCIAL_USER_RULE);
		applyBooleanRule(user, NoomUserAttribute.IS_WEEKEND, IS_WEEKEND_RULE);

		Integer yesterdayCalories = DataLoaderUtils.coerceToType(
				user.getAttributeValue(NoomUserAttribute.YESTERDAY_CALORIES), Integer.class);
		Double yesterdayCalorieBudget = DataLoaderUtils.coerceToType(
				user.getAttributeValue(NoomUserAttribute.YESTERDAY_CALORIE_BUDGET), Double.class);

		// A missing value or a zero budget skips the ratio, so no Infinity or NaN is stored;
		// otherwise the Integer is divided as a double, e.g. 1800 calories against a 2000.0 budget
		// stores 0.9.
		if (yesterdayCalories != null && yesterdayCalorieBudget != null && yesterdayCalorieBudget != 0d) {

			double percentConsumed = yesterdayCalories / yesterdayCalorieBudget;
			user.setAttribute(NoomUserAttribute.CALORIE_BUDGET_VS_CALORIES_CONSUMED, percentConsumed);
		}

		Double weightInLbs = DataLoaderUtils.coerceToType(user.getAttributeValue(NoomUserAttribute.WEIGHT_IN_LBS),
				Double.class);
		Double previousWeightInLbs = DataLoaderUtils.coerceToType(
				user.getAttributeValue(NoomUserAttribute.PREVIOUS_WEIGH_IN_IN_LBS), Double.class);

		// Current minus previous, so a loss is negative: 180.5 now against 182.0 before stores
		// -1.5.
		if (weightInLbs != null && previousWeightInLbs != null) {

			double weightDelta = weightInLbs - previousWeightInLbs;
			user.setAttribute(NoomUserAttribute.WEIGHT_CHANGE_SINCE_PREVIOUS_WEIGH_IN, weightDelta);
		}
	}

	/**
	 * Stores the boolean the evaluator returns for the rule text under the given attribute.
	 */
	private void applyBooleanRule(NoomUser user, NoomUserAttribute attribute, String rule) {
		boolean result = NoomUserRuleEvaluator.evaluateRuleOrLogSilentCrash(user, rule);
		user.setAttribute(attribute, result);
	}

}
