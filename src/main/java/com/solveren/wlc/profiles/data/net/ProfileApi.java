/*
 * Declares the Retrofit endpoints for reading and writing a user's profile, both keyed by the
 * access code in the path and answered asynchronously through callbacks.
 */
package com.solveren.wlc.profiles.data.net;

import com.solveren.shared.profiles.model.NoomProfile;
import com.lorbebex.calorific.caloriebudget.UserProfile;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ProfileApi {

    @GET("/users/{accessCode}/profile")
    void getUserProfile(@Path("accessCode") String accessCode, Callback<NoomProfile> callback);

    /**
     * Sends the profile fields as query parameters rather than a request body; the Void callback
     * reports only whether the call succeeded or failed.
     */
    @POST("/users/{accessCode}/profile")
    void postUserProfile(@Path("accessCode") String accessCode,
                         @Query("name") String name,
                         @Query("age") Integer age,
                         @Query("gender") UserProfile.Gender gender,
                         @Query("description") String description,
                         @Query("profilePictureURL") String profilePictureURL,
                         Callback<Void> callback);
}
