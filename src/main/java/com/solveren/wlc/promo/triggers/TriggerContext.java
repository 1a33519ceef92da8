/*
 * Gathers the inputs that a promo trigger checks into one object with final fields.
 * SpotPromoTrigger, for example, compares currentDate with its date window. The constructor also
 * works out dayOfSale from the latest sale.
 */
package com.solveren.wlc.promo.triggers;

import android.content.Context;

import com.solveren.common.utils.DateRange;
import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.promo.tracking.ShownPromos;
import com.lorbebex.noomserver.shared.ExperimentData;

import java.util.Calendar;

public class TriggerContext {

	public final Context context;
	public final ExperimentData experimentData;
	public final Calendar currentDate;
	public final Calendar installationDate;
	public final ShownPromos shownPromos;
	public final DateRange latestSale;
	public final Integer dayOfSale;

	public TriggerContext(Context context, ExperimentData experimentData, Calendar currentDate,
						  Calendar installationDate, ShownPromos shownPromos, DateRange latestSale) {
		this.context = context;
		this.experimentData = experimentData;
		this.currentDate = currentDate;
		this.installationDate = installationDate;
		this.shownPromos = shownPromos;
		this.latestSale = latestSale;
		// dayOfSale counts from 1. On the sale's first day the day difference is 0, which gives 1.
		// It stays null when there is no sale or when the current date is outside the sale.
		if (latestSale != null && latestSale.isInRange(currentDate)) {
			this.dayOfSale = DateUtils.getDayDifference(latestSale.start, currentDate) + 1;
		} else {
			this.dayOfSale = null;
		}

	}
}
