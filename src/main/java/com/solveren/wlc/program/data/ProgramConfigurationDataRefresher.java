/*
 * Downloads the program configuration for the current user and stores it in
 * ProgramConfigurationSettings, then reports through a boolean callback whether the request
 * succeeded.
 */
package com.solveren.wlc.program.data;

import android.content.Context;

import com.solveren.coachbase.CoachBaseApi;
import com.solveren.shared.program.ProgramConfiguration;
import com.solveren.wlc.program.ProgramConfigurationSettings;
import com.solveren.wlc.program.data.net.ProgramApi;
import com.lorbebex.common.android.utils.AccessCodeSettings;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProgramConfigurationDataRefresher {

    public interface RefreshProgramConfigurationCallback {
        void refreshed(boolean success);
    }

    private final Context context;
    private final ProgramConfigurationSettings settings;
    private ProgramApi programApi;
    /**
     * Captured once in the constructor, so a later change of access code is not seen by this
     * instance.
     */
    private String userAccessCode;

    public ProgramConfigurationDataRefresher(Context context) {
        this.context = context;
        this.settings = new ProgramConfigurationSettings(this.context);
        this.programApi = CoachBaseApi.program();
        AccessCodeSettings accessCodeSettings = new AccessCodeSettings(context);
        userAccessCode = accessCodeSettings.getAccessCode();
    }

    /**
     * The request is asynchronous, and the configuration is saved before the callback fires, so a
     * caller told true can read it from the settings at once. On failure the stored configuration
     * is left as it was, and a null callback is allowed.
     */
    public void refreshProgramConfiguration(final RefreshProgramConfigurationCallback callback) {
        programApi.getProgramConfiguration(userAccessCode, new Callback<ProgramConfiguration>() {
            @Override
            public void success(ProgramConfiguration programConfiguration, Response response) {
                settings.setProgramConfiguration(programConfiguration);

                if (callback != null) {
                    callback.refreshed(true);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.refreshed(false);
                }
            }
        });

    }
}
