/*
 * Gathers rolling-trigger options on top of the shared base settings. These setters return this
 * directly because the concrete type is already known, and build passes the builder to
 * RollingPromoTrigger's constructor.
 */
package com.solveren.wlc.promo.triggers;

import com.solveren.common.utils.DateRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builder for instances of {@link RollingPromoTrigger}.
 */
public class RollingPromoTriggerBuilder extends BasePromoTriggerBuilder<RollingPromoTrigger, RollingPromoTriggerBuilder> {
	/**
	 * A minimum left null, because its setter was never called, turns that check off in the
	 * trigger.
	 */
	Integer minimumDaysSinceInstall;
	Integer minimumDaysSinceLastSale;
	/**
	 * Starts empty rather than null, and blackout dates build up across withBlackoutDate and
	 * withBlackoutDates calls.
	 */
	List<DateRange> blackoutDates = new ArrayList<DateRange>();
	Integer length;
	
	public RollingPromoTriggerBuilder withMinimumDaysSinceInstall(int minimumDaysSinceInstall) {
		this.minimumDaysSinceInstall = minimumDaysSinceInstall;
		return this;
	}
	
	public RollingPromoTriggerBuilder withMinimumDaysSinceLastSale(int minimumDaysSinceLastSale) {
		this.minimumDaysSinceLastSale = minimumDaysSinceLastSale;
		return this;
	}
	
	public RollingPromoTriggerBuilder withBlackoutDate(DateRange blackoutDate) {
		blackoutDates.add(blackoutDate);
		return this;
	}
	
	public RollingPromoTriggerBuilder withBlackoutDates(Collection<DateRange> blackoutDates) {
		this.blackoutDates.addAll(blackoutDates);
		return this;
	}
	
	public RollingPromoTriggerBuilder withPromoLength(int length) {
		this.length = length;
		return this;
	}

	@Override
	public RollingPromoTrigger build() {
		return new RollingPromoTrigger(this);
	}
}
