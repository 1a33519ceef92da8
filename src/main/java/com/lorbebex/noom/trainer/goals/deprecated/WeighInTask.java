/*
 * Weigh-in task worth at most 20 points that can carry attribution to an outside data source and
 * the UUID of its weigh-in. Attribution is held as a TaskAttributionData, where the EMPTY sentinel
 * means none, and the source getters delegate to it. toJsonObject and fromJsonObject extend the
 * base task JSON with the attribution object and a weighInUuid key. createFromLegacyJson builds a
 * blank task from old JSON that has a WeighInGoal key.
 */
package com.lorbebex.noom.trainer.goals.deprecated;

import com.lorbebex.noom.trainer.goals.Task;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class WeighInTask extends Task {

    private TaskAttributionData attributionData = TaskAttributionData.EMPTY;
    private UUID weighInUuid;

    /**
     * Reference comparison with the sentinel: any attribution set through setAttributionData or
     * read from JSON counts as external.
     */
    public boolean isExternalDataSource() {
        return attributionData != TaskAttributionData.EMPTY;
    }

    public void clearAttributionData() {
        attributionData = TaskAttributionData.EMPTY;
    }

    public void setAttributionData(TaskAttributionData attributionData) {
        this.attributionData = attributionData;
    }

    public String getPackageName() {
        return attributionData.getPackageName();
    }

    public String getSourceName() {
        return attributionData.getSourceName();
    }

    public String getExternalPlatformName() {
        return attributionData.getPlatform();
    }

    public String getSourceUuid() {
        return attributionData.getUuid();
    }

    public Long getWeighInTime(){
        return attributionData.getWeighInTime();
    }

    public UUID getWeighInUuid() {
        return weighInUuid;
    }

    public void setWeighInUuid(UUID weighInUuid) {
        this.weighInUuid = weighInUuid;
    }

    public TaskAttributionData getAttributionData() {
        return attributionData;
    }

    @Override
    public TaskType getType() {
        return TaskType.WEIGH_IN;
    }

    @Override
    public int getMaxNoomPoints() {
        return 20;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = super.toJsonObject();
        attributionData.putJson(json);
        json.putOpt("weighInUuid", weighInUuid);
        return json;
    }

    @Override
    public void fromJsonObject(JSONObject json) throws JSONException {
        super.fromJsonObject(json);
        // Replaced on every read, falling back to EMPTY. weighInUuid below instead keeps its
        // earlier value when the key is absent.
        attributionData = TaskAttributionData.fromJsonObject(json);
        if (json.has("weighInUuid")) {
            weighInUuid = UUID.fromString(json.getString("weighInUuid"));
        }
    }

    /**
     * Returns null for legacy JSON without a WeighInGoal key; otherwise returns a new task with
     * default fields, copying nothing from the JSON.
     */
    public static WeighInTask createFromLegacyJson(JSONObject json) {
        return json.has("WeighInGoal") ? new WeighInTask() : null;
    }

}
