package com.solveren.android.exerciselogging.exercise;

import com.solveren.android.exerciselogging.tracking.location.CompactLocation;
import com.solveren.android.exerciselogging.tracking.location.LocationUtils;

/**
 * This holds a single point in an interval of physical track an a user traversed during an exercise (when location tracking
 * was enabled for it).
 */
public class TrackPoint {

	private CompactLocation location;

	public TrackPoint(CompactLocation location) {
		this.location = location;
	}
	
	public TrackPoint(Protos.TrackIntervalProto.TrackPointProto protoPoint) {
		// Network points are saved with the accuracy field too, so the default only covers protos
		// without it.
		float sigma = (float)0; 		// On serialization it is assumed that sigma is zero by default.
		if (protoPoint.hasAccuracy()) {	
			sigma = protoPoint.getAccuracy();
		}
		
		// An absent network flag reads as false, which makes the point a GPS point.
		location = new CompactLocation(/*isGpsProvider*/!protoPoint.getIsNetworkProvider(), protoPoint.getTime(), LocationUtils.convertFromE6(protoPoint.getLatitude()), LocationUtils.convertFromE6(protoPoint.getLongitude()), protoPoint.getAltitude(), sigma);
	}
	
	public void fillProto(Protos.TrackIntervalProto.TrackPointProto.Builder baseBuilder) {
		baseBuilder.setTime(location.getTime());
		baseBuilder.setLatitude(LocationUtils.convertToE6(location.getLatitude()));
		baseBuilder.setLongitude(LocationUtils.convertToE6(location.getLongitude()));
		// Altitude is narrowed to float on save.
		baseBuilder.setAltitude((float) location.getAltitude());
		baseBuilder.setAccuracy(location.getAccuracy());
		// Only network points set the flag. GPS points leave it absent, and it reads back as false
		// on load.
		if (!location.isGpsProvider()) {
			baseBuilder.setIsNetworkProvider(true);
		}
	}
	
	public final void setLocation(CompactLocation location) {
		this.location = location;
	}

	public final CompactLocation getLocation() {
		return location;
	}
	
}
