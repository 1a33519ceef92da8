/*
 * Pairs a logged food with a food logged alongside it in one time slot, as a set element so that
 * each ordered pair counts once.
 */
package com.solveren.android.foodlogging;

import com.solveren.common.utils.StringUtils;
import com.lorbebex.calorific.TimeSlot;

import java.util.UUID;

class PersonalFoodAssociation {

	private UUID associatedFoodUUID;
	private UUID loggedFoodUUID;
	private TimeSlot timeSlot;
	
	PersonalFoodAssociation(UUID loggedFoodUUID, UUID associatedFoodUUID, TimeSlot timeslot) {
		this.loggedFoodUUID = loggedFoodUUID;
		this.associatedFoodUUID = associatedFoodUUID;
		this.timeSlot = timeslot;
	}
	
	public UUID getLoggedFoodUUID() {
		return loggedFoodUUID;
	}

	public UUID getAssociatedFoodUUID() {
		return associatedFoodUUID;
	}
	
	public TimeSlot getTimeSlot() {
		return timeSlot;
	}
	
	/**
	 * Equal when both UUIDs match and the time slots are the same enum constant; both UUIDs must
	 * be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof PersonalFoodAssociation) {
			PersonalFoodAssociation otherObject = (PersonalFoodAssociation)o;
			if (this.getLoggedFoodUUID().equals(otherObject.getLoggedFoodUUID()) &&
					this.getAssociatedFoodUUID().equals(otherObject.getAssociatedFoodUUID()) &&
					this.getTimeSlot() == otherObject.getTimeSlot()) {
				return true;
			} else return false;
		} else return false;
	}
	
	@Override
	public int hashCode() {
		// Hashes the same three values that equals compares, the slot as its ordinal, so equal
		// objects hash alike.
		return StringUtils.join(this.loggedFoodUUID.toString()+"="+this.associatedFoodUUID.toString()+"="+Integer.toString(timeSlot.ordinal())).hashCode();
	}
}
