/*
 * Pairs a consumption date with the meal time slots logged for it; callers get a read-only view of
 * the set passed in, not a copy.
 */
package com.solveren.android.foodlogging;

import com.lorbebex.calorific.TimeSlot;

import java.util.Calendar;
import java.util.Collections;
import java.util.Set;

public class MealLoggingSummaryRow {

	public final Calendar dateConsumed;
	public final Set<TimeSlot> loggedMeals;

	public MealLoggingSummaryRow(Calendar dateConsumed, Set<TimeSlot> loggedMeals) {
		this.dateConsumed = dateConsumed;
		this.loggedMeals = Collections.unmodifiableSet(loggedMeals);
	}
	
}
