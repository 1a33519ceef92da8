/*
 * Enumerates three map viewport modes: fit to view, follow current location, and manual zoom and
 * pan.
 */
package com.solveren.android.exerciselogging.tracking.map;

public enum FollowMode {
	FIT_TO_VIEW,
	FOLLOW_CURRENT_LOCATION,
	MANUAL_ZOOM_AND_PAN;
}
