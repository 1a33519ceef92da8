/*
 * Represents a task that points at web content through a URI, with a title, a completion message
 * and a content type. Its content ID is either stored or pulled from the URI's query, and its
 * points depend on whether the content is a challenge.
 */
package com.lorbebex.noom.trainer.goals;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WebTask extends Task {

    private String contentId;
    private String taskUri;
    private String title;
    private WebTaskContentType contentType;
    private String taskCompletedMessage;

    /**
     * Package-private no-argument form for the JSON converter; fields stay null until
     * fromJsonObject runs.
     */
    WebTask() {
    }

    public WebTask(String contentId, String taskUri, WebTaskContentType contentType, String title,
            String taskCompletedMessage) {
        this.contentId = contentId;
        this.taskUri = taskUri;
        this.contentType = contentType;
        this.title = title;
        this.taskCompletedMessage = taskCompletedMessage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTaskUri() {
        return taskUri;
    }

    @Override
    public TaskType getType() {
        return TaskType.WEB;
    }

    public WebTaskContentType getContentType() {
        return contentType;
    }

    @Override
    public String getContentId() {
        // A stored ID wins; otherwise the URI is searched on every call.
        return contentId == null ? extractContentId(taskUri) : contentId;
    }

    public String getTaskCompletedMessage() {
        return taskCompletedMessage;
    }

    @Override
    public int getMaxNoomPoints() {
        // CHALLENGE content is worth 15 points, and every other type 10.
        return contentType.equals(WebTaskContentType.CHALLENGE) ? 15 : 10;
    }

    public static String extractContentId(String taskUri) {
        // Takes the first contentId or articleId parameter after ? or & and stops at any character
        // other than a letter, digit, underscore or dot; for "page?foo=1&articleId=abc.12#top" it
        // returns abc.12, and with neither parameter it returns null.
        Pattern pattern = Pattern.compile("[?&](contentId|articleId)=([\\w.]+)");
        Matcher m = pattern.matcher(taskUri);
        return m.find() ? m.group(2) : null;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject result = super.toJsonObject();

        result.put("goalUri", taskUri);
        result.put("title", title);
        result.put("goalCompletedMessage", taskCompletedMessage);
        result.put("contentType", contentType.name());
        // putOpt leaves the key out when no ID was stored, so an ID taken from the URI is found
        // again on reading.
        result.putOpt("contentId", contentId);

        return result;
    }

    @Override
    public void fromJsonObject(JSONObject inObject) throws JSONException {
        super.fromJsonObject(inObject);
        taskUri = inObject.getString("goalUri");
        title = inObject.getString("title");
        taskCompletedMessage = inObject.getString("goalCompletedMessage");
        contentId = inObject.optString("contentId", extractContentId(taskUri));
        contentType = WebTaskContentType.ARTICLE;

        String contentTypeString = inObject.getString("contentType");
        if (contentTypeString != null) {
            contentType = WebTaskContentType.valueOf(contentTypeString);
        }

        if (inObject.has("resultValues")) {
            // Runs after the base read, so it adds to the content map that the base may have just
            // rebuilt.
            addContentData("resultValues", inObject.getString("resultValues"));
        }
    }
}
