package com.lorbebex.noom;

import android.content.Context;

import com.solveren.android.accounts.Account;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.coachbase.PerformInForegroundOnly;
import com.solveren.common.android.AppConfiguration;
import com.solveren.shared.curriculum.CurriculumAssignment;
import com.solveren.shared.security.AuthenticationCredentialsType;
import com.solveren.wlc.curriculum.CurriculumSettings;
import com.lorbebex.CardioTrainer.CardioTrainerApplication;
import com.lorbebex.apicompatibility.StrictModeUtils;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.noom.pro.CoachProFeatureRequester;

/**
 * Application of the coach app. It picks the AppConfiguration for the user before the rest of the
 * start-up runs, and picks it again whenever pro status, curriculum or program membership changes.
 */
public class BaseApplication extends CardioTrainerApplication {

    @Override
    public void onCreate() {
        StrictModeUtils.safelyDisableStrictMode();
        // Set first: the start-up in CardioTrainerApplication already reads the configuration.
        AppConfiguration.set(initAppConfiguration(this));
        PerformInForegroundOnly.register(this);
        CoachBaseApi.initialize(this);
        super.onCreate();
    }

    @Override
    protected void loadFlagOverrides() {
        super.loadFlagOverrides();
        AppConfiguration.get().loadFlagOverrides();
    }

    /**
     * Platinum subscribers get the platinum configuration. Paid program users, and users whose
     * assigned curriculum is a structured program, get the program configuration. Everyone else
     * gets the coach configuration. The status is read from the stored pro status directly,
     * because no configuration is set yet at start-up.
     */
    public AppConfiguration initAppConfiguration(Context context) {
        CoachProFeatureRequester proFeatureRequester = new CoachProFeatureRequester();
        CurriculumAssignment curriculumAssignment = new CurriculumSettings(context).getCurriculumAssignment();
        boolean hasStructuredCurriculum = curriculumAssignment != null && curriculumAssignment.curriculum != null
                && curriculumAssignment.curriculum.isStructured();

        if (proFeatureRequester.isPlatinum(context)) {
            return new PlatinumAppConfiguration();
        } else if (proFeatureRequester.isPaidProgramUser(context) || hasStructuredCurriculum) {
            return new ProgramAppConfiguration();
        }
        return new CoachAppConfiguration();
    }

    public void refreshAppConfiguration() {
        AppConfiguration.set(initAppConfiguration(this));
    }

    /**
     * The account of a user who signed in before accounts were kept in AccountSettings, or null.
     * The credentials type decides which stored id is the principal; the stored access code stays
     * the user's access code.
     */
    @Deprecated
    public Account getLegacyAccount() {
        AccountSettings accountSettings = new AccountSettings(this);
        AuthenticationCredentialsType credentialsType = accountSettings.getLegacyAccountTypeForUser();
        if (!accountSettings.isSignedInToLegacyAccount() || credentialsType == null) {
            return null;
        }

        String principal;
        if (credentialsType == AuthenticationCredentialsType.FACEBOOK) {
            principal = accountSettings.getLegacyFbId();
        } else if (credentialsType == AuthenticationCredentialsType.GOOGLE_PLUS) {
            principal = accountSettings.getLegacyGooglePlus();
        } else {
            principal = accountSettings.getLegacyAccountEmail();
        }
        String accessCode = new AccessCodeSettings(this).getAccessCode();
        return new Account(credentialsType, principal, accountSettings.getLegacyAccountEmail(), accessCode, null);
    }

    public static BaseApplication getApplication(Context context) {
        return (BaseApplication) context.getApplicationContext();
    }
}
