/*
 * Persists the current user's profile as a JSON string under one key in its own preference file,
 * and rebuilds it by parsing that string on each read.
 */
package com.solveren.wlc.profiles.data.storage;

import android.content.Context;

import com.solveren.common.utils.JsonUtils;
import com.solveren.shared.profiles.model.NoomProfile;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

public class ProfileSettings {

    private static final String NOOM_PROFILE_LOCAL_SETTINGS_FILE_NAME = "NoomProfileSettings";
    private static final String PREFERENCES_USER_NOOM_PROFILE = "PREFERENCES_USER_PROFILE_DATA";

    private final PreferenceFileHelper helper;

    public ProfileSettings(Context appContext) {
        helper = new PreferenceFileHelper(appContext, NOOM_PROFILE_LOCAL_SETTINGS_FILE_NAME);
    }

    /**
     * A null profile writes a null string directly instead of passing null to the JSON serializer.
     */
    public void setUserNoomProfile(NoomProfile noomProfile) {
        if (noomProfile == null) {
            helper.setString(PREFERENCES_USER_NOOM_PROFILE, null);
        } else {
            helper.setString(PREFERENCES_USER_NOOM_PROFILE, JsonUtils.toJsonNoRethrow(noomProfile));
        }
    }

    /**
     * Returns null when nothing is stored; otherwise the result is whatever fromJsonNoRethrow
     * yields for the saved text.
     */
    public NoomProfile getUserNoomProfile() {
        final String jsonNoomProfile = helper.getString(PREFERENCES_USER_NOOM_PROFILE, null);
        return jsonNoomProfile != null ? JsonUtils.fromJsonNoRethrow(jsonNoomProfile, NoomProfile.class) : null;
    }
}
