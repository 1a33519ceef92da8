/*
 * Maps survey and questionnaire JSON results onto user attributes. Each load method takes one
 * result object and does nothing for null. For each known question key it turns the answer into a
 * set of strings and stores it under a matching attribute, leaving the attribute alone when the
 * key is absent or yields no values. The health questionnaire, lifestyle survey and eating survey
 * also write into the personal- or diet-survey attributes when that survey's age is unknown or
 * they are more recent, judged by DAYS_SINCE_* attributes read from the user. All JSON parsing
 * goes through extractSurveyResultFromJson.
 */
package com.lorbebex.noom.trainer.goals.generation.data;

import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentResultsDataLoaderUtils {

	/**
	 * Content identifiers of the surveys whose result JSON the load methods below accept.
	 */
	public static final String DIET_SURVEY_CONTENT_ID = "dietHabitSurvey";
	public static final String EATING_SURVEY_CONTENT_ID = "eatingHabitSurvey";
	public static final String GROCERY_SCHEDULE_CONTENT_ID = "scheduleGrocery";
	public static final String HEALTH_QUESTIONNAIRE_CONTENT_ID = "healthQuestionnaire";
	public static final String LIFESTYLE_SURVEY_CONTENT_ID = "lifestyleSurvey";
	public static final String PERSONAL_SURVEY_CONTENT_ID = "personal";
	public static final String THIRTY_DAY_CHALLENGE_SIGNUP_CONTENT_ID = "30DayChallengeSignup";

	public static void loadUserDietSurveyInformation(NoomUser user, JSONObject dietSurveyJson) {
		if (dietSurveyJson != null) {

			// Every answer is stored as a set of strings, even single-choice ones such as
			// who_cooks, and a stored answer like "a, b" is split on commas into two values.
			setAttributeFromSurveyResultJson(dietSurveyJson, "who_cooks", user,
					NoomUserAttribute.DIET_SURVEY_WHO_COOKS);
			setAttributeFromSurveyResultJson(dietSurveyJson, "type_of_diet", user,
					NoomUserAttribute.DIET_SURVEY_PAST_DIETS);
			setAttributeFromSurveyResultJson(dietSurveyJson, "vegetable_servings", user,
					NoomUserAttribute.DIET_SURVEY_VEGETABLE_SERVINGS);
			setAttributeFromSurveyResultJson(dietSurveyJson, "fruit_servings", user,
					NoomUserAttribute.DIET_SURVEY_FRUIT_SERVINGS);
			setAttributeFromSurveyResultJson(dietSurveyJson, "cans_soda", user,
					NoomUserAttribute.DIET_SURVEY_CANS_OF_SODA);
			setAttributeFromSurveyResultJson(dietSurveyJson, "food_allergies_or_wont_eat", user,
					NoomUserAttribute.DIET_SURVEY_WILL_NOT_EAT);
			setAttributeFromSurveyResultJson(dietSurveyJson, "know_how_many_calories", user,
					NoomUserAttribute.DIET_SURVEY_KNOWN_CALORIES);
			setAttributeFromSurveyResultJson(dietSurveyJson, "calorie_counter", user,
					NoomUserAttribute.DIET_SURVEY_USED_CALORIE_COUNTER);
		}
	}

	public static void loadUserPersonalSurveyInformation(NoomUser user, JSONObject personalSurveyJSON) {
		if (personalSurveyJSON != null) {
			// Goals from the list question and from its free-text "other" question are merged into
			// one set, list answers first, and stored only if either has a value; otherwise the
			// goals attribute is not touched.
			Set<String> goals = extractSurveyResultFromJson(personalSurveyJSON, "health_wellness_goals", user);
			Set<String> goalsOther = extractSurveyResultFromJson(personalSurveyJSON, "health_wellness_goals_other",
					user);
			if ((goals != null && !goals.isEmpty()) || (goalsOther != null && !goalsOther.isEmpty())) {

				Set<String> allGoals = new LinkedHashSet<String>();
				if (goals != null) {
					allGoals.addAll(goals);
				}
				if (goalsOther != null) {
					allGoals.addAll(goalsOther);
				}
				user.setAttribute(NoomUserAttribute.PERSONAL_SURVEY_GOALS, allGoals);
			}

			setAttributeFromSurveyResultJson(personalSurveyJSON, "who_do_you_live_with", user,
					NoomUserAttribute.PERSONAL_SURVEY_LIVE_WITH);
			setAttributeFromSurveyResultJson(personalSurveyJSON, "self_discipline", user,
					NoomUserAttribute.PERSONAL_SURVEY_SELF_DISCLIPLINE);
			setAttributeFromSurveyResultJson(personalSurveyJSON, "motivation", user,
					NoomUserAttribute.PERSONAL_SURVEY_MOTIVATION);
			setAttributeFromSurveyResultJson(personalSurveyJSON, "weight_change_last_month", user,
					NoomUserAttribute.PERSONAL_SURVEY_WEIGHT_CHANGE);
			setAttributeFromSurveyResultJson(personalSurveyJSON, "weight_loss_obstacle", user,
					NoomUserAttribute.PERSONAL_SURVEY_PREVENTING_FACTORS);
			setAttributeFromSurveyResultJson(personalSurveyJSON, "physical_health_portion", user,
					NoomUserAttribute.PERSONAL_SURVEY_PHYSICAL);
			setAttributeFromSurveyResultJson(personalSurveyJSON, "temporary_injury", user,
					NoomUserAttribute.PERSONAL_SURVEY_INJURY);
		}
	}

	/**
	 * Reads the health questionnaire; its goals, physical-health and injury answers go into the
	 * same attributes the personal survey uses.
	 */
	public static void loadUserHealthQuestionnaireInformation(NoomUser user, JSONObject healthQuestionnaireJSON) {
		if (healthQuestionnaireJSON != null) {
			Integer daysSincePersonalSurvey = DataLoaderUtils.coerceToType(
					user.getAttributeValue(NoomUserAttribute.DAYS_SINCE_PERSONAL_SURVEY), Integer.class);
			Integer daysSinceHealthQuestionnaire = DataLoaderUtils.coerceToType(
					user.getAttributeValue(NoomUserAttribute.DAYS_SINCE_HEALTH_QUESTIONNAIRE), Integer.class);
			// Fewer days since means more recent: with the personal survey 30 days old and this
			// questionnaire 5, 5 < 30, so its goals, physical and injury answers are written; at
			// 40 days they are skipped. A missing personal-survey age also lets them through.
			if (daysSincePersonalSurvey == null || (daysSinceHealthQuestionnaire < daysSincePersonalSurvey)) {
				Set<String> goals = extractSurveyResultFromJson(healthQuestionnaireJSON, "health_wellness_goals", user);
				Set<String> goalsOther = extractSurveyResultFromJson(healthQuestionnaireJSON,
						"health_wellness_goals_other", user);
				if ((goals != null && !goals.isEmpty()) || (goalsOther != null && !goalsOther.isEmpty())) {

					Set<String> allGoals = new LinkedHashSet<String>();
					if (goals != null) {
						allGoals.addAll(goals);
					}
					if (goalsOther != null) {
						allGoals.addAll(goalsOther);
					}
					user.setAttribute(NoomUserAttribute.PERSONAL_SURVEY_GOALS, allGoals);
				}
				setAttributeFromSurveyResultJson(healthQuestionnaireJSON, "physical_health_portion", user,
						NoomUserAttribute.PERSONAL_SURVEY_PHYSICAL);
				setAttributeFromSurveyResultJson(healthQuestionnaireJSON, "temporary_injury", user,
						NoomUserAttribute.PERSONAL_SURVEY_INJURY);
			}

			// These keys have no personal-survey counterpart and are stored whatever the survey
			// ages.
			setAttributeFromSurveyResultJson(healthQuestionnaireJSON, "how_stressed", user,
					NoomUserAttribute.HEALTH_QUESTIONNAIRE_HOW_STRESSED);
			setAttributeFromSurveyResultJson(healthQuestionnaireJSON, "complete_everything", user,
					NoomUserAttribute.HEALTH_QUESTIONNAIRE_COMPLETE_EVERYTHING);
			setAttributeFromSurveyResultJson(healthQuestionnaireJSON, "how_much_sleep", user,
					NoomUserAttribute.HEALTH_QUESTIONNAIRE_HOW_MUCH_SLEEP);
			setAttributeFromSurveyResultJson(healthQuestionnaireJSON, "morning_refreshed", user,
					NoomUserAttribute.HEALTH_QUESTIONNAIRE_MORNING_REFRESHED);
		}
	}

	public static void loadUserLifestyleSurveyInformation(NoomUser user, JSONObject lifestyleSurveyJSON) {
		if (lifestyleSurveyJSON != null) {

			Integer daysSincePersonalSurvey = DataLoaderUtils.coerceToType(
					user.getAttributeValue(NoomUserAttribute.DAYS_SINCE_PERSONAL_SURVEY), Integer.class);
			Integer daysSinceLifestyleSurvey = DataLoaderUtils.coerceToType(
					user.getAttributeValue(NoomUserAttribute.DAYS_SINCE_LIFESTYLE_SURVEY), Integer.class);
			// Same recency rule as the health questionnaire: living situation, motivation and
			// obstacles go into the personal-survey attributes only when this survey is newer or
			// the personal survey's age is unknown.
			if (daysSincePersonalSurvey == null || (daysSinceLifestyleSurvey < daysSincePersonalSurvey)) {
				setAttributeFromSurveyResultJson(lifestyleSurveyJSON, "who_do_you_live_with", user,
						NoomUserAttribute.PERSONAL_SURVEY_LIVE_WITH);
				setAttributeFromSurveyResultJson(lifestyleSurveyJSON, "motivation", user,
						NoomUserAttribute.PERSONAL_SURVEY_MOTIVATION);
				setAttributeFromSurveyResultJson(lifestyleSurveyJSON, "weight_loss_obstacle", user,
						NoomUserAttribute.PERSONAL_SURVEY_PREVENTING_FACTORS);
			}
			// Lifestyle-only answers, stored regardless of recency.
			setAttributeFromSurveyResultJson(lifestyleSurveyJSON, "progress", user,
					NoomUserAttribute.LIFESTYLE_SURVEY_PROGRESS);
			setAttributeFromSurveyResultJson(lifestyleSurveyJSON, "how_much_tv", user,
					NoomUserAttribute.LIFESTYLE_SURVEY_HOW_MUCH_TV);
			setAttributeFromSurveyResultJson(lifestyleSurveyJSON, "how_much_computer", user,
					NoomUserAttribute.LIFESTYLE_SURVEY_HOW_MUCH_COMPUTER);
			setAttributeFromSurveyResultJson(lifestyleSurveyJSON, "self_image", user,
					NoomUserAttribute.LIFESTYLE_SURVEY_SELF_IMAGE);
		}
	}

	public static void loadUserEatingSurveyInformation(NoomUser user, JSONObject eatingSurveyJson) {
		if (eatingSurveyJson != null) {

			Integer daysSinceDietSurvey = DataLoaderUtils.coerceToType(
					user.getAttributeValue(NoomUserAttribute.DAYS_SINCE_DIET_SURVEY), Integer.class);
			Integer daysSinceEatingSurvey = DataLoaderUtils.coerceToType(
					user.getAttributeValue(NoomUserAttribute.DAYS_SINCE_EATING_SURVEY), Integer.class);
			// Compared against the diet survey instead: diet survey 10 days old, eating survey 2
			// days old gives 2 < 10, so the eating answers are written to the diet-survey
			// attributes.
			if (daysSinceDietSurvey == null || (daysSinceEatingSurvey < daysSinceDietSurvey)) {
				setAttributeFromSurveyResultJson(eatingSurveyJson, "who_cooks", user,
						NoomUserAttribute.DIET_SURVEY_WHO_COOKS);
				setAttributeFromSurveyResultJson(eatingSurveyJson, "type_of_diet", user,
						NoomUserAttribute.DIET_SURVEY_PAST_DIETS);
				setAttributeFromSurveyResultJson(eatingSurveyJson, "vegetable_servings", user,
						NoomUserAttribute.DIET_SURVEY_VEGETABLE_SERVINGS);
				setAttributeFromSurveyResultJson(eatingSurveyJson, "fruit_servings", user,
						NoomUserAttribute.DIET_SURVEY_FRUIT_SERVINGS);
				setAttributeFromSurveyResultJson(eatingSurveyJson, "cans_soda", user,
						NoomUserAttribute.DIET_SURVEY_CANS_OF_SODA);
				setAttributeFromSurveyResultJson(eatingSurveyJson, "know_how_many_calories", user,
						NoomUserAttribute.DIET_SURVEY_KNOWN_CALORIES);
				setAttributeFromSurveyResultJson(eatingSurveyJson, "calorie_counter", user,
						NoomUserAttribute.DIET_SURVEY_USED_CALORIE_COUNTER);
			}

			setAttributeFromSurveyResultJson(eatingSurveyJson, "biggest_diet_strength", user,
					NoomUserAttribute.EATING_HABIT_SURVEY_BIGGEST_DIET_STRENGTH);
			setAttributeFromSurveyResultJson(eatingSurveyJson, "biggest_diet_weakness", user,
					NoomUserAttribute.EATING_HABIT_SURVEY_BIGGEST_DIET_WEAKNESS);
			// The allergy answer goes to an eating-survey attribute outside the recency check,
			// whereas the diet survey stores the same key as DIET_SURVEY_WILL_NOT_EAT.
			setAttributeFromSurveyResultJson(eatingSurveyJson, "food_allergies_or_wont_eat", user,
					NoomUserAttribute.EATING_HABIT_SURVEY_FOOD_ALLERGIES_OR_WONT_EAT);
		}
	}

	public static void loadUserGroceryDayInformation(NoomUser user, JSONObject groceryScheduleJSON) {
		if (groceryScheduleJSON != null) {
			Set<String> result = extractSurveyResultFromJson(groceryScheduleJSON, "groceryShoppingDayOfWeek", user);
			// Only a single value is stored, coerced to an Integer: "3" becomes 3, while an answer
			// with two days such as "2,5" sets nothing.
			if (result != null && result.size() == 1) {

				user.setAttribute(NoomUserAttribute.SCHEDULED_GROCERY_DAY_DAY_OF_WEEK,
						DataLoaderUtils.coerceToType(result.iterator().next(), Integer.class));
			}
		}
	}

	/**
	 * Stores the parsed set only when it is non-null, which here means it holds at least one
	 * value; absent or empty answers leave the attribute as it was.
	 */
	private static void setAttributeFromSurveyResultJson(JSONObject jsonObject, String name, NoomUser user,
			NoomUserAttribute attribute) {
		Set<String> results = extractSurveyResultFromJson(jsonObject, name, user);
		if (results != null) {
			user.setAttribute(attribute, results);
		}
	}

	/**
	 * Accepts a JSON array of strings or a single string or number. Each value is split on commas,
	 * trimmed, and blanks are dropped, so ["a, b", "b"] yields {a, b} and 7 yields {"7"}. Values
	 * of any other JSON type are ignored.
	 */
	private static Set<String> extractSurveyResultFromJson(JSONObject jsonObject, String name, NoomUser user) {
		// The LinkedHashSet keeps values from earlier array entries ahead of later ones.
		Set<String> results = new LinkedHashSet<String>();
		if (jsonObject.has(name)) {
			try {
				// All raw values are collected before any are added to results, so a JSONException
				// thrown while reading the array leaves results empty and the method returns null.
				List<String> values = new ArrayList<String>();
				Object valueCandidate = jsonObject.get(name);
				if (valueCandidate instanceof JSONArray) {

					JSONArray valueArray = (JSONArray) valueCandidate;
					for (int i = 0; i < valueArray.length(); i++) {
						values.add(valueArray.getString(i));
					}
				} else if (valueCandidate instanceof String || valueCandidate instanceof Number) {
					// Numbers go through coerceToType, so 3 becomes "3" and 2.5 becomes "2.5".
					values.add(DataLoaderUtils.coerceToType(valueCandidate, String.class));
				}

				for (String value : values) {
					results.addAll(DataLoaderUtils.convertCommaDelimitedStringToSet(value));
				}

			} catch (JSONException e) {
			}
		}

		// Empty is reported as null, so callers can treat null as "no answer".
		if (results.isEmpty()) {
			results = null;
		}
		return results;
	}
}
