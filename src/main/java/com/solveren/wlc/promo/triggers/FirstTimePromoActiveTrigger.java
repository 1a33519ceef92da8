/*
 * Fires while the promo named by the resource id has fewer than two entries in the shown-promo
 * history, matched by exact name.
 */
package com.solveren.wlc.promo.triggers;

public class FirstTimePromoActiveTrigger implements Trigger {
	public final int promoNameResId;
	
	public FirstTimePromoActiveTrigger(int promoNameResId) {
		this.promoNameResId = promoNameResId;
	}
	
	@Override
	public boolean shouldTrigger(TriggerContext context) {
		String promoName = context.context.getString(promoNameResId);
		return context.shownPromos.getNumberOfTimesPromoHasBeenShown(promoName) < 2;
	}
}
