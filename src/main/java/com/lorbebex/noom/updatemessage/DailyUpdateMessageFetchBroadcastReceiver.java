package com.lorbebex.noom.updatemessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorbebex.noom.communication.ScheduledBackgroundTaskManager;

/**
 * @see {@link com.lorbebex.noom.communication.ScheduledBackgroundTaskManager} (this broadcast receiver
 * is triggered each day and schedules the next fetch).
 *
 */
public class DailyUpdateMessageFetchBroadcastReceiver extends BroadcastReceiver {

    /**
     * Runs once a day. Each run books the next one, so one missed run ends the chain.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Reschedule before fetching, so the daily chain continues even if the fetch throws.
        ScheduledBackgroundTaskManager.cancelDailyUpdateMessageFetch(context);
        ScheduledBackgroundTaskManager.scheduleDailyUpdateMessageFetch(context);
        UpdateMessageUtils.maybeFetchMessagesInBackground(context);
    }
}
