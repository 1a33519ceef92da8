/*
 * Fires when the context's day of sale equals the configured number; a null day never fires.
 */
package com.solveren.wlc.promo.triggers;

public class OnDayOfSaleDateTrigger implements Trigger {
	public final int dayOfSale;
	
	public OnDayOfSaleDateTrigger(int dayOfSale) {
		this.dayOfSale = dayOfSale;
	}

	@Override
	public boolean shouldTrigger(TriggerContext context) {
		return context.dayOfSale != null && context.dayOfSale == dayOfSale;
	}
}
