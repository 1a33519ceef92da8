/*
 * Chooses the buy-flow experiment by one access check: structured-program access gives a new
 * StructuredProgramBuyflowExperiment, anything else a new ProBuyflowExperiment.
 */
package com.solveren.wlc.upsell.experiments;

import android.content.Context;

import com.solveren.wlc.upsell.BuyflowExperiment;
import com.lorbebex.noom.NoomIntegrationUtils;

public class BuyflowExperimentFactory {
    public static final BuyflowExperiment getBuyflowExperiment(Context context){
        return NoomIntegrationUtils.hasAccessToStructuredProgramsBuyflow()?new StructuredProgramBuyflowExperiment():new ProBuyflowExperiment();
    }
}
