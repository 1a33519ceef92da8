/*
 * Stores, as strings in the shared application preference file, the version first installed and
 * the last version seen.
 */
package com.lorbebex.CardioTrainer;

import android.content.Context;

import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

public class VersionSettings {
	private static final String KEY_INSTALL_VERSION = "KEY_INSTALL_VERSION";
	private static final String KEY_LAST_SEEN_VERSION = "KEY_LAST_SEEN_VERSION";

	private PreferenceFileHelper helper;
	
	public VersionSettings(Context appContext) {
		helper = new PreferenceFileHelper(appContext, ApplicationPreferences.getApplicationPrefsName());
	}
	
	public String getInstallVersion() {
		// Returns null until VersionUtils.handleUpgrades records the install version, which
		// happens on the first run with no stored version.
		return helper.getString(KEY_INSTALL_VERSION, null); 
	}

	public void setInstallVersion(String installVersion) {
		helper.setString(KEY_INSTALL_VERSION, installVersion);
	}
	
	public String getLastSeenVersion() {
		// Unlike the install version, this defaults to an empty string rather than null when it
		// was never set.
		return helper.getString(KEY_LAST_SEEN_VERSION, "");
	}

	public void setLastSeenVersion(String lastSeenVersion) {
		helper.setString(KEY_LAST_SEEN_VERSION, lastSeenVersion);
	}
	
}
