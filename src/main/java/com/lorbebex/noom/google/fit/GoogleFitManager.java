/*
 * Wraps a process-wide Google API client for Google Fit, requesting the Fitness API with the body
 * read-write scope and gating connection on a stored permission flag. Setup-prompt state is
 * delegated to GoogleFitConnectSettings, and each successful connection starts a weight sync
 * through GoogleFitWeightSyncerService. isConnected, tryConnect and syncWithFit all check the flag
 * first, so setConnectToFit(false) makes the manager report disconnected even while the underlying
 * client is connected.
 */
package com.lorbebex.noom.google.fit;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.solveren.common.android.google.GoogleApiClientConnector;
import com.solveren.common.utils.DateUtils;

import java.util.Calendar;

public class GoogleFitManager extends GoogleApiClientConnector {

    private static GoogleFitManager instance;

    protected final GoogleFitConnectSettings fitConnectSettings;

    protected GoogleFitManager(Context applicationContext) {
        super(applicationContext);
        this.fitConnectSettings = new GoogleFitConnectSettings(applicationContext);
    }

    /**
     * A synchronized, lazily built singleton that holds the application context, so the instance
     * never keeps the caller's own Context.
     */
    public static synchronized GoogleFitManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleFitManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    protected void setApis(GoogleApiClient.Builder builder) {
        builder.addApi(Fitness.API);
    }

    @Override
    protected void setScopes(GoogleApiClient.Builder builder) {
        builder.addScope(Fitness.SCOPE_BODY_READ_WRITE);
    }

    public boolean hasPermissionForFit() {
        return fitConnectSettings.getPermissionForFit();
    }

    @Override
    public boolean isConnected() {
        return hasPermissionForFit() && super.isConnected();
    }

    @Override
    public void tryConnect() {
        if (hasPermissionForFit()) {
            super.tryConnect();
        }
    }

    public void setConnectToFit(boolean hasPermissionForFit) {
        fitConnectSettings.setPermissionForFit(hasPermissionForFit);
    }

    public void maybeMarkUserInteractedWithGoogleFitSetup() {
        fitConnectSettings.maybeMarkUserInteractedWithGoogleFitSetup();
    }

    public boolean hasUserInteractedWithGoogleFitSetup() {
        return fitConnectSettings.hasUserInteractedWithGoogleFitSetup();
    }

    /**
     * Compares the calendar day of the stored interaction with dayToCheck; returns false when
     * nothing is stored.
     */
    public boolean isTodayTheLastUserInteractionWithGoogleFitSetup(Calendar dayToCheck) {
        Long interactionTimeStamp = fitConnectSettings.getLastGoogleFitSetupInteraction();

        if (interactionTimeStamp == null) {
            return false;
        }

        Calendar lastInteraction = DateUtils.getCalendarFromTimeInMillis(interactionTimeStamp);
        return DateUtils.isSameDay(lastInteraction, dayToCheck);
    }

    /**
     * The task shows until the user first interacts, stays visible for the date of that
     * interaction, and is hidden for any other date after that.
     */
    public boolean shouldShowConnectToFitTaskForDate(Calendar date) {
        return !hasUserInteractedWithGoogleFitSetup() ||
                isTodayTheLastUserInteractionWithGoogleFitSetup(date);
    }

    public void syncWithFit() {
        if (isConnected()) {
            GoogleFitWeightSyncerService.syncWithFit(appContext);
        }
    }

    /**
     * Every successful connect starts a sync; syncWithFit checks isConnected again first.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);

        syncWithFit();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (hasPermissionForFit()) {
        }

        // The error code is logged to Crashlytics before the base class handles the failure.
        Crashlytics.log("GoogleFitManager: connection failed; error code: " + connectionResult.getErrorCode());

        super.onConnectionFailed(connectionResult);
    }
}
