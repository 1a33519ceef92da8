/*
 * Launch-time hook that sends users whose stored account uses an activation code into the sign-up
 * flow. It returns true so the base launch activity knows a screen was started, and false
 * otherwise.
 */
package com.solveren.health;

import android.content.Intent;

import com.solveren.android.accounts.Account;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.shared.security.AuthenticationCredentialsType;
import com.solveren.wlc.signuphealth.SignUpFlowActivity;
import com.lorbebex.noom.NoomLaunchActivity;

public class HealthLaunchActivity extends NoomLaunchActivity {

    @Override
    protected boolean maybeStartWelcomeTask() {
        AccountSettings accountSettings = new AccountSettings(this);
        // The type is read with no null check, so an account must be stored when this runs.
        Account account = accountSettings.getAccount();
        if (account.type == AuthenticationCredentialsType.ACTIVATION_CODE){
            startActivity(new Intent(this, SignUpFlowActivity.class));
            return true;
        }
        return false;
    }
}
