/*
 * Declares one asynchronous Retrofit call that checks an activation code given in the path,
 * passing the user's access code as a query parameter.
 */
package com.solveren.wlc.program.data.net;

import com.solveren.shared.program.ActivationCodeValidationResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ActivationCodeStatusApi {

    @GET("/programs/upid/validate/{activationCode}")
    void validateActivationCode(@Path("activationCode") String activationCode,
                                @Query("accessCode") String accessCode,
                                Callback<ActivationCodeValidationResponse> callback);

}
