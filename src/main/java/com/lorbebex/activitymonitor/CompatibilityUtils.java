/*
 * Classifies the current device by exact match of Build.MODEL against fixed model sets, one for
 * devices that count steps only with the screen on and one for devices with no step counting.
 */
package com.lorbebex.activitymonitor;

import android.os.Build;

import com.lorbebex.common.android.utils.AndroidVersionUtils;

import java.util.HashSet;
import java.util.Set;

public class CompatibilityUtils {

    /**
     * Repeated entries collapse into one, since this is a set.
     */
    private static Set<String> COMPATIBLE_WITH_SCREEN_ON_NOTE_2_DEVICES = new HashSet<String>() {{
		add("GT-N7100");
		add("GT-N7102");
		add("GT-N7105");
		add("GT-N7108");
		add("SHV-E250S");
		add("SHV-E250K");
		add("SHV-E250L");
		add("SHV-E250K");
		add("SHV-E250L");
		add("SHV-E250S");
		add("SCH-I605");
		add("SCH-R950");
		add("SCH-N719");
		add("SPH-L900");
		add("SGH-i317");
		add("SGH-T889");
		add("SGH-T889V");
		add("SGH-N025/SC-02E");
		add("SGH-I317M");
		add("SAMSUNG-SGH-I317");
    }};


	private static Set<String> INCOMPATIBLE_DEVICES = new HashSet<String>() {{
    	// These devices do not support any type of step counting
		add("GT-S5830");
		add("GT-I8160");
		add("GT-S7500");
		add("MB855");
		add("MB860");
    }};

    /**
     * Exact, case-sensitive match on the model string.
     */
    public static boolean isDeviceIncompatible() {
    	return INCOMPATIBLE_DEVICES.contains(Build.MODEL);
    }

	/**
	 * True only below Jelly Bean MR2 and for a model in the screen-on set.
	 */
	public static boolean isDeviceOnlyCompatibleWithScreenOn() {
        return !AndroidVersionUtils.isVersionJellyBeanMr2OrHigher() &&
                COMPATIBLE_WITH_SCREEN_ON_NOTE_2_DEVICES.contains(Build.MODEL);
    }

}
