/*
 * Records one step in a food logging session: its type, its offset in milliseconds from the
 * session start, and optional string extras. It offers chainable adders and conversion to a JSON
 * object for the session payload.
 */
package com.solveren.android.foodlogging.sessions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodLoggingEvent{

    public enum EventType{
        SEARCH_START,
        SEARCH,
        CLICK,
        ITEM_LOGGED,
        TAB_SWITCHED,

    }

    private EventType type;
    /**
     * An int offset covers roughly 24.8 days of milliseconds before it would overflow.
     */
    private int timeFromStartOfSessionInMillis;
    /**
     * Adding an existing key overwrites the earlier value.
     */
    private Map<String, String> extraData;

    public FoodLoggingEvent(EventType type, int timeFromStartOfSessionInMillis){
        this.type = type;
        this.timeFromStartOfSessionInMillis = timeFromStartOfSessionInMillis;
        this.extraData = new HashMap<String, String>();
    }

    public FoodLoggingEvent addExtraData(String name, String data){
        extraData.put(name, data);
        return this;
    }

    public FoodLoggingEvent addExtraData(Map<String, String> otherExtraData){
        extraData.putAll(otherExtraData);
        return this;
    }

    public EventType getType() {
        return type;
    }

    public int getTimeFromStartOfSessionInMillis() {
        return timeFromStartOfSessionInMillis;
    }

    /**
     * Produces, for example, {"type":"SEARCH","offset":1500,"extras":{"q":"egg"}}; the extras key
     * is omitted when there are none.
     */
    public JSONObject asJsonObject() throws JSONException{
        JSONObject eventJsonObject = new JSONObject();
        eventJsonObject.put("type", type.name());
        eventJsonObject.put("offset", timeFromStartOfSessionInMillis);
        if(!extraData.isEmpty()){
            eventJsonObject.put("extras", new JSONObject(extraData));
        }
        return eventJsonObject;
    }
}
