/*
 * Turns one comma-separated line of a fake track into an android Location for the caller's
 * provider. The fix time comes from the caller, not from the line.
 */
package com.solveren.android.exerciselogging.tracking.location;

import android.location.Location;

import java.util.StringTokenizer;

public class CsvFakeTrackDataReader extends FakeTrackDataReader {

	@Override
	public Location parseLine(String oneLine, long currentTimestamp, String locationProviderString) {     
		// Tokens are read as latitude, longitude, altitude, accuracy. StringTokenizer skips empty
		// fields, so "1,,2,3" yields only three tokens. Fewer than four throws, and extra tokens
		// are ignored.
		StringTokenizer st = new StringTokenizer( oneLine, ",", false );

		Location mockLocation = new Location(locationProviderString);
		mockLocation.setLatitude( Double.parseDouble( st.nextToken() ));
		mockLocation.setLongitude( Double.parseDouble( st.nextToken() ));
		mockLocation.setAltitude( Double.parseDouble( st.nextToken() ));
		mockLocation.setAccuracy( Float.parseFloat( st.nextToken() ));
		mockLocation.setTime( currentTimestamp );
		
		return mockLocation;	
	}
}
