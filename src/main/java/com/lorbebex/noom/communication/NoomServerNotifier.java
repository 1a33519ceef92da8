package com.lorbebex.noom.communication;

import android.content.Context;
import android.text.TextUtils;

import com.solveren.android.accounts.AccountSettings;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.TimeUtils;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.utils.PreferenceFileHelper;
import com.lorbebex.noom.experiments.ExperimentDataHelper;
import com.lorbebex.noomserver.shared.ExperimentData;
import com.lorbebex.noomserver.shared.NotifyNoomOpenedResponse;

import java.util.Calendar;

/**
 * Notifies the server on app open. After a success, it waits until the next calendar day. After a
 * failure, it retries no sooner than NOTIFY_ATTEMPT_INTERVAL after the last attempt.
 */
public class NoomServerNotifier implements NoomOpenedNotifyTask.OnNoomOpenNotifyCompletedListener {

    private static final String KEY_SERVER_NOTIFY_LAST_ATTEMPT_TIMESTAMP_APP_OPEN = "key_server_notify_last_attempt_timestamp_app_open";
    private static final String KEY_SERVER_NOTIFY_APP_OPEN_FIRST_TIME = "key_server_notify_app_open_first_time";
    private static final String KEY_SERVER_NOTIFY_LAST_SUCCESS_TIMESTAMP_APP_OPEN = "key_server_notify_last_success_timestamp_app_open";
    private static final String KEY_MANUAL_OVERRIDE_REQUESTED = "key_manual_override_requested";

    private static final long NOTIFY_ATTEMPT_INTERVAL = 5 * TimeUtils.ONE_MINUTE_IN_MILLISECS;

    private final Context context;
    private final PreferenceFileHelper settingsHelper;

    public NoomServerNotifier(Context context) {
        this.context = context;
        this.settingsHelper = new PreferenceFileHelper(context, "NoomSettings");
    }

    /**
     * Synchronized so two calls on this instance cannot both pass the due check before the attempt
     * timestamp and flags are stored.
     */
    public synchronized void maybeNotifyServerOfApplicationOpen() {

        // Send a notification to the server if we have a user and either the daily notification is due
        // or a manual override was requested.
        if (new AccountSettings(context).hasAccount() && (shouldNotifyServerOfApplicationOpen() || isForceManualOverrideRequested())
                ) {

            // Note that an attempt was made.
            settingsHelper.setLong(KEY_SERVER_NOTIFY_LAST_ATTEMPT_TIMESTAMP_APP_OPEN, System.currentTimeMillis());

            // Get the list of pre-selected experiments, if any. We only check this the first time we're notifying
            // the server. This will always be null for non-debug builds.
            final String preSelectedExperiments;
            // Pre-selected experiments are read only from debug builds, and only on first open.
            if (getIsFirstApplicationOpen()) {

                ExperimentDataHelper experimentDataHelper = new ExperimentDataHelper(context);

                ExperimentData preSelectedExperimentData = null;

                if (LocalConfigurationFlags.DEBUG_USER) {
                    preSelectedExperimentData = experimentDataHelper.loadExperimentDataFromSdCard();
                }

                if (preSelectedExperimentData != null) {
                    // Clear the experiment data stored on the SD card.
                    experimentDataHelper.clearExperimentDataOnSdCard();

                    // Store only the chosen experiment names on the device right now. Will be overwritten if
                    // experiment data is sent from the server.
                    ExperimentData experimentDataToStore = new ExperimentData();
                    experimentDataToStore.setChosenExperimentNames(preSelectedExperimentData.getChosenExperimentNames());
                    experimentDataHelper.setExperimentData(experimentDataToStore);
                }

                if (preSelectedExperimentData != null) {
                    preSelectedExperiments = TextUtils.join(",", preSelectedExperimentData.getChosenExperimentNames());
                } else {
                    preSelectedExperiments = null;
                }
            } else {
                preSelectedExperiments = null;
            }

            // The first-open and override flags are read here, before they are cleared below.
            // Reordering would drop forceRetrieveExperimentData from the first notification.
            NoomOpenedNotifyTask noomOpenedNotifyTask = new NoomOpenedNotifyTask(context,
                                                                                 getIsFirstApplicationOpen() || isForceManualOverrideRequested(),
                                                                                 ExperimentDataHelper.hasExperimentData(context),
                                                                                 preSelectedExperiments, this);
            noomOpenedNotifyTask.executeInParallel();

            // Cleared after the first attempt whatever its outcome. A failed call does not restore
            // it.
            markAppWasOpenedForFirstTime();

            // The override is consumed when the attempt is made, not when it succeeds.
            setForceManualOverrideRequest(false);
        }
    }

    /**
     * Only a non-null response updates the success timestamp. After a failure, the next try is
     * governed by the attempt interval.
     */
    @Override
    public void onNoomOpenNotifyCompleted(NotifyNoomOpenedResponse response) {
        // If the server call was successful (so network connectivity was found)..
        if (response != null) {

            // Update the local timestamp to mark the server notification as having been successful.
            settingsHelper.setLong(KEY_SERVER_NOTIFY_LAST_SUCCESS_TIMESTAMP_APP_OPEN, System.currentTimeMillis());

            // Store any pushed experiment data to the phone (this will overwrite any pre-configured experiments).
            if (response.experimentData != null) {
                ExperimentDataHelper experimentDataHelper = new ExperimentDataHelper(context);
                // Server-sent experiment data replaces the chosen names stored locally on first
                // open.
                experimentDataHelper.setExperimentData(response.experimentData);
            }
        }
    }

    /**
     * Sets the first-open flag to false. getIsFirstApplicationOpen then returns false until
     * resetNotifiedFirstApplicationOpen is called.
     */
    public void markAppWasOpenedForFirstTime() {
        settingsHelper.setBoolean(KEY_SERVER_NOTIFY_APP_OPEN_FIRST_TIME, false);
    }

    private boolean shouldNotifyServerOfApplicationOpen() {
        return shouldNotifyServerOncePerCalendarDay(KEY_SERVER_NOTIFY_LAST_ATTEMPT_TIMESTAMP_APP_OPEN, KEY_SERVER_NOTIFY_LAST_SUCCESS_TIMESTAMP_APP_OPEN, NOTIFY_ATTEMPT_INTERVAL);
    }

    private boolean shouldNotifyServerOncePerCalendarDay(String lastAttemptPreferenceKey,
                                                         String lastSuccessPreferenceKey,
                                                         long intervalBetweenAttempts) {
        // A stored 0 means there has never been a success, so the same-day check is skipped.
        long lastCompleteTimestamp = settingsHelper.getLong(lastSuccessPreferenceKey, 0);
        if (lastCompleteTimestamp != 0) {
            Calendar now = Calendar.getInstance();
            Calendar lastSuccessTimeRepresentation = Calendar.getInstance();
            lastSuccessTimeRepresentation.setTimeInMillis(lastCompleteTimestamp);
            if (SqlDateUtils.timestampsAreOnTheSameDay(now, lastSuccessTimeRepresentation)) {
                return false;
            }
        }

        long lastAttemptTimestamp = settingsHelper.getLong(lastAttemptPreferenceKey, 0);
        // With no stored attempt, the difference is the whole epoch time, so a notification is
        // due. An attempt 4 minutes ago gives 240000 < 300000, so it is not due.
        long timeSinceLastAttemptStart = Calendar.getInstance().getTimeInMillis() - lastAttemptTimestamp;
        return timeSinceLastAttemptStart > intervalBetweenAttempts;
    }

    public boolean getIsFirstApplicationOpen() {
        // Defaults to true until the first notification attempt has been made.
        return settingsHelper.getBoolean(KEY_SERVER_NOTIFY_APP_OPEN_FIRST_TIME, true);
    }

    public void resetNotifiedFirstApplicationOpen() {
        settingsHelper.setBoolean(KEY_SERVER_NOTIFY_APP_OPEN_FIRST_TIME, true);
    }

    public void setForceManualOverrideRequest(boolean shouldForce) {
        settingsHelper.setBoolean(KEY_MANUAL_OVERRIDE_REQUESTED, shouldForce);
    }

    public boolean isForceManualOverrideRequested() {
        // Defaults to true, so with no stored value the first call counts as an override until the
        // first attempt clears it.
        return settingsHelper.getBoolean(KEY_MANUAL_OVERRIDE_REQUESTED, true);
    }
}
