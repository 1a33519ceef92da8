/*
 * Connects the UI to the coaching web API and to the coach data cached on the device. Remote calls
 * go through a Retrofit CoachingApi, results are stored in CoachingSettings, and outcomes are
 * reported through CoachingDataAccessCallback. The custom content schedule depends on the coach
 * profile: refreshCustomContentSchedule reads the coach's access code from the stored profile, so
 * the profile must be fetched and stored first, and refreshAllCoachData chains the two steps in
 * that order. A single static CoachDataListener, shared by every instance, is told each time a
 * schedule download succeeds.
 */
package com.solveren.wlc.coaching.data;

import android.content.Context;

import com.solveren.coachbase.CoachBaseApi;
import com.solveren.shared.messaging.model.UserMessage;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.coaching.data.net.CoachingApi;
import com.solveren.wlc.coaching.data.storage.CoachingSettings;
import com.solveren.wlc.coaching.model.CoachCustomContentScheduleChangeCloudMessage;
import com.solveren.wlc.messaging.data.storage.UserMessagesTable;
import com.solveren.wlc.ui.messaging.MessagingFeedModel;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.noom.trainer.goals.content.TaskContent;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This class is used to make requests about Coach information from the UI.
 * Remote calls are asynchronous and report back through callbacks.
 */
public class CoachingDataAccess {

    public static interface CoachDataListener {
        void onCustomContentScheduleChange();
        void onPrivateMessagesUpdate(List<MessagingFeedModel> allMessages, List<MessagingFeedModel> unreadMessages);
    }

    /**
     * Static, so it is shared across all instances and holds one listener at a time; setting a new
     * one replaces the old one.
     */
    private static CoachDataListener coachDataListener = null;
    private CoachingApi coachingApi;
    private Context context = null;
    private final CoachingSettings settings;
    /**
     * Read once in the constructor, so a later change to the stored access code is not seen by an
     * existing instance.
     */
    private String userAccessCode;

    public CoachingDataAccess(Context context) {
        // Delegates to the two-argument constructor, using the API returned by
        // CoachBaseApi.coaching().
        this(context, CoachBaseApi.coaching());
    }

    public CoachingDataAccess(Context context, CoachingApi coachingApi) {
        this.context = context;
        settings = new CoachingSettings(context);
        userAccessCode = new AccessCodeSettings(context).getAccessCode();
        this.coachingApi = coachingApi;
    }

    public static CoachDataListener getCoachDataListener() {
        return coachDataListener;
    }

    public static void setCoachDataListener(CoachDataListener coachDataListener) {
        CoachingDataAccess.coachDataListener = coachDataListener;
    }

    public static void removeCoachDataListener(CoachDataListener coachDataListener) {
        // null out the listener if it was set to the one being passed in.
        // If the coachDataListener doesn't match, it was probably set from a different activity,
        // so do not set the user data listener to null.
        if (CoachingDataAccess.coachDataListener == coachDataListener) {
            CoachingDataAccess.coachDataListener = null;
        }
    }

    /**
     * The server's returned message is discarded and success is reported with null; the callback
     * is invoked without a null check, so callers must pass one.
     */
    public void sendMessage(UserMessage message, final CoachingDataAccessCallback<Void> callback) {
        Callback<UserMessage> sendMessageCallback = new Callback<UserMessage>() {

            @Override
            public void success(UserMessage coachMessage, Response response) {
                callback.handleSuccess(null);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.handleFailure();
            }
        };

        // The message fields become path and query parameters, and the message UUID must be
        // non-null because it is converted with toString.
        coachingApi.postUserCoachMessage(message.getFromAccessCode(),
                                            message.getToAccessCode(),
                                            message.getUuid().toString(),
                                            message.getMessage(),
                                            message.getImageURL(),
                                            sendMessageCallback);
    }

    /**
     * Supplies a callback that does nothing, so refreshAllCoachData can report results without
     * null checks when the caller passes null.
     */
    private static <T> CoachingDataAccessCallback<T> emptyCallback() {
        return new CoachingDataAccessCallback<T>() {
            @Override
            public void handleSuccess(T response) {}

            @Override
            public void handleFailure() {}
        };
    }

    /**
     * Reports success with null only after both steps finish, and failure if either the profile
     * request or the schedule request fails.
     */
    public void refreshAllCoachData(CoachingDataAccessCallback<Object> callback) {
        final CoachingDataAccessCallback<Object> outerCallback = callback != null ? callback : CoachingDataAccess.<Object>emptyCallback();

        refreshUserCoachData(new CoachingDataAccessCallback<NoomProfile>() {
            @Override
            public void handleSuccess(NoomProfile response) {
                // A null profile from the server means the user has no coach, so there is no
                // schedule to fetch.
                if (response == null) {
                    // Overwrites any stored schedule with an empty list; passing null would leave
                    // the old schedule in place, because CoachingSettings ignores null.
                    settings.setCustomContentSchedule(new ArrayList<TaskContent>(0));
                    outerCallback.handleSuccess(null);
                } else {
                    // This call reads the profile that refreshUserCoachData has just stored, which
                    // is why the profile must be saved before the callback runs.
                    refreshCustomContentSchedule(new CoachingDataAccessCallback<List<TaskContent>>() {
                        @Override
                        public void handleSuccess(List<TaskContent> response) {
                            outerCallback.handleSuccess(null);
                        }

                        @Override
                        public void handleFailure() {
                            outerCallback.handleFailure();
                        }
                    });
                }
            }

            @Override
            public void handleFailure() {
                outerCallback.handleFailure();
            }
        });
    }

    public void refreshUserCoachData(final CoachingDataAccessCallback<NoomProfile> callback) {
        coachingApi.getUserCoachProfile(userAccessCode, new Callback<NoomProfile>() {
            @Override
            public void success(NoomProfile coachProfile, Response response) {
                // The profile is stored before the callback runs so that code in the callback sees
                // it through getCoachProfile; a null profile is stored as well.
                settings.setCoachProfile(coachProfile);
                if (callback != null) {
                    callback.handleSuccess(coachProfile);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.handleFailure();
                }
            }
        });
    }

    public NoomProfile getCoachProfile() {
        return settings.getCoachProfile();
    }

    /**
     * Reads only the cached profile and makes no network call, so it returns true only after a
     * fetch has stored a non-null profile.
     */
    public static boolean hasCoach(Context context) {
        CoachingSettings settings = new CoachingSettings(context);
        return settings.getCoachProfile() != null;
    }

    /**
     * Assumes a coach profile is stored (see hasCoach), because the profile's access code is read
     * without a null check.
     */
    public int getNumUnreadMessagesFromCoach() {
        UserMessagesTable userMessagesTable = new UserMessagesTable(context);
        NoomProfile coachProfile = getCoachProfile();
        return userMessagesTable.getNumUnreadMessagesFromAccessCode(coachProfile.accessCode);
    }

    public List<TaskContent> getCustomContentSchedule() {
        return settings.getCustomContentSchedule();
    }

    /**
     * When no coach profile is stored, nothing is requested and the callback is never invoked,
     * neither for success nor for failure.
     */
    public void refreshCustomContentSchedule(final CoachingDataAccessCallback<List<TaskContent>> callback) {
        NoomProfile profile = getCoachProfile();
        if (profile != null) {
            coachingApi.getCustomContentSchedule(userAccessCode, profile.accessCode, new Callback<List<TaskContent>>() {
                @Override
                public void success(List<TaskContent> taskContents, Response response) {
                    // The refresh time is saved only on success, so a failed request leaves the
                    // daily check in shouldRefreshCustomContentSchedules still due. The listener
                    // is notified before the caller's callback.
                    settings.setCustomContentSchedule(taskContents);
                    settings.setLastCustomContentScheduleRefreshTime();
                    if (getCoachDataListener() != null) {
                        getCoachDataListener().onCustomContentScheduleChange();
                    }
                    if (callback != null) {
                        callback.handleSuccess(taskContents);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (callback != null) {
                        callback.handleFailure();
                    }
                }
            });
        }
    }

    /**
     * Passes a null callback, so the result is seen only through the stored schedule and the
     * static listener.
     */
    public void maybeRefreshCoachCustomContentSchedules() {
        if (hasCoach(context) && shouldRefreshCustomContentSchedules()) {
            refreshCustomContentSchedule(null);
        }
    }

    /**
     * 86400000 ms is 24 hours. If nothing has ever been stored, the saved time is 0 and the check
     * returns true. If the last refresh was at 10:00, it returns false at 09:59 the next day and
     * true from 10:00 on.
     */
    public boolean shouldRefreshCustomContentSchedules() {
        long currentTime = System.currentTimeMillis();
        // refresh at most once a day
        return currentTime - settings.getLastCustomContentScheduleRefreshTime() >= 86400000L;
    }

    /**
     * The message contents are not read; any such message triggers a full schedule download and a
     * listener notification.
     */
    public void triggerUpdateAndNotify(CoachCustomContentScheduleChangeCloudMessage message) {
        refreshCustomContentSchedule(null);
    }
}
