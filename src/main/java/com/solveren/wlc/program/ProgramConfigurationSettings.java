/*
 * Keeps the program configuration as JSON in the application's shared preference file and exposes
 * values derived from it. getProgramConfiguration parses the stored text on every call, and the
 * two accessors build on it. The branding name is reached through nested null checks. The support
 * email falls back to the app's BrandingConfiguration when there is no configuration or its email
 * is empty.
 */
package com.solveren.wlc.program;

import android.content.Context;

import com.solveren.common.android.branding.BrandingConfiguration;
import com.solveren.common.utils.JsonUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.program.ProgramConfiguration;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

public class ProgramConfigurationSettings {
    private static final String PREFERENCES_PROGRAM_CONFIGURATION_KEY = "PREFERENCES_PROGRAM_CONFIGURATION";

    private Context appContext;
    private final PreferenceFileHelper helper;

    public ProgramConfigurationSettings(Context context) {
        appContext = context;
        helper = new PreferenceFileHelper(context, ApplicationPreferences.getApplicationPrefsName());
    }

    public void setProgramConfiguration(ProgramConfiguration programConfiguration) {
        helper.setString(PREFERENCES_PROGRAM_CONFIGURATION_KEY, JsonUtils.toJsonNoRethrow(programConfiguration));
    }

    public ProgramConfiguration getProgramConfiguration() {
        final String jsonCoachProfile = helper.getString(PREFERENCES_PROGRAM_CONFIGURATION_KEY, null);
        // A missing or empty string counts as no configuration, so null is returned without
        // parsing.
        return !StringUtils.isEmpty(jsonCoachProfile) ? JsonUtils.fromJsonNoRethrow(jsonCoachProfile, ProgramConfiguration.class) : null;
    }

    /**
     * Returns null when either the configuration or its branding section is absent.
     */
    public String getBrandingConfigurationName() {
        String brandingConfigurationName = null;
        final ProgramConfiguration programConfiguration = getProgramConfiguration();
        if (programConfiguration != null) {
            final ProgramConfiguration.BrandingConfiguration brandingConfiguration = programConfiguration.getBrandingConfiguration();
            if (brandingConfiguration != null) {
                brandingConfigurationName = brandingConfiguration.getName();
            }
        }
        return brandingConfigurationName;
    }

    /**
     * Example: a stored configuration whose support email is empty is skipped, and the address
     * comes from BrandingConfiguration.get(appContext) instead.
     */
    public String getSupportEmail() {
        final ProgramConfiguration programConfiguration = getProgramConfiguration();
        if (programConfiguration != null && !StringUtils.isEmpty(programConfiguration.getSupportEmail())) {
            return programConfiguration.getSupportEmail();
        } else {
            final BrandingConfiguration brandingConfiguration = BrandingConfiguration.get(appContext);
            return brandingConfiguration.getSupportEmail();
        }
    }
}
