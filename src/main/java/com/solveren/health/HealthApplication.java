/*
 * Builds the health app configuration for the base application. It also turns stored legacy
 * sign-in state into an Account keyed by the stored access code.
 */
package com.solveren.health;

import android.content.Context;

import com.solveren.android.accounts.Account;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.common.android.AppConfiguration;
import com.solveren.shared.security.AuthenticationCredentialsType;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.noom.BaseApplication;

public class HealthApplication extends BaseApplication {

    @Override
    public AppConfiguration initAppConfiguration(Context context) {
        return new HealthAppConfiguration();
    }

    @Override
    @Deprecated
    public Account getLegacyAccount() {
        // Stays null and is returned as such when neither legacy state is present.
        Account account = null;
        AccountSettings accountSettings = new AccountSettings(this);
        String accessCode = new AccessCodeSettings(this).getAccessCode();
        AuthenticationCredentialsType credentialsType;
        // A legacy username/password sign-in is checked before a legacy activation code, so it
        // wins when both are present.
        if (accountSettings.isSignedInToLegacyAccount()) {
            credentialsType = AuthenticationCredentialsType.USERNAME_AND_PASSWORD;
        } else if (accountSettings.hasLegacyHealthActivationCode()){
            credentialsType = AuthenticationCredentialsType.ACTIVATION_CODE;
        } else {
            return account;
        }
        // The stored access code fills two argument positions, and the other two are null.
        account = new Account(credentialsType, accessCode, null, accessCode, null);
        return account;
    }
}
