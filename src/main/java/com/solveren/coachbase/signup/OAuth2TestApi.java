/*
 * Retrofit calls to two OAuth2 test endpoints, each answering asynchronously with a
 * string-to-string map.
 */
package com.solveren.coachbase.signup;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface OAuth2TestApi {
    @POST("/oauth/test")
    void authenticationTest(Callback<Map<String, String>> callback);

    /**
     * Form-encoded so the access code goes as a field; authenticationTest sends no fields.
     */
    @FormUrlEncoded
    @POST("/oauth/testPermissions")
    void authorizationTest(@Field("accessCode") String accessCode, Callback<Map<String, String>> callback);
}
