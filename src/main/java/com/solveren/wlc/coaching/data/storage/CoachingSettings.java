/*
 * Stores the coach profile, the custom content schedule and the time of the last schedule refresh
 * in one named preference file through PreferenceFileHelper. Objects are saved as JSON strings
 * using the non-rethrowing JsonUtils helpers, and a missing key reads back as null. Every instance
 * opens the same file name, so data written by one instance is visible to any other.
 */
package com.solveren.wlc.coaching.data.storage;

import android.content.Context;

import com.solveren.common.utils.JsonUtils;
import com.solveren.shared.profiles.model.NoomProfile;
import com.lorbebex.common.android.utils.PreferenceFileHelper;
import com.lorbebex.noom.trainer.goals.content.TaskContent;

import java.util.List;

public class CoachingSettings {
    private final PreferenceFileHelper helper;
    private static final String PREFERENCES_COACHING_CUSTOM_CONTENT_SCHEDULE = "PREFERENCES_COACHING_CUSTOM_CONTENT_SCHEDULE";
    private static final String COACHING_PREFERENCES_COACH_PROFILE_DATA = "PREFERENCES_COACHING_COACH_PROFILE_DATA";
    private static final String NOOM_COACHING_LOCAL_SETTINGS_FILE_NAME = "NoomCoachingSettings";
    private static final String PREFERENCES_LAST_CUSTOM_CONTENT_SCHEDULE_REFRESHED_KEY = "PREFERENCES_LAST_CUSTOM_CONTENT_SCHEDULE_REFRESHED_KEY";

    public CoachingSettings(Context appContext) {
        helper =  new PreferenceFileHelper(appContext, NOOM_COACHING_LOCAL_SETTINGS_FILE_NAME);
    }

    /**
     * A null profile is turned into a null string before it is written.
     */
    public void setCoachProfile(NoomProfile coachProfile) {
        helper.setString(COACHING_PREFERENCES_COACH_PROFILE_DATA, getJsonFromProfile(coachProfile));
    }

    public NoomProfile getCoachProfile() {
        String data = helper.getString(COACHING_PREFERENCES_COACH_PROFILE_DATA, null);
        return getProfileFromJson(data);
    }

    /**
     * A null profile yields a null string, and a non-null profile is converted to JSON without
     * rethrowing errors.
     */
    private String getJsonFromProfile(NoomProfile profile) {
        String serializedProfile = null;
        if (profile != null) {
            serializedProfile = JsonUtils.toJsonNoRethrow(profile);
        }
        return serializedProfile;
    }

    /**
     * A null string yields a null profile instead of being parsed.
     */
    private NoomProfile getProfileFromJson(String profileJson) {
        NoomProfile profile = null;
        if (profileJson != null) {
            profile = JsonUtils.fromJsonNoRethrow(profileJson, NoomProfile.class);
        }
        return profile;
    }

    /**
     * A null list is ignored and leaves the stored schedule unchanged; an empty list overwrites
     * it.
     */
    public void setCustomContentSchedule(List<TaskContent> customContentSchedule) {
        if (customContentSchedule != null) {
            String schedule = JsonUtils.toJsonNoRethrow(customContentSchedule);
            helper.setString(PREFERENCES_COACHING_CUSTOM_CONTENT_SCHEDULE, schedule);
        }
    }

    public List<TaskContent> getCustomContentSchedule() {
        String data = helper.getString(PREFERENCES_COACHING_CUSTOM_CONTENT_SCHEDULE, null);
        // Returns null when no schedule has ever been stored, which callers can tell apart from a
        // stored empty list.
        return data != null ? JsonUtils.listFromJsonNoRethrow(data, TaskContent.class) : null;
    }

    public void setLastCustomContentScheduleRefreshTime() {
        helper.setLong(PREFERENCES_LAST_CUSTOM_CONTENT_SCHEDULE_REFRESHED_KEY, System.currentTimeMillis());
    }

    public long getLastCustomContentScheduleRefreshTime() {
        // Defaults to 0 when no refresh has been recorded, so the time since the last refresh
        // counts from the epoch and a refresh is due.
        return helper.getLong(PREFERENCES_LAST_CUSTOM_CONTENT_SCHEDULE_REFRESHED_KEY, 0);
    }
}
