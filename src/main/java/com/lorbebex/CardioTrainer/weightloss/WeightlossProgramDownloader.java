/*
 * Fetches the user's weight loss program from the server on an async task and stores it in
 * WeightlossSettings. The constructor reads the access code and creates the settings up front.
 * performInBackground posts the code to DOWNLOAD_URL and parses the JSON reply; it returns null
 * when there is no reply or the reply fails to parse. onPostExecute binds a non-null result into
 * the settings and calls onComplete whether or not a program arrived.
 */
package com.lorbebex.CardioTrainer.weightloss;

import android.content.Context;

import com.solveren.android.common.async.NoomAsyncTask;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.Flag;
import com.lorbebex.CardioTrainer.weightloss.upload.WeightlossProgramForUpload;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.ServerFlags;

import org.json.JSONException;
import org.json.JSONObject;

public class WeightlossProgramDownloader extends NoomAsyncTask<Void, Void, WeightlossProgramForUpload> {

    public interface Listener {
        void onComplete();
    }

    /**
     * Built once, when the class loads, from the data server flag's value at that time.
     */
    public static Flag<String> DOWNLOAD_URL = Flag.setValue(
            ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL.value() + "/HighScoreServer/downloadWeightlossProgram");

    private String accessCode;

    private Listener listener;

    private WeightlossSettings settings;

    public WeightlossProgramDownloader(Context context, Listener listener) {
        super(context);
        AccessCodeSettings accessCodeSettings = new AccessCodeSettings(context.getApplicationContext());
        // The access code is read once, when the object is created, and not read again later.
        accessCode = accessCodeSettings.getAccessCode();
        this.listener = listener;
        this.settings = new WeightlossSettings(context);
    }

    @Override
    protected WeightlossProgramForUpload performInBackground(Void... params) {
        String response = CoachBaseApi.secure().postWithAccessCode(DOWNLOAD_URL.value(), accessCode);
        if (response != null) {
            try {
                return WeightlossProgramForUpload.fromJSONObject(new JSONObject(response));
            } catch (JSONException e) {
                // A parse failure is only printed; the method then returns null, so onPostExecute
                // leaves the settings untouched.
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(WeightlossProgramForUpload result) {
        if (result != null) {
            settings.bindToDownloadedProgram(result);
        }
        listener.onComplete();
    }


}
