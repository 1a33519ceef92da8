package com.solveren.android.events;

import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.TimeUtils;
import com.lorbebex.noomserver.shared.LoggingPriority;

import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Used to send events to the server for logging.
 *
 * Usage:
 * <code>
 * EventTracker.create(eventSender, "MY_ACTION")
 *     .withInfo("info_here")
 *     .withPriority(LoggingPriority.EVERYONE)
 *     .withListener(new OnEventSendCompleteListener() {
 *         {@literal @}Override
 *         public void onComplete(EventSentStatus eventSentStatus) { }
 *     })
 *     .send();
 * </code>
 *
 */
public class EventTracker {

    // Minimum time between two attempts to send a once-daily event
    private static final long ONCE_DAILY_MINIMUM_RETRY_INTERVAL = TimeUtils.ONE_MINUTE_IN_MILLISECS;

    /**
     * The listener stays null unless withListener is called, and every notification checks for
     * null.
     */
    private OnEventSendCompleteListener listener;
    private AbstractEventSender eventSender;
    private Event.Builder eventBuilder;

    private EventTracker(AbstractEventSender eventSender, Event.Builder eventBuilder) {
        this.eventSender = eventSender;
        this.eventBuilder = eventBuilder;
    }

    /**
     * Used to create an event tracker for the given action. The action passed in will be joined by
     * underscores.
     */
    public static EventTracker create(AbstractEventSender eventSender, String... actionComponents) {
        // For example, components "weigh" and "in" give action "weigh_in".
        String action = StringUtils.join("_", actionComponents);
        Event.Builder builder = new Event.Builder(action);
        return new EventTracker(eventSender, builder);
    }

    /**
     * Used to create an event tracker for a given event.
     */
    public static EventTracker create(AbstractEventSender eventSender, Event event) {
        // This works on a copy, so the with... calls never modify the given event.
        return new EventTracker(eventSender, event.copy());
    }

    /**
     * Sets the info string for this event. This is a string convention used by the app for encoding
     * additional information about the event. To add information to the existing info string use
     * a successive calls to withInfoComponent.
     */
    public EventTracker withInfo(String info) {
        eventBuilder.withInfo(info);
        return this;
    }

    /**
     * Adds an information component to the info string for this event. This is a string convention
     * used by the app for encoding additional information about the event. The key/value pair passed
     * in will be appended onto the existing info string.
     */
    public EventTracker withInfoComponent(String key, String value) {
        eventBuilder.withInfoComponent(key, value);
        return this;
    }

    public EventTracker withPriority(LoggingPriority priority) {
        eventBuilder.withPriority(priority);
        return this;
    }

    public EventTracker withListener(OnEventSendCompleteListener listener) {
        this.listener = listener;
        return this;
    }

    public Event getEvent() {
        // A new Event is built on every call, so later with... calls affect only later calls.
        return eventBuilder.build();
    }

    /**
     * Sends an event to use. The actual firing of the event will take place at or before the default
     * maximum delay. This isn't meant for events that should only be sent under specific circumstances,
     * only events that are generated periodically without a top-level user request.
     */
    public void sendDelayed() {
        eventSender.sendDelayed(getEvent());
        // The listener hears only QUEUED_FOR_DELAYED_SEND. The later delivery from the alarm
        // reports to no listener.
        notifyListenerIfProvided(listener, EventSentStatus.QUEUED_FOR_DELAYED_SEND);
    }

    /**
     * Sends an event to use. The actual firing of the event will take place at or before the given
     * maximum delay. This isn't meant for events that should only be sent under specific circumstances,
     * only events that are generated periodically without a top-level user request.
     */
    public void sendDelayed(long maximumDelayInSeconds) {
        eventSender.sendDelayed(getEvent(), maximumDelayInSeconds);
        notifyListenerIfProvided(listener, EventSentStatus.QUEUED_FOR_DELAYED_SEND);
    }

    /**
     * Used to send an event once on each device each day. Failed attempts are retried no sooner
     * than the minimum retry interval.
     */
    public void sendOnlyOnceDaily() {
        final Event event = getEvent();
        final SentEventTracking tracking = eventSender.getSentEventTracking();
        // Sending is refused if this action was already sent successfully today, or was attempted
        // within the last 60,000 ms.
        if (tracking.canSendOnceDailyEvent(event, ONCE_DAILY_MINIMUM_RETRY_INTERVAL)) {
            // The attempt is recorded before sending, so a second call within the minute is
            // refused even while this send is still pending.
            tracking.setLastAttemptTimestamp(event, Calendar.getInstance());
            final OnEventSendCompleteListener existingListener = listener;

            OnEventSendCompleteListener trackingListener = new OnEventSendCompleteListener() {
                @Override
                public void onComplete(EventSentStatus eventSentStatus) {
                    // Only SENT records the day. USER_OFFLINE, PRIORITY_TOO_LOW and ERROR allow
                    // another attempt once the retry interval has passed.
                    if (eventSentStatus == EventSentStatus.SENT) {
                        tracking.setLastSentTimestamp(event, Calendar.getInstance());
                    }
                    // The caller's own listener still receives every outcome, after the tracking
                    // update.
                    notifyListenerIfProvided(existingListener, eventSentStatus);
                }
            };
            send(event, trackingListener);
        }
    }

    /**
     * Used to immediately send this event.
     */
    public void send() {
        send(getEvent(), listener);
    }

    private void send(Event event, final OnEventSendCompleteListener completionListener) {
        // The checks run in order, offline first and then priority. Each failure ends the send
        // without calling the sender.
        if (!eventSender.isOnline()) {
            notifyListenerIfProvided(completionListener, EventSentStatus.USER_OFFLINE);
            return;
        }

        if (!eventSender.shouldLogForUser(event)) {
            notifyListenerIfProvided(completionListener, EventSentStatus.PRIORITY_TOO_LOW);
            return;
        }

        Callback<Response> retrofitCallback = new Callback<Response>() {
            @Override
            public void success(Response s, Response response) {
                // A successful call with a null first argument is still reported as ERROR.
                if (s == null) {
                    notifyListenerIfProvided(completionListener, EventSentStatus.ERROR);
                } else {
                    notifyListenerIfProvided(completionListener, EventSentStatus.SENT);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                notifyListenerIfProvided(completionListener, EventSentStatus.ERROR);
            }
        };
        boolean success = eventSender.sendEvent(event, retrofitCallback);
        // sendEvent returns false before any request is made, so the callback will not run and
        // ERROR is reported here instead.
        if (!success) {
            notifyListenerIfProvided(completionListener, EventSentStatus.ERROR);
        }
    }

    private static void notifyListenerIfProvided(OnEventSendCompleteListener listener, EventSentStatus status) {
        if (listener != null) {
            listener.onComplete(status);
        }
    }

    public interface OnEventSendCompleteListener {
        void onComplete(EventSentStatus eventSentStatus);
    }

    /**
     * The outcome of sending the event.
     */
    public enum EventSentStatus {
        SENT,
        PRIORITY_TOO_LOW,
        USER_OFFLINE,
        ERROR,
        QUEUED_FOR_DELAYED_SEND
    }

}
