/*
 * Reports whether the current model, lowercased with the server locale, exactly matches one of a
 * fixed list of names.
 */
package com.lorbebex.activitymonitor;

import android.os.Build;

import com.solveren.common.utils.StringUtils;

import java.util.ArrayList;

public class CompatiblePhones {
	
	/**
	 * Entries are lowercase because the lookup lowercases the model before matching.
	 */
	private static final ArrayList<String> compatiblePhones = new ArrayList<String>() {{
		add("nexus s");
		add("nexus one");
		add("droid x");
		add("droidx");
		add("droid");
		add("droid 2");
		add("droid2");
		add("droid2 global");
		add("droid pro");
		add("htc magic");
		add("t-mobile mytouch 3g");
		add("t-mobile g1");
		add("sph-m910");
	}};

	public static boolean isCurrentPhoneCompatible() {
		return compatiblePhones.contains(Build.MODEL.toLowerCase(StringUtils.SERVER_LOCALE));
	}
}
