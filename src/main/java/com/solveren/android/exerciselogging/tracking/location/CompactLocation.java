/*
 * Holds one position fix as immutable values: provider kind as a boolean, time, latitude,
 * longitude, altitude and accuracy. It is built from raw values or copied from an android
 * Location. Static helpers turn the boolean into a LocationManager provider string and pick a
 * fallback provider string.
 */
package com.solveren.android.exerciselogging.tracking.location;

import android.location.Location;
import android.location.LocationManager;

import com.lorbebex.common.android.utils.DebugUtils;

public class CompactLocation {
	
	/**
	 * Provider flags used as the boolean constructor argument and by JitterFilter: true marks GPS,
	 * false marks network.
	 */
	public static final boolean			GPS_PROVIDER = true;
	public static final boolean     	NETWORK_PROVIDER = false;

	protected final boolean				gpsProvider;
	protected final long				time;
	protected final double				latitude;
	protected final double				longitude;
	protected final double				altitude;
	protected final float				accuracy;

	static String getAndroidProviderString( boolean isGPS )	{
		return isGPS ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
	}
	
	/**
	 * Maps GPS to the passive provider and network to GPS. Any other string, passive included,
	 * gives null. equals is called on the constant, so a null argument also just gives null.
	 */
	public static String getBackupAndroidProviderString( String primaryProviderString ) {
		if ( LocationManager.GPS_PROVIDER.equals(primaryProviderString) ) {
			return LocationManager.PASSIVE_PROVIDER;
		} else if ( LocationManager.NETWORK_PROVIDER.equals(primaryProviderString) ) {
			return LocationManager.GPS_PROVIDER;
		}
		return null;
	}

	public CompactLocation( boolean gpsProvider, long time, double latitude, double longitude, double altitude, float accuracy ) {
		this.gpsProvider = gpsProvider;
		this.time = time;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.accuracy = accuracy;	
	}

	public CompactLocation( Location androidLocation ) {
		// Only the exact GPS provider string counts as GPS. Every other provider name (network,
		// passive or anything else) is stored as false and treated as network from then on.
		gpsProvider = androidLocation.getProvider().equals( getAndroidProviderString(true) );
		time = androidLocation.getTime();
		latitude = androidLocation.getLatitude();
		longitude = androidLocation.getLongitude();
		altitude = androidLocation.getAltitude();
		accuracy = androidLocation.getAccuracy();
	}

	/**
	 * Location.distanceBetween fills results[0] with the distance in meters over the earth's
	 * surface. Altitude plays no part. A one-element array is enough because no bearing is wanted.
	 */
	public final float distanceTo(CompactLocation customLocation)
	{
		float[] results = new float[1];
		
		Location.distanceBetween( this.latitude, this.longitude, customLocation.latitude, customLocation.longitude, results);
		
		return results[0];
	}
	
	public final boolean isGpsProvider() {
		return gpsProvider;
	}

	public final long getTime() {
		return time;
	}

	public final double getLatitude() {
		return latitude;
	}

	public final double getLongitude() {
		return longitude;
	}

	public final double getAltitude() {
		return altitude;
	}

	public final float getAccuracy() {
		return accuracy;
	}

	/**
	 * The provider flag is not printed. The five fields go out as a single multi-line message
	 * under the given tag.
	 */
	public final void debugPrint( String tag ) {
		StringBuilder sb = new StringBuilder();
		sb.append("time: "); sb.append( String.valueOf( time )); sb.append("\n");
		sb.append("latitude: "); sb.append( String.valueOf( latitude )); sb.append("\n");
		sb.append("longitude: "); sb.append( String.valueOf( longitude )); sb.append("\n");
		sb.append("altitude: "); sb.append( String.valueOf( altitude )); sb.append("\n");
		sb.append("accuracy: "); sb.append( String.valueOf( accuracy )); sb.append("\n");

		DebugUtils.debugLog(tag, sb.toString());
	}
}
