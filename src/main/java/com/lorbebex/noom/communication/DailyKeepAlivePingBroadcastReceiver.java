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
                // Only a SENT status schedules normally. Any other status cancels the pending ping
                // first, then reschedules it with the flag set to true.
                if (status == EventTracker.EventSentStatus.SENT) {
                    ScheduledBackgroundTaskManager.cancelNextKeepAlivePing(context);
                    ScheduledBackgroundTaskManager.scheduleNextKeepAlivePing(context, false);
                } else {
                    ScheduledBackgroundTaskManager.cancelNextKeepAlivePing(context);
                    ScheduledBackgroundTaskManager.scheduleNextKeepAlivePing(context, true);
                }
            }
        }).send();
    }

}
