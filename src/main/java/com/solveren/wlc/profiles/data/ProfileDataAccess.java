/*
 * Fetches, uploads and looks up member profiles by access code. Network calls go through
 * ProfileApi with asynchronous Retrofit callbacks that are relayed to an optional
 * RefreshProfileCallback, and refreshUserNoomProfile also saves the fetched profile in
 * ProfileSettings. Local lookups try three sources in order: the coach profile from
 * CoachingDataAccess, the stored profile of the current user, then GroupMemberCache. When none
 * matches, they fall back to a placeholder profile with a localized name.
 */
package com.solveren.wlc.profiles.data;

import android.content.Context;
import android.support.annotation.Nullable;

import com.solveren.android.groups.decorator.GroupMemberCache;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.shared.groups.model.GroupMemberList;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.coaching.data.CoachingDataAccess;
import com.solveren.wlc.profiles.data.net.ProfileApi;
import com.solveren.wlc.profiles.data.storage.ProfileSettings;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.resources.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileDataAccess {

    private Context context;
    private final ProfileSettings settings;
    private ProfileApi profileApi;

    /**
     * Receives the outcome of the asynchronous profile calls; onFailure carries no error detail,
     * so callers only learn that the request failed.
     */
    public interface RefreshProfileCallback {
        public void onSuccess(NoomProfile profile);
        public void onFailure();
    }

    /**
     * Uses the shared ProfileApi from CoachBaseApi; the second constructor lets another ProfileApi
     * be supplied instead.
     */
    public ProfileDataAccess(Context context) {
        this(context, CoachBaseApi.profile());
    }

    public ProfileDataAccess(Context context, ProfileApi profileApi) {
        this.context = context;
        this.settings = new ProfileSettings(context);
        this.profileApi = profileApi;
    }

    /**
     * Reads the current user's access code at call time and fetches that profile. On success it
     * persists the profile before notifying the caller, so later getNoomProfile lookups for the
     * user see the new data.
     */
    public void refreshUserNoomProfile(@Nullable final RefreshProfileCallback callback) {
        AccessCodeSettings accessCodeSettings = new AccessCodeSettings(context);
        String accessCode = accessCodeSettings.getAccessCode();
        refreshNoomProfile(accessCode, new RefreshProfileCallback() {
            @Override
            public void onSuccess(NoomProfile profile) {
                ProfileSettings profileSettings = new ProfileSettings(context);
                profileSettings.setUserNoomProfile(profile);

                if (callback != null) {
                    callback.onSuccess(profile);
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Leaves local storage untouched; with a null callback the request still runs but its result
     * is dropped.
     */
    public void refreshNoomProfile(String accessCode, @Nullable final RefreshProfileCallback callback) {
        profileApi.getUserProfile(accessCode, new Callback<NoomProfile>() {
            @Override
            public void success(NoomProfile noomProfile, Response response) {
                if (callback != null) {
                    callback.onSuccess(noomProfile);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Sends the profile fields on the access code's path; success hands back the same profile
     * object that was passed in, not anything read from the response.
     */
    public void saveNoomProfileToServer(final NoomProfile noomProfile, @Nullable final RefreshProfileCallback callback) {
        profileApi.postUserProfile(noomProfile.accessCode, noomProfile.name, noomProfile.age, noomProfile.gender, noomProfile.description, noomProfile.profilePictureURL, new Callback<Void>() {
            @Override
            public void success(Void nothing, Response response) {
                if (callback != null) {
                    callback.onSuccess(noomProfile);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Never returns null, because an unmatched access code yields the placeholder from
     * getDefaultProfile, so getNameFromAccessCode and getProfilePictureURLFromAccessCode can read
     * fields directly.
     */
    public NoomProfile getNoomProfileOrDefault(String accessCode) {
        NoomProfile noomProfile = getNoomProfile(accessCode);

        if (noomProfile == null) {
            noomProfile = getDefaultProfile(accessCode);
        }
        return noomProfile;
    }

    public String getNameFromAccessCode(String accessCode) {
        NoomProfile noomProfile = getNoomProfileOrDefault(accessCode);

        return noomProfile.name;
    }

    public String getProfilePictureURLFromAccessCode(String accessCode) {
        NoomProfile noomProfile = getNoomProfileOrDefault(accessCode);

        return noomProfile.profilePictureURL;
    }

    @Nullable
    private NoomProfile getNoomProfile(String accessCode) {
        CoachingDataAccess coachingDataAccess = new CoachingDataAccess(context);
        NoomProfile coachProfile = coachingDataAccess.getCoachProfile();

        // The coach profile is checked first, so if the given access code is the coach's, the
        // group cache is never consulted.
        if (coachProfile != null && coachProfile.accessCode.equals(accessCode)) {
            return coachProfile;
        } else {
            AccessCodeSettings accessCodeSettings = new AccessCodeSettings(context);
            String userAccessCode = accessCodeSettings.getAccessCode();

            // The stored user profile can itself be null when none was saved, in which case
            // getNoomProfileOrDefault substitutes the placeholder.
            if (userAccessCode.equals(accessCode)) {
                return settings.getUserNoomProfile();
            } else {
                GroupMemberCache groupMemberCache = new GroupMemberCache(context);
                GroupMemberList.GroupMemberEntry entry = groupMemberCache.getEntryForAccessCode(accessCode);

                if (entry != null) {
                    return entry.profile;
                } else
                    return null;
            }
        }
    }

    /**
     * Builds a profile carrying the given access code, the localized groups_ex_member_name string
     * as its name, an empty description, and null for the remaining constructor arguments.
     */
    private NoomProfile getDefaultProfile(String accessCode) {
        String name = context.getString(R.string.groups_ex_member_name);
        String description = "";
        NoomProfile profile = new NoomProfile(accessCode, name, null, null, description, null);

        return profile;
    }
}
