/*
 * Retrofit description of the OAuth2 token endpoint. Both calls post form fields, with the grant
 * type fixed in the query string.
 */
package com.solveren.coachbase.signup;

import com.solveren.shared.security.AuthenticationRequest;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface OAuth2Api {
    /**
     * Asynchronous: the reply or a RetrofitError arrives in the callback, and the whole request
     * goes as a single form field.
     */
    @FormUrlEncoded
    @POST("/oauth/token?grant_type=password")
    void signUpOrLogin(@Field("client_id") String clientId, @Field("request") AuthenticationRequest request, Callback<AuthenticationResponse> callback);

    /**
     * Synchronous: it returns the parsed reply on the calling thread and throws RetrofitError on
     * failure, so it must run off the Android main thread.
     */
    @FormUrlEncoded
    @POST("/oauth/token?grant_type=refresh_token")
    AuthenticationResponse refreshToken(@Field("client_id") String clientId, @Field("refresh_token") String refreshToken);
}
