/*
 * Accumulates the events of one food logging session and serialises them, with session metadata,
 * to a JSON string. addEvent appends an event and records the latest event's absolute time and
 * type. The session manager reads these to decide whether the session has expired or reached an
 * ending event. asJsonString writes the start time and database filename, an optional
 * lastKnownLocation object, and an events array when any exist.
 */
package com.solveren.android.foodlogging.sessions;

import com.solveren.android.exerciselogging.tracking.location.CompactLocation;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.SqlDateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodLoggingSession{

    private long startTime;
    /**
     * Starts equal to startTime, so a session with no events is judged idle from the moment it
     * started.
     */
    private long latestEventTime;
    /**
     * Stays null until the first event is added.
     */
    private FoodLoggingEvent.EventType latestEventType;
    private List<FoodLoggingEvent> events;
    private String databaseFilename;
    private CompactLocation lastKnownLocation;

    public FoodLoggingSession(long startTime, String databaseFilename, CompactLocation lastKnownLocation){
        this.startTime = startTime;
        this.latestEventTime = startTime;
        this.events = new ArrayList<FoodLoggingEvent>();
        this.databaseFilename = databaseFilename;
        this.lastKnownLocation = lastKnownLocation;
    }

    public FoodLoggingSession addEvent(FoodLoggingEvent event){
        events.add(event);
        // Absolute time comes from start plus the event's offset; for example, start 1,000,000 and
        // offset 2,500 give 1,002,500. It reflects the most recently added event, not the largest
        // offset.
        latestEventTime = startTime + event.getTimeFromStartOfSessionInMillis();
        latestEventType = event.getType();
        return this;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getLatestEventTime() {
        return latestEventTime;
    }

    public FoodLoggingEvent.EventType getLatestEventType(){
        return latestEventType;
    }

    public String asJsonString(){
        try{
            JSONObject sessionJsonObject = new JSONObject();
            sessionJsonObject.put("start", startTime);
            sessionJsonObject.put("database", databaseFilename);
            if(lastKnownLocation != null){
                JSONObject lastLocationJsonObject = new JSONObject();
                lastLocationJsonObject.put("latitude", lastKnownLocation.getLatitude());
                lastLocationJsonObject.put("longitude", lastKnownLocation.getLongitude());
                lastLocationJsonObject.put("accuracy", lastKnownLocation.getAccuracy());
                lastLocationJsonObject.put("altitude", lastKnownLocation.getAltitude());
                // The location's millisecond timestamp is written as an SQL date-time string
                // rather than as a raw number.
                lastLocationJsonObject.put("time", SqlDateUtils.getSQLDateTimeString(DateUtils.getCalendarFromTimeInMillis(lastKnownLocation.getTime())));
                sessionJsonObject.put("lastKnownLocation", lastLocationJsonObject);
            }
            // The events key is omitted entirely for a session with no events.
            if(!events.isEmpty()){
                JSONArray eventsJsonArray = new JSONArray();
                for(FoodLoggingEvent event : events){
                    eventsJsonArray.put(event.asJsonObject());
                }
                sessionJsonObject.put("events", eventsJsonArray);
            }
            return sessionJsonObject.toString();
        }catch (JSONException e){
            // Wraps the checked JSONException so callers need no handler.
            throw new RuntimeException(e);
        }
    }

}
