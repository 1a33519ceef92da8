package com.solveren.android.events;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solveren.common.utils.JsonUtils;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.TimeUtils;

import java.util.Calendar;
import java.util.Random;

/**
 * This class manages the scheduling and sending of delayed event trackers. The timing of the event
 * is only guaranteed to fired at or before the given maximum delay specified at time of
 * scheduling. This can be used for non-critical events that can be scheduled at any time up to the
 * upper delay maximum.
 */
public class DelayedEventTrackerManager extends BroadcastReceiver {

    private static final String EXTRA_SERIALIZED_EVENT = "EXTRA_SERIALIZED_EVENT";
    private static final int MINIMUM_DELAY_IN_SECONDS = 30;
    private static final long DEFAULT_MAXIMUM_DELAY_IN_SECONDS = 5 * 60; // 5 minutes
    private static final String INTENT_ACTION = "com.solveren.android.events.DelayedEventTrackerManager.FIRE_EVENT";
    private static final String EVENT_INFO_TEMPLATE = "%s&%s";
    private static final String CLIENT_TIMESTAMP_TEMPLATE = "clientGmt=%s";

    private static AbstractEventSender eventSender;

    /**
     * This must be called before sending or receiving any events.
     */
    public static void initialize(AbstractEventSender eventSender) {
        // The sender is kept in a static field, so it lasts only as long as the process.
        // Scheduling and onReceive both throw IllegalStateException in any process where this has
        // not run.
        DelayedEventTrackerManager.eventSender = eventSender;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ensureInitialized();
        if (INTENT_ACTION.equals(intent.getAction())) {
            String serializedEvent = intent.getStringExtra(EXTRA_SERIALIZED_EVENT);
            // The stored event already carries its clientGmt component. It is sent as is,
            // immediately and without a listener.
            Event event = JsonUtils.fromJson(serializedEvent, Event.class);
            EventTracker.create(eventSender, event).send();
        }
    }

    /**
     * Used to send an event to use at some point in the future. The actual firing of the event will
     * take place at or before the default maximum delay. This isn't meant for events that should
     * only be sent under specific circumstances, only events that are generated periodically
     * without a top-level user request.
     */
    public static void sendEventToServerWithDelay(Context context, Event event) {
        sendEventToServerWithDelay(context, event, DEFAULT_MAXIMUM_DELAY_IN_SECONDS);
    }

    /**
     * Used to send an event to use at some point in the future. The actual firing of the event will
     * take place at or before the given maximum delay. This isn't meant for events that should
     * only be sent under specific circumstances, only events that are generated periodically
     * without a top-level user request.
     */
    public static void sendEventToServerWithDelay(Context context, Event event, long maximumDelayInSeconds) {
        ensureInitialized();

        // The timestamp is taken now, at scheduling, not when the alarm fires, so the server can
        // measure the whole delay.
        event = modifyEventInfoToAddTriggerTimestamp(event);
        Calendar alarmTime = getAlarmTime(maximumDelayInSeconds);
        Intent alarmIntent = new Intent(INTENT_ACTION);
        String serializedEvent = JsonUtils.toJson(event);
        alarmIntent.putExtra(EXTRA_SERIALIZED_EVENT, serializedEvent);
        // A random request code gives each event its own PendingIntent. With a fixed code,
        // FLAG_UPDATE_CURRENT would overwrite the extras of an earlier pending event, since extras
        // do not distinguish PendingIntents.
        int nonce = new Random().nextInt();
        PendingIntent broadcast = PendingIntent.getBroadcast(context, nonce, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), broadcast);
    }

    /**
     * Adds a timestamp for when the event was created on the device to the event's info string,
     * so the server can determine the time gap between event creation and when the event reached
     * the server.
     */
    private static Event modifyEventInfoToAddTriggerTimestamp(Event event) {
        Calendar nowInGmt = SqlDateUtils.getNowInUTC();
        String clientTimestampString = String.format(CLIENT_TIMESTAMP_TEMPLATE, SqlDateUtils.getSQLDateTimeString(nowInGmt));
        String infoString = event.info;
        if (StringUtils.isEmpty(infoString)) {
            infoString = clientTimestampString;
        } else {
            // For example, info "a=1" becomes "a=1&clientGmt=<time>", while empty info becomes
            // just "clientGmt=<time>".
            infoString = String.format(EVENT_INFO_TEMPLATE, infoString, clientTimestampString);
        }
        return event.copy().withInfo(infoString).build();
    }

    private static Calendar getAlarmTime(long maximumDelayInSeconds) {
        Calendar alarmTime = Calendar.getInstance();
        // We subtract the minimum delay time before setting the random offset so that the max time
        // remains maximum delay time instead of maximum delay time plus minimum delay time.
        TimeUtils.addRandomOffsetInSeconds(alarmTime, ((int) maximumDelayInSeconds) - MINIMUM_DELAY_IN_SECONDS, true);
        // With the default 300 seconds, the range passed above is 300 - 30 = 270. These fixed 30
        // seconds bring the upper end back to 300.
        alarmTime.add(Calendar.SECOND, MINIMUM_DELAY_IN_SECONDS);
        return alarmTime;
    }

    private static void ensureInitialized() {
        if (eventSender == null) {
            throw new IllegalStateException("Delayed event tracker manager must be initialized first");
        }
    }

}
