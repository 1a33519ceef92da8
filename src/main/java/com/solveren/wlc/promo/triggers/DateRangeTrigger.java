package com.solveren.wlc.promo.triggers;

import java.util.Calendar;

/**
 * A trigger for a sale, which runs between a start and an end date.
 */
public interface DateRangeTrigger extends Trigger {
	Calendar getStartDate();

	Calendar getEndDate();
}
