/*
 * Supplies the sending step of the base event sender. It passes the access code, package, version,
 * action and info unchanged to the injected UnauthenticatedLoggingApi, together with the Retrofit
 * callback.
 */
package com.solveren.android.events;

import android.content.Context;

import com.solveren.android.events.api.UnauthenticatedLoggingApi;

import retrofit.Callback;
import retrofit.client.Response;

public class UnauthenticatedEventSender extends AbstractEventSender {

    private UnauthenticatedLoggingApi unauthenticatedLoggingApi;
    public UnauthenticatedEventSender(Context context, AccessCodeGetter accessCodeGetter, UnauthenticatedLoggingApi unauthenticatedLoggingApi) {
        super(context, accessCodeGetter);
        this.unauthenticatedLoggingApi = unauthenticatedLoggingApi;
    }

    @Override
    protected void sendEventInternal(final String accessCode, final String packageName,final String version,final String action,final String info,
                                     final Callback<Response> retrofitCallback) {

        // Retrofit runs this call asynchronously, so it returns at once. Success or failure is
        // reported only through retrofitCallback.
        unauthenticatedLoggingApi.logEvent(accessCode,packageName,version,action,info,retrofitCallback);

    }

}
