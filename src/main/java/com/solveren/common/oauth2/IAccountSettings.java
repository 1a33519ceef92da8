/*
 * Stores the current account and access token, either of which may read back as null, and lets
 * callers revoke the refresh token.
 */
package com.solveren.common.oauth2;

import android.support.annotation.Nullable;

import com.solveren.android.accounts.AccessToken;
import com.solveren.android.accounts.Account;

public interface IAccountSettings {
    @Nullable
    public Account getAccount();

    public void setAccount(Account values);


    @Nullable
    public AccessToken getAccessToken();

    public void setAccessToken(AccessToken values);

    public void revokeRefreshToken();
}
