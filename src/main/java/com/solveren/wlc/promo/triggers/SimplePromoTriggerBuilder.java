package com.solveren.wlc.promo.triggers;

/**
 * Builder for a plain {@link BasePromoTrigger}, with only the base acquisition date, experiment,
 * country and paid user checks.
 */
public class SimplePromoTriggerBuilder extends BasePromoTriggerBuilder<BasePromoTrigger, SimplePromoTriggerBuilder> {
	@Override
	public BasePromoTrigger build() {
		return new BasePromoTrigger(this);
	}
}
