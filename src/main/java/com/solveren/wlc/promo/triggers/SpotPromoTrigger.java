package com.solveren.wlc.promo.triggers;

import java.util.Calendar;

/**
 * Promo trigger that fires only inside an optional start/end date window, on top of the base
 * trigger's own checks.
 */
public class SpotPromoTrigger extends BasePromoTrigger implements DateRangeTrigger {

	private final Calendar startDate;
	private final Calendar endDate;

	protected SpotPromoTrigger(SpotPromoTriggerBuilder builder) {
		super(builder);
		this.startDate = builder.startDate;
		this.endDate = builder.endDate;
	}

	@Override
	public boolean shouldTrigger(TriggerContext context) {
		// The base checks run first; the date window is only consulted when they pass.
		if (!super.shouldTrigger(context)) {
			return false;
		}
		return isValidForStartAndEndDate(context.currentDate);
	}

	/**
	 * Rules: no dates means always valid; an end without a start is never valid; a start alone
	 * needs day after start; both need start < day < end, strictly.
	 */
	private boolean isValidForStartAndEndDate(Calendar day) { // TODO: Consider renaming - Makes it sound like we are verifying start/end date config
		// TODO: Consider simplifying this logic as it is a bit hard to understand to read end to end.
		boolean isValid = true;
		if (startDate != null || endDate != null) {
			if (startDate == null && endDate != null) {
				isValid = false;
			} else {
				// With endDate null this is only reached when day is not after startDate, and the
				// first clause then short-circuits, so before(null) is never evaluated.
				if (endDate != null || !day.after(startDate)) {
					if (!day.after(startDate) || !day.before(endDate)) {
						isValid = false;
					}
				}
			}
		}
		return isValid;
	}

	@Override
	public Calendar getStartDate() {
		return startDate;
	}

	@Override
	public Calendar getEndDate() {
		return endDate;
	}

}
