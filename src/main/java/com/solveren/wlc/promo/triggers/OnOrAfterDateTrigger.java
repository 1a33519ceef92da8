package com.solveren.wlc.promo.triggers;

import com.solveren.common.utils.DateUtils;

import java.util.Calendar;

/**
 * Triggers from the beginning of the given day on.
 */
public class OnOrAfterDateTrigger implements Trigger {
	public final Calendar startDate;

	public OnOrAfterDateTrigger(Calendar startDate) {
		this.startDate = DateUtils.getBeginningOfDay(startDate);
	}

	@Override
	public boolean shouldTrigger(TriggerContext context) {
		return !context.currentDate.before(startDate);
	}
}
