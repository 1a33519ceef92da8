package com.solveren.wlc.promo.triggers;

/**
 * Decides whether a promo, or one of its elements, applies for the given context.
 */
public interface Trigger {
	boolean shouldTrigger(TriggerContext context);
}
