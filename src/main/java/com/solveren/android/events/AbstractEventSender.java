package com.solveren.android.events;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.crashlytics.android.Crashlytics;
import com.solveren.android.common.InternetUtils;
import com.solveren.wlc.promo.AccessCodeDeterministicCoinFlipFactory;

import retrofit.Callback;
import retrofit.client.Response;

/**
 * Used to send events to the server for logging.
 */
public abstract class AbstractEventSender {

    private Context context;
    private AccessCodeGetter accessCodeGetter;
    private SentEventTracking sentEventTracking;

    /**
     * Each sender gets its own SentEventTracking over the global preferences.
     */
    public AbstractEventSender(Context context, AccessCodeGetter accessCodeGetter) {
        this.context = context;
        this.accessCodeGetter = accessCodeGetter;
        this.sentEventTracking = new SentEventTracking(context);
    }

    public boolean isOnline() {
        return InternetUtils.isOnline(context);
    }

    /**
     * Used to determine if the given event should be logged for this access code and the provided
     * priority.
     */
    public boolean shouldLogForUser(Event event) {
        // The percentage is derived from the access code, and the event's priority decides whether
        // that percentage may log.
        int percentAllowedForUser = AccessCodeDeterministicCoinFlipFactory.getDcf(accessCodeGetter.getAccessCode()).getPercent();
        return event.priority.canLog(percentAllowedForUser);
    }

    /**
     * Sends an event to use. The actual firing of the event will take place at or before the default
     * maximum delay. This isn't meant for events that should only be sent under specific circumstances,
     * only events that are generated periodically without a top-level user request.
     */
    public void sendDelayed(Event event) {
        DelayedEventTrackerManager.sendEventToServerWithDelay(context, event);
    }

    /**
     * Sends an event to use. The actual firing of the event will take place at or before the given
     * maximum delay. This isn't meant for events that should only be sent under specific circumstances,
     * only events that are generated periodically without a top-level user request.
     */
    public void sendDelayed(Event event, long maximumDelayInSeconds) {
        DelayedEventTrackerManager.sendEventToServerWithDelay(context, event, maximumDelayInSeconds);
    }

    public boolean sendEvent(Event event, Callback<Response> retrofitCallback) {
        boolean result = false;

        String packageName = context.getPackageName();
        String version = null;
        // If the app's own version cannot be read, the exception goes to Crashlytics and nothing
        // is sent. The caller sees false.
        try {
            PackageInfo appPackage = context.getPackageManager().getPackageInfo(packageName, 0);
            version = appPackage.versionName;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return result;
        }

        sendEventInternal(
                accessCodeGetter.getAccessCode(), // accessCode
                packageName, // appName
                version, // appVersion
                event.action, // eventAction
                event.info, // eventInfo
                retrofitCallback // callback
        );
        // True only means the event was handed to sendEventInternal. The server's answer arrives
        // through the callback.
        return true;
    }

    public SentEventTracking getSentEventTracking() {
        return sentEventTracking;
    }

    /**
     * Implementations must eventually call the callback, because EventTracker reports SENT or
     * ERROR only from it.
     */
    protected abstract void sendEventInternal(
            String accessCode,
            String appName,
            String appVersion,
            String eventAction,
            String eventInfo,
            Callback<Response> callback);

    /**
     * Interface that can be implemented to provide an access code to this class.
     */
    public interface AccessCodeGetter {
        String getAccessCode();
    }

}
