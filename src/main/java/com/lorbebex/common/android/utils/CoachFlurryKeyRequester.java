/*
 * Supplies the fixed strings this build reports as its Flurry key and debug Flurry key to
 * NoomIntegrationUtils.
 */
package com.lorbebex.common.android.utils;

import com.lorbebex.noom.NoomIntegrationUtils;

public class CoachFlurryKeyRequester implements NoomIntegrationUtils.FlurryKeyRequester
{
	@Override
	public String getFlurryKey()
	{
		return "YOUR_FLURRY_KEY";
	}

	@Override
	public String getDebugFlurryKey()
	{
		return "YOUR_DEBUG_FLURRY_KEY";
	}
}
