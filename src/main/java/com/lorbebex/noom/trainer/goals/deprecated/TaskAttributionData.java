/*
 * Records where a task's data came from outside the app: source uuid, package, source name,
 * platform and an optional weigh-in time. It reads and writes these as a nested externalMetaData
 * JSON object. EMPTY is a sentinel compared by reference: fromJsonObject returns it when that
 * object is absent and putJson writes nothing for it, so a task without attribution stays without
 * it after a round trip.
 */
package com.lorbebex.noom.trainer.goals.deprecated;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class TaskAttributionData {

    protected static final String KEY_PACKAGE_NAME = "packageName";
    protected static final String KEY_SOURCE_NAME = "name";
    protected static final String KEY_PLATFORM = "platform";
    protected static final String KEY_UUID = "uuid";
    protected static final String KEY_WEIGH_IN_TIME = "fitWeighInTime";
    protected static final String KEY_EXTERNAL_METADATA = "externalMetaData";
    /**
     * Only this exact instance means no attribution; a new instance built from the same values is
     * still written out by putJson.
     */
    public static final TaskAttributionData EMPTY = new TaskAttributionData("", "", "", "", null);

    private final String uuid;
    private final String packageName;
    private final String sourceName;
    private final String platform;
    private final Long weighInTime;

    public TaskAttributionData(String uuid, String packageName, String sourceName, String platform, Long weighInTime) {
        this.uuid = uuid;
        this.packageName = packageName;
        this.sourceName = sourceName;
        this.platform = platform;
        this.weighInTime = weighInTime;
    }

    /**
     * packageName and platform are required and throw JSONException when missing. uuid and source
     * name fall back to defaults, and weighInTime stays null when its key is absent.
     */
    public static TaskAttributionData fromJsonObject(JSONObject json) throws JSONException {
        if (json.has(KEY_EXTERNAL_METADATA)) {
            JSONObject jExternalMetadata = json.getJSONObject(KEY_EXTERNAL_METADATA);
            String uuid = jExternalMetadata.optString(KEY_UUID, "");
            String packageName = jExternalMetadata.getString(KEY_PACKAGE_NAME);
            String sourceName = jExternalMetadata.optString(KEY_SOURCE_NAME, "Google Fit");
            Long weighInTime = null;

            if(jExternalMetadata.has(KEY_WEIGH_IN_TIME)) {
                weighInTime = jExternalMetadata.getLong(KEY_WEIGH_IN_TIME);
            }

            String platform = jExternalMetadata.getString(KEY_PLATFORM);
            return new TaskAttributionData(uuid, packageName, sourceName, platform, weighInTime);
        } else {
            return EMPTY;
        }
    }

    public void putJson(JSONObject json) throws JSONException {
        if (EMPTY != this) {
            JSONObject jExternalMetaData = new JSONObject();
            jExternalMetaData.put(KEY_UUID, uuid);
            jExternalMetaData.put(KEY_PACKAGE_NAME, packageName);
            jExternalMetaData.put(KEY_SOURCE_NAME, sourceName);
            // putOpt skips a null weighInTime, so the key is written only when a time exists,
            // which matches the has check when reading.
            jExternalMetaData.putOpt(KEY_WEIGH_IN_TIME, weighInTime);
            jExternalMetaData.put(KEY_PLATFORM, platform);
            json.put(KEY_EXTERNAL_METADATA, jExternalMetaData);
        }
    }

    public String getUuid() {
        return uuid;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getPlatform() {
        return platform;
    }

    public Long getWeighInTime(){
        return weighInTime;
    }
}
