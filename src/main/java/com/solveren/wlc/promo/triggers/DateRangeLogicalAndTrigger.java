package com.solveren.wlc.promo.triggers;

import java.util.Calendar;

/**
 * Trigger on a DateRangeTrigger and an arbitrary set of additional non-DateRangeTriggers
 * using logical AND.  That is, triggers both on a specified date range and the extra triggers.
 */
public class DateRangeLogicalAndTrigger implements DateRangeTrigger, Trigger {
	public final DateRangeTrigger mainTrigger;
	public final Trigger[] otherTriggers;
	
	public DateRangeLogicalAndTrigger(DateRangeTrigger mainTrigger, Trigger... otherTriggers) {
		this.mainTrigger = mainTrigger;
		this.otherTriggers = otherTriggers;
	}
	
	/**
	 * The other triggers run only when the main trigger passes, and stop at the first failure.
	 * With no other triggers, the result is just the main trigger's.
	 */
	@Override
	public boolean shouldTrigger(TriggerContext context) {
		boolean shouldTrigger = false;
		if (mainTrigger.shouldTrigger(context)) {
			shouldTrigger = true;
			for (Trigger trigger : otherTriggers) {
				if (!trigger.shouldTrigger(context)) {
					shouldTrigger = false;
					break;
				}
			}
		}
		return shouldTrigger;
	}

	/**
	 * The sale dates come only from the main trigger.
	 */
	@Override
	public Calendar getStartDate() {
		return mainTrigger.getStartDate();
	}

	@Override
	public Calendar getEndDate() {
		return mainTrigger.getEndDate();
	}
}
