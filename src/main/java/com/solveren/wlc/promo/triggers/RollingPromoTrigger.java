/*
 * Decides whether a rolling sale may run on the current day. To the base checks it adds a blackout
 * list, a gap after the latest recorded sale, and a minimum install age. Its date range is
 * computed from the clock on each call: it starts at the beginning of today and spans length days,
 * so it moves with the day of the call.
 */
package com.solveren.wlc.promo.triggers;

import com.solveren.common.utils.DateRange;
import com.solveren.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Describes a promo that isn't on any particular date, but rather on days
 * that meet certain parameters.
 */
public class RollingPromoTrigger extends BasePromoTrigger implements DateRangeTrigger {
	
	private final Integer minimumDaysSinceInstall;
	private final Integer minimumDaysSinceLastSale;
	private final List<DateRange> blackoutDates;
	
	private final Integer length;
	
	protected RollingPromoTrigger(RollingPromoTriggerBuilder builder) {
		super(builder);
		
		minimumDaysSinceInstall = builder.minimumDaysSinceInstall;
		minimumDaysSinceLastSale = builder.minimumDaysSinceLastSale;
		// A copy of the builder's list, so later builder changes do not affect this trigger.
		blackoutDates = builder.blackoutDates == null ? null : new ArrayList<>(builder.blackoutDates);
		length = builder.length;
	}
	
	@Override
	public boolean shouldTrigger(TriggerContext context) {
		return super.shouldTrigger(context)
				&& isValidForDate(context.currentDate, context.latestSale)
				&& isValidForInstallationDate(context.currentDate, context.installationDate);
	}
	
	private boolean isValidForDate(Calendar day, DateRange latestSale) {
		boolean isValidForBlackoutDates = !isInBlackoutWindow(day);
		boolean isPastDayOfLastSale = latestSale == null || !day.before(latestSale.start);
		boolean isPastMinimumDaysSinceLastSale = latestSale == null || isPastMinimumDaysSinceLastSale(day, latestSale.end);
		
		return isValidForBlackoutDates && isPastDayOfLastSale && isPastMinimumDaysSinceLastSale;
	}
	
	private boolean isInBlackoutWindow(Calendar day) {
		if (blackoutDates == null) {
			return false;
		}
		
		for (DateRange blackout : blackoutDates) {
			if (blackout.isInRange(day)) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean isPastMinimumDaysSinceLastSale(Calendar day, Calendar latestSaleEndDate) {
		// The check passes when there is no minimum, no known end, or a sale that ends after the
		// day. Only days after the end are tested against the gap.
		if (minimumDaysSinceLastSale == null || latestSaleEndDate == null || latestSaleEndDate.after(day)) {
			return true;
		}
		
		// Example: an end on the 10th with a minimum of 3 builds a window from the 11th to the
		// 14th, since the upper bound is the minimum plus one day.
		DateRange blackout = new DateRange(DateUtils.getShiftedByDays(latestSaleEndDate, 1), DateUtils.getShiftedByDays(latestSaleEndDate, minimumDaysSinceLastSale + 1));
		return !blackout.isInRange(day);
	}
	
	private boolean isValidForInstallationDate(Calendar today, Calendar installationDate) {
		// The +1 counts the install day as day 1 when the difference is 0, so a minimum of 1
		// already passes on that day.
		int daysSinceInstall = DateUtils.getDayDifference(installationDate, today) + 1;
		return minimumDaysSinceInstall == null || daysSinceInstall >= minimumDaysSinceInstall;
	}
	
	@Override
	public Calendar getStartDate() {
		return DateUtils.getBeginningOfDay(Calendar.getInstance());
	}

	@Override
	public Calendar getEndDate() {
		// Example: a length of 3 called on the 5th ends at the close of the 7th. The length must
		// be set, because it is unboxed here.
		return DateUtils.getEndOfDay(DateUtils.getShiftedByDays(Calendar.getInstance(), length - 1));
	}
}
