/*
 * Declares the coaching REST endpoints as a Retrofit interface with asynchronous callbacks. Each
 * method returns immediately, Retrofit fills the {…} path segments from the @Path arguments, and
 * the result or RetrofitError is delivered to the Callback. The profile and schedule endpoints are
 * keyed by the user's access code, and the schedule and messages endpoints are also keyed by the
 * coach's access code.
 */
package com.solveren.wlc.coaching.data.net;

import com.solveren.shared.coaching.model.UserCoachRelationship;
import com.solveren.shared.messaging.model.UserMessage;
import com.solveren.shared.profiles.model.NoomProfile;
import com.lorbebex.noom.trainer.goals.content.TaskContent;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface CoachingApi {

    @GET("/users/{userAccessCode}/coach/profile")
    public void getUserCoachProfile(@Path("userAccessCode") String userAccessCode, Callback<NoomProfile> response);

    @GET("/users/{userAccessCode}/coach")
    public void getUserCoach(@Path("userAccessCode") String userAccessCode, Callback<UserCoachRelationship> response);


    @GET("/users/{userAccessCode}/coach/{coachAccessCode}/customContentSchedule")
    public void getCustomContentSchedule(@Path("userAccessCode") String userAccessCode,
                                         @Path("coachAccessCode") String coachAccessCode,
                                         Callback<List<TaskContent>> callback);


    /**
     * The message text, image URL and UUID are sent as URL query parameters, not as a request
     * body.
     */
    @POST("/users/{accessCode}/coach/{coachAccessCode}/messages")
    public void postUserCoachMessage(@Path("accessCode") String accessCode,
                                     @Path("coachAccessCode") String coachAccessCode,
                                     @Query("uuid") String messageUuid,
                                     @Query("message") String message,
                                     @Query("imageURL") String imageUrl,
                                     Callback<UserMessage> response);

}
