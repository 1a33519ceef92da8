/*
 * Tests two EventTracker paths built through CoachBaseApi. A delayed send reports
 * QUEUED_FOR_DELAYED_SEND and keeps the serialized event in an alarm's PendingIntent that a
 * manifest-declared receiver handles. A once-daily send that fails is throttled by
 * SentEventTracking's last-attempt and last-sent times. Each test sets an access code and
 * initializes the API before building events, and the listener collects every status in the order
 * reported.
 */
package com.solveren.android.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    /**
     * Action of the alarm intent a delayed send schedules; the test picks its alarm out of all
     * scheduled ones by this action.
     */
    private static final String FIRE_EVENT = "com.solveren.android.events.DelayedEventTrackerManager.FIRE_EVENT";

    private Application app;
    /**
     * Filled by the listener below on the thread that reports completion, read by the tests after
     * idling the main looper.
     */
    private final List<EventTracker.EventSentStatus> statuses = new ArrayList<EventTracker.EventSentStatus>();
    private final EventTracker.OnEventSendCompleteListener listener = new EventTracker.OnEventSendCompleteListener() {
        @Override
        public void onComplete(EventTracker.EventSentStatus eventSentStatus) {
            statuses.add(eventSentStatus);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new AccessCodeSettings(app).setAccessCode("ABCD1234");
        CoachBaseApi.initialize(app);
    }

    @Test
    public void delayedEventIsKeptInAnAlarmForTheReceiver() throws Exception {
        long now = System.currentTimeMillis();
        CoachBaseApi.eventTracker("notification", "shown").withInfoComponent("type", "meal").withListener(listener).sendDelayed();
        assertEquals(EventTracker.EventSentStatus.QUEUED_FOR_DELAYED_SEND, statuses.get(0));

        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Keeps the last matching alarm, so other alarms the app schedules do not disturb the
        // lookup.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (FIRE_EVENT.equals(shadowOf(scheduled.operation).getSavedIntent().getAction())) {
                alarm = scheduled;
            }
        }
        assertNotNull(alarm);
        // The trigger must be at least 30 seconds after the send began and at most 5 minutes after
        // now, a window that tolerates the time the test itself takes.
        assertTrue(alarm.getTriggerAtMs() >= now + 30000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 300000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // The event travels as JSON in EXTRA_SERIALIZED_EVENT; category and action join as
        // notification_shown, and the info components become a query string with clientGmt
        // appended after them.
        Event event = JsonUtils.fromJson(intent.getStringExtra("EXTRA_SERIALIZED_EVENT"), Event.class);
        assertEquals("notification_shown", event.action);
        assertTrue(event.info, event.info.startsWith("type=meal&clientGmt="));

        // The app's manifest hands the alarm to the receiver, which sends the event without crashing.
        assertFalse(app.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty());
        // Sending the PendingIntent and idling the looper delivers it to the receiver; the test
        // passes as long as nothing throws.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onceDailyEventThatFailsIsRetriedButNotTwiceAMinute() throws Exception {
        EventTracker tracker = CoachBaseApi.eventTracker("app_open").withListener(listener);
        tracker.sendOnlyOnceDaily();
        // Waits up to about 5 seconds for the listener to report the send's outcome.
        for (int i = 0; i < 100 && statuses.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Nothing listens on this machine: the send fails and the day is not marked as sent.
        assertEquals(EventTracker.EventSentStatus.ERROR, statuses.get(0));
        SentEventTracking tracking = new SentEventTracking(app);
        Event event = tracker.getEvent();
        assertNull(tracking.getLastSentTimestamp(event));
        // With no successful send on record but a fresh failed attempt, a 60000 ms minimum gap
        // blocks another try.
        assertFalse(tracking.canSendOnceDailyEvent(event, 60000));

        Calendar twoMinutesAgo = Calendar.getInstance();
        twoMinutesAgo.add(Calendar.MINUTE, -2);
        // Backdating the last attempt two minutes, past the 60-second gap, allows a retry.
        tracking.setLastAttemptTimestamp(event, twoMinutesAgo);
        assertTrue(tracking.canSendOnceDailyEvent(event, 60000));

        tracking.setLastSentTimestamp(event, Calendar.getInstance());
        // A send recorded today blocks the event whatever the attempt time; moving that send to
        // yesterday allows it again.
        assertFalse(tracking.canSendOnceDailyEvent(event, 60000));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        tracking.setLastSentTimestamp(event, yesterday);
        assertTrue(tracking.canSendOnceDailyEvent(event, 60000));
    }
}
