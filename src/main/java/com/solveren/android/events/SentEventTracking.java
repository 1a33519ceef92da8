/*
 * Persists, per event action, the time of the last successful send and of the last send attempt in
 * global preferences, and uses them to decide whether a once-daily event may be sent now. Keys are
 * built by putting the action into a template, so events with the same action share timestamps
 * regardless of their info or priority.
 */
package com.solveren.android.events;

import android.content.Context;

import com.solveren.common.utils.SqlDateUtils;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

import java.util.Calendar;

/**
 * This class tracks when events are sent to the server so that if an event can be sent only once
 * daily on the client, the client ensures that it meets this requirement.
 */
public class SentEventTracking {

    private static final String KEY_LAST_SENT_TEMPLATE = "EVENT_LAST_SENT_%s";
    private static final String KEY_LAST_ATTEMPT_TEMPLATE = "EVENT_LAST_ATTEMPT_%s";

    private PreferenceFileHelper preferences;

    public SentEventTracking(Context context) {
        preferences = PreferenceFileHelper.getGlobalPreferenceHelper(context);
    }

    public Calendar getLastSentTimestamp(Event event) {
        String key = keyWithFingerprint(KEY_LAST_SENT_TEMPLATE, event);
        return preferences.getCalendar(key, null);
    }

    public void setLastSentTimestamp(Event event, Calendar lastSent) {
        String key = keyWithFingerprint(KEY_LAST_SENT_TEMPLATE, event);
        preferences.setCalendar(key, lastSent);
    }

    public Calendar getLastAttemptTimestamp(Event event) {
        String key = keyWithFingerprint(KEY_LAST_ATTEMPT_TEMPLATE, event);
        return preferences.getCalendar(key, null);
    }

    public void setLastAttemptTimestamp(Event event, Calendar lastSent) {
        String key = keyWithFingerprint(KEY_LAST_ATTEMPT_TEMPLATE, event);
        preferences.setCalendar(key, lastSent);
    }

    /**
     * Sending is allowed when no success is recorded or the last success was on a different day,
     * and, in addition, no attempt is recorded or the last attempt is more than
     * minimumRetryInterval milliseconds old. For example, with a one-minute interval, an attempt
     * 30 s ago blocks sending and one 90 s ago permits it.
     */
    public boolean canSendOnceDailyEvent(Event event, long minimumRetryInterval) {
        boolean canSend = false;
        Calendar now = Calendar.getInstance();
        Calendar lastSuccess = getLastSentTimestamp(event);
        if (lastSuccess == null || !SqlDateUtils.timestampsAreOnTheSameDay(now, lastSuccess)) {
            Calendar lastAttempt = getLastAttemptTimestamp(event);
            if (lastAttempt == null || (now.getTimeInMillis() - lastAttempt.getTimeInMillis() > minimumRetryInterval)) {
                canSend = true;
            }
        }
        return canSend;
    }

    private String getEventFingerprint(Event event) {
        return event.action;
    }

    private String keyWithFingerprint(String template, Event event) {
        String eventFingerprint = getEventFingerprint(event);
        return String.format(template, eventFingerprint);
    }

}
