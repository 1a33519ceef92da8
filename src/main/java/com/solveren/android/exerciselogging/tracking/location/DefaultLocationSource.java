/*
 * A LocationSource backed directly by android's LocationManager. It requests and removes updates
 * and reports whether a provider is enabled. It holds nothing needing release.
 */
package com.solveren.android.exerciselogging.tracking.location;

import android.location.LocationListener;
import android.location.LocationManager;

public class DefaultLocationSource implements LocationSource {

	LocationManager locationManager = null;
	
	public DefaultLocationSource(LocationManager locationManager) {
		this.locationManager = locationManager;
	}
	
	public void removeUpdates(LocationListener locationListener) {
		locationManager.removeUpdates( locationListener );
	}

	public void requestLocationUpdates(String locationProviderString, long minTime,
			float minDistance, LocationListener locationListener) {
		// A null provider string, such as the one getBackupAndroidProviderString returns for an
		// unknown provider, is silently ignored instead of passed on.
		if ( locationProviderString != null ) {
			locationManager.requestLocationUpdates(locationProviderString, minTime, minDistance, locationListener );
		}
	}

	public void releaseResources() {
	}

	/**
	 * Supported here means enabled at call time. A provider that exists but is switched off
	 * reports false.
	 */
	public boolean isProviderSupported( String providerString ) {
		return locationManager.isProviderEnabled( providerString );	
	}

}
