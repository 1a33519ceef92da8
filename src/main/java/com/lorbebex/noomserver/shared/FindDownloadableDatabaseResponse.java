/*
 * Reports the outcome of a database lookup as a status and a download URL, with the same JSON
 * round trip as the request type.
 */
package com.lorbebex.noomserver.shared;

import org.json.JSONException;
import org.json.JSONObject;

public class FindDownloadableDatabaseResponse {

    public enum DatabaseStatus {
        NOT_FOUND,
        ALREADY_LATEST,
        FOUND_NEWER
    }

    private DatabaseStatus result;
    private String downloadUrl;

    public FindDownloadableDatabaseResponse(DatabaseStatus result, String downloadUrl) {
        this.result = result;
        this.downloadUrl = downloadUrl;
    }

    public DatabaseStatus getResult() {
        return result;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public static FindDownloadableDatabaseResponse fromJson(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            return fromJsonObject(jsonObject);
        } catch (JSONException e) {
            throw new RuntimeException("Failed to parse JSON: " + jsonString, e);
        }
    }

    /**
     * An unknown status name makes valueOf throw IllegalArgumentException, which fromJson does not
     * catch. optString without a default returns an empty string, so a missing URL comes back as
     * empty, not null.
     */
    public static FindDownloadableDatabaseResponse fromJsonObject(JSONObject jsonObject) throws JSONException {
        DatabaseStatus result = DatabaseStatus.valueOf(jsonObject.getString("result"));
        String downloadUrl = jsonObject.optString("downloadUrl");
        return new FindDownloadableDatabaseResponse(result, downloadUrl);
    }

    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            toJsonObject(jsonObject);

            return jsonObject.toString();
        } catch (JSONException e) {
            throw new RuntimeException("Failed to package instance into JSON", e);
        }
    }

    /**
     * The status is written by its enum constant name so valueOf can read it back. A null URL is
     * omitted.
     */
    public void toJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("result", result.name());
        jsonObject.putOpt("downloadUrl", downloadUrl);
    }


}
