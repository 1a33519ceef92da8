/*
 * Static helpers that start a sync with Google Fit and then with Samsung Health, and that turn an
 * attribution record into the name of the app it came from.
 */
package com.solveren.common.android.externalDataSync;

import android.content.Context;

import com.solveren.shared.datastore.attribution.BaseAttributionData;
import com.solveren.shared.datastore.attribution.GoogleFitAttributionData;
import com.solveren.shared.datastore.attribution.HealthKitAttributionData;
import com.solveren.shared.datastore.attribution.SHealthAttributionData;
import com.lorbebex.noom.google.fit.GoogleFitManager;
import com.lorbebex.noom.shealth.SyncWithSamsungHealthService;
import com.lorbebex.resources.R;

public class ExternalDataUtils
{
	public static void syncWithExternalDataSources(Context context)
	{
		GoogleFitManager.getInstance(context).syncWithFit();
		SyncWithSamsungHealthService.sync(context);
	}

	public static String getExternalSourceAppName(Context context, BaseAttributionData attributionData)
	{
		// SHealth records get a fixed string resource, Google Fit and HealthKit records get their
		// stored source name, and any other type falls back to getType(). A null attributionData
		// fails every instanceof test and then throws on getType().
		if (attributionData instanceof SHealthAttributionData)
		{
			return context.getString(R.string.samsung_health_title);
		}
		else if (attributionData instanceof GoogleFitAttributionData)
		{
			return ((GoogleFitAttributionData)attributionData).sourceName;
		}
		else if (attributionData instanceof HealthKitAttributionData)
		{
			return ((HealthKitAttributionData)attributionData).sourceName;
		}
		return attributionData.getType();
	}

}
