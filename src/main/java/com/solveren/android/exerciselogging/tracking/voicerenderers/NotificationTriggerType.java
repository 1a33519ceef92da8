/*
 * Lists the two ways a voice notification can be triggered, by elapsed time or by distance
 * covered. Each value carries a fixed string used for storage, getValueStrings and
 * createTriggerTypeFromString, plus a localized label found by ordinal position in a string-array
 * resource.
 */
package com.solveren.android.exerciselogging.tracking.voicerenderers;

import android.content.Context;

import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

public enum NotificationTriggerType {
	BY_TIME("Time"),
    BY_DISTANCE("Distance");

	private final String triggerTypeString;

	private NotificationTriggerType(String triggerTypeString){
		this.triggerTypeString = triggerTypeString;
	}

    /**
     * The index is an ordinal; a value outside 0..1 throws ArrayIndexOutOfBoundsException.
     */
    public static NotificationTriggerType getTriggerTypeFromIndex(int value){
		return NotificationTriggerType.values()[value];
	}

	public String getString(){
		return triggerTypeString;
	}

	public static String getTriggerTypeUserVisibleName(Context context, NotificationTriggerType triggerType) {
		// Relies on the resource array listing labels in the same order as the enum constants,
		// since lookup is by ordinal.
		String[] displayedTriggerTypes = context.getResources().getStringArray(R.array.voice_output_notification_type);
		int index = triggerType.ordinal();
		return displayedTriggerTypes[index];
	}

	public static String[] getValueStrings() {
		NotificationTriggerType[] allTypes = NotificationTriggerType.values();
		String[] valueStrings = new String[allTypes.length];
		for(int i = 0; i < allTypes.length; i++){
			valueStrings[i] = allTypes[i].getString();
		}
		return valueStrings;
	}

	public static NotificationTriggerType createTriggerTypeFromString(String triggerTypeValue){
		for(int i = 0; i < NotificationTriggerType.values().length; i++){
			NotificationTriggerType type = NotificationTriggerType.values()[i];
			// Matching is exact and case-sensitive against "Time" and "Distance".
			if(triggerTypeValue.equals(type.getString())){
				return type;
			}
		}
		// An unmatched string raises a debug assertion and then falls back to BY_TIME rather than
		// returning null.
		DebugUtils.assertError();
		return NotificationTriggerType.BY_TIME;
	}
}
