/*
 * Event sender that delivers each event through the authenticated logging API. The base class
 * gathers the access code, package name and app version, and this class forwards them with the
 * event's action and info.
 */
package com.solveren.android.events;

import android.content.Context;

import com.solveren.android.events.api.AuthenticatedLoggingApi;

import retrofit.Callback;
import retrofit.client.Response;

public class AuthenticatedEventSender extends AbstractEventSender {

    private AuthenticatedLoggingApi authenticatedLoggingApi;

    public AuthenticatedEventSender(
            Context context,
            AccessCodeGetter accessCodeGetter,
            AuthenticatedLoggingApi authenticatedLoggingApi) {
        super(context, accessCodeGetter);
        this.authenticatedLoggingApi = authenticatedLoggingApi;
    }

    @Override
    protected void sendEventInternal(
            String accessCode,
            String appName,
            String appVersion,
            String eventAction,
            String eventInfo,
            Callback<Response> callback) {
        // The callback is passed on unchanged, so the API call reports success or failure to it
        // directly.
        authenticatedLoggingApi.logEvent(accessCode, appName, appVersion, eventAction, eventInfo, callback);
    }

}
