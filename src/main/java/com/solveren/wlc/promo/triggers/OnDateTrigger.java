/*
 * Matches when the context's current date is the same day as dateToShow, as judged by
 * DateUtils.isSameDay. The Calendar is stored as passed.
 */
package com.solveren.wlc.promo.triggers;

import com.solveren.common.utils.DateUtils;

import java.util.Calendar;

/**
 * Triggers only on the given day.
 */
public class OnDateTrigger implements Trigger {
	public final Calendar dateToShow;

	public OnDateTrigger(Calendar dateToShow) {
		this.dateToShow = dateToShow;
	}

	@Override
	public boolean shouldTrigger(TriggerContext context) {
		return DateUtils.isSameDay(dateToShow, context.currentDate);
	}
}
