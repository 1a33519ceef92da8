package com.solveren.android.exerciselogging.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import com.solveren.android.exerciselogging.tracking.location.LocationSensor;
import com.lorbebex.resources.R;

/**
 * Applies a changed "time between location updates" preference to the GPS sensor.
 */
public class GpsConfigurator implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private final Context appContext;
	private final LocationSensor gpsSensor;

	public GpsConfigurator(Context appContext, LocationSensor gpsSensor)
	{
		this.appContext = appContext;
		this.gpsSensor = gpsSensor;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if (appContext.getString(R.string.key_time_between_location_updates_millisecs).equals(key))
		{
			// Stored as a string preference, like LocationSensorManager reads it at start.
			gpsSensor.setTimeBetweenLocationUpdates(Integer.parseInt(sharedPreferences.getString(key, "0")));
		}
	}
}
