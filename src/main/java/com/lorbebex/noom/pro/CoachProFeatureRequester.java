/*
 * Tracks whether the user holds a Pro or Platinum subscription. It keeps the server's answer in
 * the global preference file and serves every read from those stored values.
 * asynchronouslyRefreshProStatus decides whether a refresh is due and, if so, runs
 * updateProStatusFromServer as a background task. That method posts the access code, parses the
 * reply, and stores the pro, platinum, days-left and paid-program values, partly through
 * setProAndPlatinum. When pro or platinum changes, setProAndPlatinum also refreshes tasks, app
 * configuration and branding. The read methods open a helper on the "GlobalPreference" file by
 * name.
 */
package com.lorbebex.noom.pro;

import android.content.Context;

import com.solveren.android.common.InternetUtils;
import com.solveren.android.common.async.NoomAsyncTask;
import com.solveren.android.exerciselogging.settings.DebugSettings;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.android.branding.BrandingConfiguration;
import com.solveren.common.utils.Flag;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.TimeUtils;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.PreferenceFileHelper;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.noom.BaseApplication;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.payment.model.SubscriptionActiveResponse;
import com.lorbebex.payment.model.SubscriptionRequest;

import java.util.Date;

public class CoachProFeatureRequester implements NoomIntegrationUtils.ProFeatureRequester {


    /**
     * Preference keys. The days-left count and its refresh timestamp are always written or removed
     * as a pair.
     */
    private static final String KEY_PRO_STATUS_LAST_UPDATED = "KEY_PRO_STATUS_LAST_UPDATED";
    private static final String KEY_IS_PRO_SUBSCRIBER = "KEY_IS_PRO_SUBSCRIBER";
    private static final String KEY_IS_PLATINUM_SUBSCRIBER = "KEY_IS_PLATINUM_SUBSCRIBER";
    private static final String KEY_PRO_DAYS_LEFT = "KEY_PRO_DAYS_LEFT";
    private static final String KEY_PRO_DAYS_LEFT_REFRESHED_TIMESTAMP = "KEY_PRO_DAYS_LEFT_REFRESHED_TIMESTAMP";
    private static final String KEY_IS_PAID_PROGRAM_USER = "KEY_IS_PAID_PROGRAM_USER";
    
    /**
     * Built once, when the class loads, from the data-server flag's value at that moment.
     */
    public static Flag<String> PRO_QUERY_URL = Flag.setValue(ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL.value() + "/HighScoreServer/payments/subscriptionActive");
    public static Flag<Boolean> ENABLE_NOOM_PRO_FOR_NON_DEBUG_USERS = Flag.setValue(false);
    
    /**
     * Makes a blocking network call, so it only runs inside the background task started by
     * asynchronouslyRefreshProStatus. An offline device, an empty reply, a parse failure or a null
     * parse all return without changing stored state or calling the listener.
     */
    private void updateProStatusFromServer(Context context, OnProStatusSetListener onProStatusSetListener) {
        if (!InternetUtils.isOnline(context)) {
            return;
        }

        String accessCode = new AccessCodeSettings(context).getAccessCode();
        SubscriptionRequest request = new SubscriptionRequest(accessCode);
        String jsonRequest = request.toJson();
        String jsonResponse = CoachBaseApi.secure().postJsonRequest(PRO_QUERY_URL.value(), jsonRequest);
        
        if (StringUtils.isEmpty(jsonResponse)) {
            return;
        }
        
        SubscriptionActiveResponse response;
        try {
            response = SubscriptionActiveResponse.fromJson(jsonResponse);
            if (response == null) {
                return;
            }
        } catch (Throwable e) {
            return;
        }
        
        setProAndPlatinum(context, response.isActive, response.isPlatinum);
        PreferenceFileHelper globalPreferenceHelper = PreferenceFileHelper.getGlobalPreferenceHelper(context);
        // A missing daysLeft clears both keys, so getNumberOfDaysOfProLeft returns null instead of
        // a stale count.
        if (response.daysLeft != null) {
            globalPreferenceHelper.setInt(KEY_PRO_DAYS_LEFT, response.daysLeft);
            globalPreferenceHelper.setLong(KEY_PRO_DAYS_LEFT_REFRESHED_TIMESTAMP, new Date().getTime());
        } else {
            globalPreferenceHelper.removeKey(KEY_PRO_DAYS_LEFT);
            globalPreferenceHelper.removeKey(KEY_PRO_DAYS_LEFT_REFRESHED_TIMESTAMP);
        }
        globalPreferenceHelper.setBoolean(KEY_IS_PAID_PROGRAM_USER, response.isPaidProgramUser);

        // Reached only after a reply was parsed and stored.
        if (onProStatusSetListener != null) {
            onProStatusSetListener.onProStatusSet(response.isActive);
        }
    }
    
    @Override
    public void setProAndPlatinum(Context context, boolean isPro, boolean isPlatinum) {
        // Compared with the values reported before anything is overwritten, so the refresh work
        // below runs only on a real change. The timestamp is still written on every call.
        boolean proStatusChanged = !(isPro == NoomIntegrationUtils.isNoomProUser(context)
                && isPlatinum == NoomIntegrationUtils.isNoomPlatinumUser(context));

        PreferenceFileHelper preferenceHelper = PreferenceFileHelper.getGlobalPreferenceHelper(context);
        preferenceHelper.setLong(KEY_PRO_STATUS_LAST_UPDATED, System.currentTimeMillis());
        preferenceHelper.setBoolean(KEY_IS_PRO_SUBSCRIBER, isPro);
        preferenceHelper.setBoolean(KEY_IS_PLATINUM_SUBSCRIBER, isPlatinum);
        
        if (proStatusChanged) {
            NoomTrainerSettings trainerSettings = new NoomTrainerSettings(context);
            trainerSettings.setTasksUiNeedsRefresh(true);
            // justTurnedPro is only set on becoming pro. Losing pro leaves the earlier value
            // untouched.
            if (isPro) {
                trainerSettings.setJustTurnedPro(isPro);
            }
            
            // The cast requires the application object to be a BaseApplication; any other type
            // throws ClassCastException.
            BaseApplication noomApplication = (BaseApplication) context.getApplicationContext();
            noomApplication.refreshAppConfiguration();

            BrandingConfiguration.update(context);
        }
    }

    @Override
    public boolean isPro(Context context) {
        // Both the debug override and the global flag take priority over the stored server value,
        // and either one makes isPro true even when the subscriber key is false.
        if (LocalConfigurationFlags.DEBUG_USER && new DebugSettings(context).isNoomProEnabled()) {
            return true;
        } else if (ENABLE_NOOM_PRO_FOR_NON_DEBUG_USERS.value())  {
            return true;
        }
        return new PreferenceFileHelper(context, "GlobalPreference").getBoolean(KEY_IS_PRO_SUBSCRIBER, false);
    }

    @Override
    public boolean isPlatinum(Context context) {
        return new PreferenceFileHelper(context, "GlobalPreference").getBoolean(KEY_IS_PLATINUM_SUBSCRIBER, false);
    }
    
    @Override
    public boolean isPaidProgramUser(Context context) {
        return new PreferenceFileHelper(context, "GlobalPreference").getBoolean(KEY_IS_PAID_PROGRAM_USER, false);
    }

    @Override
    public Integer getNumberOfDaysOfProLeft(Context context) {
        PreferenceFileHelper globalPreferenceHelper = new PreferenceFileHelper(context, "GlobalPreference");
        // If either key of the pair is missing, the count is treated as unknown.
        if (!globalPreferenceHelper.hasKey(KEY_PRO_DAYS_LEFT) || !globalPreferenceHelper.hasKey(KEY_PRO_DAYS_LEFT_REFRESHED_TIMESTAMP)) {
            return null;
        }
        
        long lastRefreshTimestamp = globalPreferenceHelper.getLong(KEY_PRO_DAYS_LEFT_REFRESHED_TIMESTAMP, 0);
        long currentTimestamp = new Date().getTime();
        // A TimeUtils day difference of 0 or 1 still returns the stored count, and a difference of
        // 2 or more returns null.
        if (TimeUtils.getDateDifferenceInDays(currentTimestamp, lastRefreshTimestamp) > 1) {
            return null;
        }
        
        // The default of 0 cannot be reached, because hasKey was checked above.
        return globalPreferenceHelper.getInt(KEY_PRO_DAYS_LEFT, 0);
    }
    
    @Override
    public void asynchronouslyRefreshProStatus(final Context context, boolean forceRefreshNow, boolean refreshIfAlreadyPro, final OnProStatusSetListener onProStatusSetListener) {
        PreferenceFileHelper preferenceHelper = new PreferenceFileHelper(context, "GlobalPreference");

        boolean refreshNow = forceRefreshNow;
        final long proStatusLastUpdated = preferenceHelper.getLong(KEY_PRO_STATUS_LAST_UPDATED, 0);
        final long twentyFourHoursInMillis = 24L * 60 * 60 * 1000;
        // For example, a last update 25 hours ago gives 90,000,000 ms, which is more than
        // 86,400,000 ms, so a refresh is due. A stored value of 0, meaning never updated, always
        // counts as due.
        if (!refreshNow && System.currentTimeMillis() - proStatusLastUpdated > twentyFourHoursInMillis) {
            refreshNow = true;
        }

        // Checked last, so it overrides even forceRefreshNow: an already-pro user is not refreshed
        // unless refreshIfAlreadyPro is true.
        if (!refreshIfAlreadyPro && isPro(context)) {
            refreshNow = false;
        }

        if (refreshNow) {
            NoomAsyncTask.simpleExecuteInParallel(context, new Runnable() {
                @Override
                public void run() {
                    updateProStatusFromServer(context, onProStatusSetListener);
                }
            });
            // The time is stamped when the task is queued, not when it succeeds. An offline or
            // failed attempt therefore still holds off automatic refreshes for 24 hours unless one
            // is forced.
            preferenceHelper.setLong(KEY_PRO_STATUS_LAST_UPDATED, System.currentTimeMillis());
        }
    }

}
