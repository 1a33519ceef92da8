package com.solveren.android.exerciselogging.tracking.location;

import android.location.Location;

/**
 * An extension of CompactLocation that also stores the GPS time stamp.
 */
public class DebugCompactLocation extends CompactLocation
{
	/**
	 * Carried alongside the fix's own time and taken from the constructor argument unchanged.
	 */
	private long gpsTimeStamp;
	
	public DebugCompactLocation( Location location, long gpsTimeStamp )
	{
		super(location);
		this.gpsTimeStamp = gpsTimeStamp; 
	}
	
	public long getGpsTimeStamp()
	{
		return gpsTimeStamp; 
	}
}
