package com.solveren.coachbase;

import com.solveren.android.accounts.AccessToken;
import com.solveren.android.accounts.Account;
import com.solveren.common.oauth2.IAccountSettings;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.http.RealResponseBody;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okio.Buffer;

/**
 * Adds a bearer token to each request. It refreshes the token when it is missing, expired or
 * rejected with 401, and retries a request at most once after a refresh.
 */
public class OAuth2Interceptor implements Interceptor {

    public interface IAccessTokenRefresher {
        AccessToken getNewAccessToken(Account account) throws CantRefreshRightNowException, RefreshTokenRevokedException;
    }

    public static class CantRefreshRightNowException extends Exception {
    }

    public static class RefreshTokenRevokedException extends Exception {
    }

    private final IAccountSettings accountSettings;
    private final IAccessTokenRefresher refresher;

    public OAuth2Interceptor(IAccountSettings accountSettings, IAccessTokenRefresher refresher) {
        this.accountSettings = accountSettings;
        this.refresher = refresher;
    }

    /**
     * A made-up 401 with an empty body, so a missing token looks to callers like a server
     * rejection; no network call is made.
     */
    private Response getFailedResponse(Request request) {
        return new Response.Builder()
                .protocol(Protocol.HTTP_1_1)
                .request(request)
                .body(new RealResponseBody(new Headers.Builder().build(), new Buffer()))
                .code(401)
                .build();
    }

    private Response executeAuthenticatedRequest(Chain chain, Request request) throws IOException {
        // The read lock is held for the whole request so a refresh, which needs the write lock,
        // cannot swap the token mid-request; many requests may hold it at once.
        ReentrantReadWriteLock.ReadLock readLock = AccountLock.readLock();

        try {
            readLock.lock();

            AccessToken accessToken = accountSettings.getAccessToken();

            if (accessToken == null){
                return getFailedResponse(request);
            }

            Request newRequest = request.newBuilder()
                    .addHeader("Authorization", "bearer " + accessToken.accessToken)
                    .build();

            return chain.proceed(newRequest);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns true if there is a reasonable chance that you can make a request with a valid access token, from
     * making a network call yourself or by waiting on another thread that already made the network call.
     *
     * Will also invalidate the access token if the refresh token has been revoked.
     *
     * This operation pauses other threads trying to get proper reads.
     *
     * @param accessTokenForInitialRequest The access token that we tried to use for the initial request.  If we count on another thread fetching the first
     *                                     non-expired access token, and then this thread blocks to use it, so as to preserve just a single outstanding access
     *                                     token request, it is imperative to not loop infinitely when the first access token invalidates itself without warning.
     *                                     Accordingly, if the initial request (for a valid access token) returns 401, it is necessary to check if the token has
     *                                     changed before trying again.
     */
    private boolean refreshTokenWithLock(AccessToken accessTokenForInitialRequest) throws IOException {
        ReentrantReadWriteLock.WriteLock writeLock = AccountLock.writeLock();

        try {
            writeLock.lock();

            Account account = accountSettings.getAccount();

            // Without a refresh token nothing can be refreshed; this also covers a refresh token
            // revoked earlier.
            if (account == null || account.refreshToken == null){
                return false;
            }

            AccessToken accessTokenNow = accountSettings.getAccessToken();

            // Example: initial T1 and stored T1 leads to a network refresh; initial T1 and stored
            // T2, or initial null and stored T2, returns true at once; both null leads to a
            // refresh.
            if (accessTokenForInitialRequest != null || accessTokenNow != null) {
                if (accessTokenForInitialRequest != null && accessTokenForInitialRequest.equals(accessTokenNow)) {
                    // we must still be using the original request's access token, so let's refresh that token now.
                } else {
                    // we were just about to refresh, but somebody already refreshed us, which is great!
                    return true;
                }
            }

            try {
                AccessToken newAccessToken = refresher.getNewAccessToken(account);
                accountSettings.setAccessToken(newAccessToken);
                return true;
            } catch (CantRefreshRightNowException e) {
                // fall through and report failure
            } catch (RefreshTokenRevokedException e) {
                // Clearing both tokens makes later calls fail at the null check above without a
                // network call.
                accountSettings.setAccessToken(null);
                accountSettings.revokeRefreshToken();
            }

            return false;
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // With no settings, every request fails at once without touching the network.
        if (accountSettings == null){
            return getFailedResponse(request);
        }

        AccessToken accessTokenForRequest = accountSettings.getAccessToken();

        if (accessTokenForRequest == null || accessTokenForRequest.isExpired()){
            boolean successfullyRefreshed = refreshTokenWithLock(accessTokenForRequest);

            if (successfullyRefreshed){
                Response response = executeAuthenticatedRequest(chain, request);

                if (response.code() == 401){
                    // refresh the access token again and see what happens
                    successfullyRefreshed = refreshTokenWithLock(accountSettings.getAccessToken());
                    if (successfullyRefreshed){
                        response.body().close();
                        response = executeAuthenticatedRequest(chain, request);
                    }
                }

                return response;
            } else {
                return getFailedResponse(request);
            }
        } else {
            // assume all is well and there is a valid accessTokenForRequest
            // when the request succeeds, we assume the server took our accessTokenForRequest to be valid.

            Response response = executeAuthenticatedRequest(chain, request);

            // A 401 on a token thought valid triggers one refresh and one retry; a second 401 is
            // returned as is.
            if (response.code() == 401){
                // try again -- maybe we just got a new access token just in time
                boolean successfullyRefreshed = refreshTokenWithLock(accessTokenForRequest);
                if (successfullyRefreshed) {
                    // always execute with the newest available access token
                    response.body().close();
                    response = executeAuthenticatedRequest(chain, request);
                }

                // otherwise, we got the first 401 as our response.
            }

            return response;
        }
    }
}
