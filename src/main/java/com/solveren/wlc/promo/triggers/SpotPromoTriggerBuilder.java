/*
 * Collects an optional start and end date for a SpotPromoTrigger, whose constructor reads these
 * package-private fields directly. The String overloads parse their text with SqlDateUtils and
 * then go through the Calendar overloads, so both kinds of input are adjusted by the same
 * DateUtils call.
 */
package com.solveren.wlc.promo.triggers;

import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.SqlDateUtils;

import java.util.Calendar;

public class SpotPromoTriggerBuilder extends BasePromoTriggerBuilder<SpotPromoTrigger, SpotPromoTriggerBuilder> {

	Calendar startDate;
	Calendar endDate;

	public SpotPromoTriggerBuilder withStartDate(Calendar startDate) {
		this.startDate = DateUtils.getBeginningOfDay(startDate);
		return this;
	}

	public SpotPromoTriggerBuilder withStartDate(String startDate) {
		return withStartDate(SqlDateUtils.getLocalDateFromString(startDate));
	}

	public SpotPromoTriggerBuilder withEndDate(Calendar endDate) {
		this.endDate = DateUtils.getEndOfDay(endDate);
		return this;
	}

	public SpotPromoTriggerBuilder withEndDate(String endDate) {
		return withEndDate(SqlDateUtils.getLocalDateFromString(endDate));
	}

	@Override
	public SpotPromoTrigger build() {
		return new SpotPromoTrigger(this);
	}
}
