/*
 * Holds an access code and optional experiment data and converts them to and from JSON.
 */
package com.lorbebex.noomserver.shared;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyNoomOpenedResponse {

    public final String accessCode;
    public ExperimentData experimentData;

    public NotifyNoomOpenedResponse (String accessCode) {
        this.accessCode = accessCode;
    }

    public void setExperimentData(ExperimentData experimentData) {
        this.experimentData = experimentData;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("accessCode", accessCode);
        // isNewUser is always written as false and is not read back by fromJsonString.
        object.put("isNewUser", false);
        if (experimentData != null) {
            object.put("experimentData", experimentData.toJsonObject());
        }
        return object;
    }


    /**
     * accessCode is required and throws JSONException when missing. experimentData is set only
     * when its key is present; otherwise it stays null.
     */
    public static NotifyNoomOpenedResponse fromJsonString(String string) throws JSONException {
        JSONObject object = new JSONObject(string);
        NotifyNoomOpenedResponse response = new NotifyNoomOpenedResponse(object.getString("accessCode"));
        if (object.has("experimentData")) {
            response.setExperimentData(ExperimentData.fromJsonObject(object.getJSONObject("experimentData")));
        }
        return response;
    }

}
