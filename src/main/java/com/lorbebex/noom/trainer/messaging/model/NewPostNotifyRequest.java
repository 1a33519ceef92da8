/*
 * Carries the identifiers and names of a new forum post and converts them to and from a flat JSON
 * object with one key per field. toJsonString and createFromJson use the same five key names, so a
 * string made by one can be read back by the other.
 */
package com.lorbebex.noom.trainer.messaging.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPostNotifyRequest {
    public final int forumId;
    public final int threadId;
    public final String threadName;
    public final String username;
    public final String forumName;

    public NewPostNotifyRequest(int forumId, int threadId, String threadName, String username, String forumName) {
        this.forumId = forumId;
        this.threadId = threadId;
        this.threadName = threadName;
        this.username = username;
        this.forumName = forumName;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("forumId", forumId);
            json.put("threadId", threadId);
            json.put("threadName", threadName);
            json.put("username", username);
            json.put("forumName", forumName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static NewPostNotifyRequest createFromJson(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            // Returns null unless all five keys are present. Input that is not valid JSON, or a
            // value that cannot be read as the needed type, throws; that is caught below and also
            // gives null.
            if (json.has("forumId") && json.has("threadId") && json.has("threadName") && json.has("username") && json.has("forumName")) {
                return new NewPostNotifyRequest(
                        json.getInt("forumId"),
                        json.getInt("threadId"),
                        json.getString("threadName"),
                        json.getString("username"),
                        json.getString("forumName"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
