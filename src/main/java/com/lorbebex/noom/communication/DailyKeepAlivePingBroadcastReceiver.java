package com.lorbebex.noom.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solveren.android.events.EventTracker;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.shared.security.UnauthenticatedEventActionWhitelist;

/**
 * Sends one keep-alive ping and schedules the next one from the send result.
 */
public class DailyKeepAlivePingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        EventTracker keepAlivePingEventTracker =
                CoachBaseApi.unauthenticatedEventTracker(UnauthenticatedEventActionWhitelist.KEEPALIVE_PING);
        keepAlivePingEventTracker.withListener(new EventTracker.OnEventSendCompleteListener() {
            @Override
            public void onComplete(EventTracker.EventSentStatus status) {
                // The fired ping is cancelled first, so the next one can be scheduled. Only a SENT
                // status schedules normally; any other status reschedules with the flag set to true.
                ScheduledBackgroundTaskManager.cancelNextKeepAlivePing(context);
                if (status == EventTracker.EventSentStatus.SENT) {
                    ScheduledBackgroundTaskManager.scheduleNextKeepAlivePing(context, false);
                } else {
                    ScheduledBackgroundTaskManager.scheduleNextKeepAlivePing(context, true);
                }
            }
        }).send();
    }

}
