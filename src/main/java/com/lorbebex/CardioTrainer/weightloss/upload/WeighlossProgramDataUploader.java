/*
 * Uploads the user's current weight-loss program to a server as JSON when it has changed.
 * uploadWeightlossProgram wraps a new uploader in a BackgroundDataUploaderTask and calls
 * maybeExecute, which works through the hasDataToUpload and upload methods. State is shared
 * through WeightlossSettings. Its changed flag gates the upload and is cleared only after the
 * server answers, so a failed attempt leaves it set for a later run.
 */
package com.lorbebex.CardioTrainer.weightloss.upload;

import android.content.Context;

import com.solveren.android.common.InternetUtils;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.Flag;
import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.common.upload.BackgroundDataUploaderTask;

public class WeighlossProgramDataUploader implements BackgroundDataUploaderTask.BackgroundDataUploader
{
	private static final String TAG = "WeighlossProgramDataUploader";
	
    /**
     * Built once when the class loads, by appending the upload path to the server flag's value at
     * that moment.
     */
    public static Flag<String> UPLOAD_URL = Flag.setValue(ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL.value() + "/HighScoreServer/upload/uploadWeighlossProgram.htm");

    private final Context appContext;
	private WeightlossSettings settings;

    public WeighlossProgramDataUploader(Context context) {
        appContext = context;
        settings = new WeightlossSettings(context);
    }

    public static void uploadWeightlossProgram(Context context) {
        new BackgroundDataUploaderTask(context, new WeighlossProgramDataUploader(context)).maybeExecute();
    }

    @Override
    public boolean hasDataToUpload() {
        // Both must hold, so a program that has changed but is no longer in progress is not sent.
        return settings.isWeightLossProgramInProgress() && settings.hasProgramChanged();
    }

    @Override
    public void upload() {
        // Nothing is sent while offline or when nothing is pending; pending data is checked here
        // even if the caller already called hasDataToUpload.
        if (InternetUtils.isOnline(appContext) && hasDataToUpload()) {
            AccessCodeSettings accessCodeSettings = new AccessCodeSettings(appContext);
            String accessCode = accessCodeSettings.getAccessCode();
            String uuid = settings.getUuid().toString();

            WeightlossProgramForUpload program = new WeightlossProgramForUpload(
                    accessCode,
                    uuid,
                    settings.getStartTime(),
                    settings.getStartWeight(),
                    settings.getWeightLossProgramDurationInWeeks(),
                    settings.getWeightLossGoalInKg());

            String serverResponse = CoachBaseApi.secure().postJsonRequest(UPLOAD_URL.value(), program.toJSONObject().toString());
            // Any non-null response counts as success; its content is not inspected.
            if (serverResponse != null) {
                DebugUtils.debugVLog(3, TAG, "uploaded: " + uuid);
                settings.setProgramChanged(false);
            } else {
                DebugUtils.debugVLog(3, TAG, "upload failed: " + uuid);
            }
        }
    }
}
