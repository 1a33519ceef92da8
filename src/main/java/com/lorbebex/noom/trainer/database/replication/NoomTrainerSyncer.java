/*
 * Sends the stored workout schedule to the server as one JSON request.
 * uploadWorkoutScheduleToServer loads the schedule, converts it to JSON, wraps it as a single
 * UPDATE operation, adds the access code and time zone id, and posts the body through the secure
 * CoachBaseApi client. When the device is offline the method returns without loading or sending
 * anything.
 */
package com.lorbebex.noom.trainer.database.replication;

import android.content.Context;

import com.solveren.android.common.InternetUtils;
import com.solveren.android.common.replication.Replicator;
import com.solveren.android.exerciselogging.scheduler.WorkoutSchedule;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.Flag;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.noom.trainer.schedule.model.JSONConversionUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoomTrainerSyncer
{
    private static final String NOOM_UPLOAD_URL = "/NoomTrainer/downloadFromClient";
    /**
     * Built once at class initialization, so the server flag value read then stays fixed for this
     * class even if the flag changes later.
     */
    private static Flag<String> NOOM_SERVER_BASE_URL = Flag.setValue(ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL.value() + "/NoomTrainerServer");

    private Context appContext;

    public NoomTrainerSyncer(Context appContext)
    {
        this.appContext = appContext;
    }

    public void uploadWorkoutScheduleToServer()
    {
        // Checked first, so an offline call costs neither the schedule load nor the JSON
        // conversion.
        if (InternetUtils.isOnline(appContext))
        {
            final WorkoutSchedule workoutSchedule = new WorkoutSchedule();
            workoutSchedule.loadSchedule(appContext);
            final JSONObject syncSchedule = JSONConversionUtils.toJSON(workoutSchedule.toModel(appContext));

            JSONObject operation = new JSONObject();
            try
            {
                operation.put("op", "UPDATE");
                operation.put("schedule", syncSchedule);
            }
            catch (JSONException e)
            {
                // On failure the error is only printed and the operation is still sent without the
                // keys that failed.
                e.printStackTrace();
            }

            JSONArray operationArray = new JSONArray();
            operationArray.put(operation);

            final JSONObject body = new JSONObject();
            try
            {
                body.put("operations", operationArray);
                body.put("accessCode", getAccessCode());
                Replicator.appendTimeZoneId(body);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // The body has the shape
            // {"operations":[{"op":"UPDATE","schedule":{...}}],"accessCode":...} plus the time
            // zone field that Replicator adds.
            CoachBaseApi.secure().postJsonRequest(NOOM_SERVER_BASE_URL.value() + NOOM_UPLOAD_URL, body.toString());
        }
    }

    private String getAccessCode()
    {
        return new AccessCodeSettings(appContext).getAccessCode();
    }
}
