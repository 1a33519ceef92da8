/*
 * Refreshes an OAuth2 access token for OAuth2Interceptor by calling the OAuth2 refresh endpoint
 * with the app's client id and the account's refresh token, and maps failures to the interceptor's
 * two exception types.
 */
package com.solveren.coachbase;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.solveren.android.accounts.AccessToken;
import com.solveren.android.accounts.Account;
import com.solveren.coachbase.signup.AuthenticationResponse;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.crashlogging.CrashLogger;
import com.solveren.common.utils.TimeUtils;
import com.solveren.shared.security.AuthenticationClient;

import retrofit.RetrofitError;

public class Oauth2AccessTokenRefresher implements OAuth2Interceptor.IAccessTokenRefresher {

    private final Context context;

    public Oauth2AccessTokenRefresher(Context context) {
        this.context = context;
    }

    @Override
    public AccessToken getNewAccessToken(Account account)
            throws OAuth2Interceptor.CantRefreshRightNowException,
                   OAuth2Interceptor.RefreshTokenRevokedException
    {
        try {
            AuthenticationClient client = AppConfiguration.get().getOAuth2AuthenticationClient();
            AuthenticationResponse response = CoachBaseApi.oauth2().refreshToken(
                    client.clientId,
                    account.refreshToken
            );
            // The server's expiresIn seconds become a Calendar expiry, which the interceptor later
            // checks through isExpired.
            return new AccessToken(
                    response.accessToken,
                    TimeUtils.getCalendarWithSecondsOffet(response.expiresIn)
            );
        } catch (RetrofitError ex) {
            // The interceptor reacts to the revoked exception by clearing the stored access token
            // and revoking the refresh token.
            if (ex.getResponse() != null && ex.getResponse().getStatus() == 401) {
                // a 401 is treated as a revoked refresh token
                CrashLogger.logException(ex);
                throw new OAuth2Interceptor.RefreshTokenRevokedException();
            }
            // Example: a timeout (kind NETWORK) or a 500 is not logged, a 400 is, and a failure
            // with no response is not logged either; every non-401 case ends as
            // CantRefreshRightNowException, for which the interceptor keeps the stored tokens.
            if (ex.getKind() != RetrofitError.Kind.NETWORK &&
                    ex.getResponse() != null &&
                    ex.getResponse().getStatus() != 500) {
                // only report errors that are neither network errors nor 500s
                Crashlytics.logException(ex);
            }
            throw new OAuth2Interceptor.CantRefreshRightNowException();
        }
    }
}
