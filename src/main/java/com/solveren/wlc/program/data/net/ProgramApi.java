/*
 * Declares the Retrofit program endpoints for reading a user's configuration, posting a product
 * throttle request answered with a ProgramAvailability, claiming an activation code to enroll, and
 * enrolling in a curriculum. Each call is asynchronous and carries the access code, either in the
 * path or as a query parameter.
 */
package com.solveren.wlc.program.data.net;

import com.solveren.shared.curriculum.Curriculum;
import com.solveren.shared.health.ClaimResponse;
import com.solveren.shared.health.ProgramAvailability;
import com.solveren.shared.health.SignUpResponse;
import com.solveren.shared.program.ProgramConfiguration;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ProgramApi {

    @GET("/users/{accessCode}/program_configuration")
    void getProgramConfiguration(@Path("accessCode") String accessCode, Callback<ProgramConfiguration> callback);

    /**
     * Here the access code is a query parameter rather than part of the path, and the curriculum
     * is sent as a query value as well.
     */
    @POST("/programProducts/throttle")
    void throttleProgramProduct(@Query("accessCode") String accessCode,
                            @Query("productId") String productId,
                            @Query("curriculum") Curriculum productCurriculum,
                            @Query("language") String language,
                            Callback<ProgramAvailability> programAvailabilityCallback);

    @GET("/users/{accessCode}/claim_and_enroll")
    void claimAndEnrollWithActivationCode(@Path("accessCode") String accessCode,
                @Query("activationCode") String activationCode,
                Callback<ClaimResponse> callback);

    /**
     * The enrollment details travel as a JSON string in the jsonRequest query parameter of a GET.
     */
    @GET("/users/{accessCode}/program/enroll")
    void enrollInCurriculum(@Path("accessCode") String accessCode,
                            @Query("jsonRequest") String jsonRequest,
                            Callback<SignUpResponse> callback);
}
