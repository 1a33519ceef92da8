package com.solveren.wlc.promo.triggers;

/**
 * Abstract builder base to enable generic typing of subclasses of {@link BasePromoTriggerBuilder}
 */
public abstract class AbstractPromoTriggerBuilder<TTriggerType extends Trigger, TSelf extends AbstractPromoTriggerBuilder<TTriggerType, TSelf>> {
	/**
	 * @return a properly-typed reference to "this" (since "this" can't be typed directly)
	 */
	protected TSelf self() {
		// Unchecked cast. It holds only while each subclass declares itself as TSelf.
		return (TSelf) this;
	}
	
	public abstract TTriggerType build();
}
