/*
 * A process-wide singleton that samples food logging sessions, records events into the current one
 * and sends finished sessions as tracker events. An intent flagged by setStartFoodLoggingSession
 * makes startSessionIfRequested start a session, but only when the coin flip picks it. Otherwise
 * currentSession stays null and every addEvent call does nothing. A session ends when forced,
 * after five idle minutes, or when its latest event is ITEM_LOGGED, and ending moves it to the
 * send queue. Ending is only checked in startSession and flushSessions, so later events join the
 * same session until then. flushSessions drains and sends the queue; releaseResources
 * force-flushes and drops the singleton.
 */
package com.solveren.android.foodlogging.sessions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solveren.android.exerciselogging.tracking.location.CompactLocation;
import com.solveren.android.exerciselogging.tracking.location.LocationUtils;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.sessions.FoodLoggingEvent.EventType;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.promo.AndroidDeterministicCoinFlipFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FoodLoggingSessionManager{

    /**
     * 5 × 60 × 1000 = 300,000 ms of inactivity before a session counts as timed out.
     */
    private static final long SESSION_EXPIRATION_TIME_IN_MILLIS = 5 * 60 * 1000;
    private static final EventType SESSION_ENDED_EVENT_TYPE = EventType.ITEM_LOGGED;
    /**
     * Passed to isInBucket as 100 / 5 = 20; this is integer division, so a value that does not
     * divide 100 evenly would be truncated.
     */
    private static final int SAMPLING_FREQUENCY_PERCENTAGE = 5;
    private static final String INTENT_EXTRA_START_FOOD_LOGGING_SESSION = "INTENT_EXTRA_START_FOOD_LOGGING_SESSION";

    private static FoodLoggingSessionManager instance;

    private FoodLoggingSession currentSession;
    /**
     * Ended sessions wait here until the next flush.
     */
    private List<FoodLoggingSession> sessionsToSend = Collections.synchronizedList(new ArrayList<FoodLoggingSession>());

    private FoodLoggingSessionManager(){}

    public static synchronized FoodLoggingSessionManager getInstance(){
        if(instance == null){
            instance = new FoodLoggingSessionManager();
        }
        return instance;
    }

    /**
     * The next getInstance call builds a fresh manager with no current session and an empty queue.
     */
    public static synchronized void clearInstance(){
        instance = null;
    }

    public void startSessionIfRequested(Context context, Bundle extras, PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase){
        if(shouldStartFoodLoggingSession(extras)){
            startSession(context, masterFoodsDatabase);
        }
    }

    private void startSession(Context context, PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase){
        //if current session still exists and hasn't been ended normally, end it and queue it for sending.
        if(currentSession != null){
            // A forced end queues the unfinished session, so it is still sent on the next flush.
            maybeEndCurrentSession(true);
        }

        //in case food logging is in the process of starting, start the session to track
        //what's coming up
        if(AndroidDeterministicCoinFlipFactory.getDcf(context).isInBucket(0, 100 / SAMPLING_FREQUENCY_PERCENTAGE)){
            CompactLocation lastKnownLocation = LocationUtils.getLastKnownLocation(context, null);
            // The session clock starts now; every event offset is measured from this time.
            currentSession = new FoodLoggingSession(System.currentTimeMillis(), masterFoodsDatabase.getCurrentFilename(), lastKnownLocation);
        }
    }

    /**
     * Example: latest event at time T, checked at T + 300,001 ms, times out; checked at exactly T
     * + 300,000 ms, it does not. A session with no events has a null latest type, so it never
     * matches ITEM_LOGGED.
     */
    private void maybeEndCurrentSession(boolean forceEnd){

        if(currentSession == null){
            return;
        }

        boolean sessionTimedOut = (System.currentTimeMillis() - currentSession.getLatestEventTime() > SESSION_EXPIRATION_TIME_IN_MILLIS);
        boolean latestEventIsSessionEnding = (currentSession.getLatestEventType() == SESSION_ENDED_EVENT_TYPE);
        if(forceEnd || sessionTimedOut || latestEventIsSessionEnding){
            sessionsToSend.add(currentSession);
            currentSession = null;
        }

    }

    public void addEvent(EventType eventType){
        // addExtraData copies entries with putAll, so the immutable empty map is never written to.
        Map<String, String> emptyMap = Collections.emptyMap();
        addEvent(eventType, emptyMap);
    }

    public void addEvent(EventType eventType, String extraDataKey, String extraDataValue){
        Map<String, String> singletonMap = Collections.singletonMap(extraDataKey, extraDataValue);
        addEvent(eventType, singletonMap);
    }

    public void addEvent(EventType eventType, Map<String, String> extraData){
        if(currentSession == null){
            //if session isn't being tracked, don't do anything
            return;
        }

        // Elapsed milliseconds since the session started, narrowed to int to match the event's
        // offset field.
        int timeElapsedSinceSessionStarted = (int)(System.currentTimeMillis() - currentSession.getStartTime());
        FoodLoggingEvent foodLoggingEvent = new FoodLoggingEvent(eventType, timeElapsedSinceSessionStarted)
                .addExtraData(extraData);
        currentSession.addEvent(foodLoggingEvent);
    }

        /**
         * Flushes before clearing the singleton, so queued and in-progress sessions are sent by
         * this instance.
         */
        public void releaseResources(Context context){
        flushSessions(context, true);
        clearInstance();
    }

    public void flushSessions(final Context context, boolean forceSessionEnd){
        FoodLoggingSession[] sessionsToSend;
        // The queue is copied and cleared under the lock, then sent outside it. Sessions queued
        // during sending therefore wait for the next flush.
        synchronized(this){
            maybeEndCurrentSession(forceSessionEnd);
            sessionsToSend = this.sessionsToSend.toArray(new FoodLoggingSession[this.sessionsToSend.size()]);
            this.sessionsToSend.clear();
        }
        // Each session becomes one FOOD_LOGGING_SESSION tracker event, with its JSON string as the
        // info.
        for(FoodLoggingSession session : sessionsToSend){
            String sessionJsonString = session.asJsonString();
            CoachBaseApi.eventTracker("FOOD_LOGGING_SESSION")
                    .withInfo(sessionJsonString)
                    .send();
        }
    }

    public void setStartFoodLoggingSession(Intent intent){
        // Read back by shouldStartFoodLoggingSession from the receiving component's extras.
        intent.putExtra(INTENT_EXTRA_START_FOOD_LOGGING_SESSION, true);
    }

    public boolean shouldStartFoodLoggingSession(Bundle extras){
        // Missing extras or a missing flag both mean no session is started.
        return extras != null && extras.getBoolean(INTENT_EXTRA_START_FOOD_LOGGING_SESSION, false);
    }
}
