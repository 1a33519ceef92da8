/*
 * Lists the six meal slots of a day, each with an hour offset from the wake-up hour. A clock hour
 * is mapped to a slot by comparing its offset since wake-up with these offsets. The code relies on
 * the offsets rising with the ordinal, and the current slot is the one before the next.
 */
package com.lorbebex.calorific;

public enum TimeSlot {
	BREAKFAST(0),
	MORNING_SNACK(2),
	LUNCH(4),
	AFTERNOON_SNACK(7),
	DINNER(10),
	EVENING_SNACK(12);


	private final int mealTimeHourOffset;

	TimeSlot(int mealTimeHourOffset) {
        this.mealTimeHourOffset = mealTimeHourOffset;
    }

	public int getHourOfDay(int wakeUpHourOfDay) {
		return mealTimeHourOffset + wakeUpHourOfDay;
	}

	public static TimeSlot getCurrentTimeSlot(int currentHourOfDay, int wakeUpHourOfDay) {
		TimeSlot nextTimeSlot = getNextTimeSlot(currentHourOfDay, wakeUpHourOfDay);
		int numSlots = values().length;
		// For example, with wake-up at 7 and hour 12 the next slot is AFTERNOON_SNACK, so the
		// current slot is LUNCH; when the next slot is BREAKFAST, the index wraps to
		// EVENING_SNACK.
		int indexCurrentTimeSlot = (nextTimeSlot.ordinal() - 1 + numSlots) % numSlots;
		return values()[indexCurrentTimeSlot];
	}
	
	public static TimeSlot getNextTimeSlot(int currentHourOfDay, int wakeUpHourOfDay) {
		// Adding 24 keeps the offset non-negative for hours before wake-up. For example, wake-up 7
		// and hour 3 give 20, which passes every offset, so BREAKFAST is returned.
		int hourOffset = (currentHourOfDay - wakeUpHourOfDay + 24) % 24;
		for (TimeSlot slot : TimeSlot.values()) {
			if (hourOffset < slot.mealTimeHourOffset) {
				return slot;
			}
		}
		
		return TimeSlot.BREAKFAST;
	}

	public boolean isASnack() {
		return this == AFTERNOON_SNACK || this == MORNING_SNACK || this == EVENING_SNACK;
	}

    public static TimeSlot safeValueOf(String timeSlotName) {
        TimeSlot slot = null;
        if (timeSlotName != null) {
            try {
                slot = valueOf(timeSlotName);
            } catch (IllegalArgumentException e) {
                // Unknown names yield null
            }
        }
        return slot;
    }
}
