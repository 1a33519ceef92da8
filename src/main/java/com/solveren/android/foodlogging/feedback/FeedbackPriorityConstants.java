/*
 * Priority values returned by the feedback modules through getPriorityForInput. A module that
 * doesn't apply gets 0 from initialize, below all of these.
 */
package com.solveren.android.foodlogging.feedback;

public class FeedbackPriorityConstants
{
	protected static final int MEAL_STREAK_HIGH_PRIORITY = 400;
	protected static final int MEAL_STREAK_LOW_PRIORITY = 300;
	protected static final int DAY_COMPLETE_PRIORITY = 500;
	protected static final int CALORIES_SUMMARY_PRIORITY = 100;
	protected static final int FOOD_QUALITY_PRIORITY = 250;
	protected static final int WELCOME_BACK_PRIORITY = 600;
	
	/**
	 * The carbohydrate summary uses HIGH when the meal's carbs exceed the per-meal budget and LOW
	 * otherwise.
	 */
	protected static final int MACRONUTRIENT_SUMMARY_PRIORITY_HIGH = 800;
	protected static final int MACRONUTRIENT_SUMMARY_PRIORITY_LOW = 110;
}
