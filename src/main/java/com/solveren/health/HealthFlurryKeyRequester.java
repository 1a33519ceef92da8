/*
 * Answers analytics key requests with fixed strings, one for release and one for debug use.
 */
package com.solveren.health;

import com.lorbebex.noom.NoomIntegrationUtils;

public class HealthFlurryKeyRequester implements NoomIntegrationUtils.FlurryKeyRequester {

    @Override
    public String getFlurryKey() {
        // The actual release key to use
        return "YOUR_FLURRY_KEY";
    }

    @Override
    public String getDebugFlurryKey() {
        return "YOUR_DEBUG_FLURRY_KEY";
    }
}
