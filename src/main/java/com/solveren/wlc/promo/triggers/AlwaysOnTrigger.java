/*
 * A trigger that applies in every context; shouldTrigger always returns true.
 */
package com.solveren.wlc.promo.triggers;

public class AlwaysOnTrigger implements Trigger {
	@Override
	public boolean shouldTrigger(TriggerContext context) {
		return true;
	}
}
