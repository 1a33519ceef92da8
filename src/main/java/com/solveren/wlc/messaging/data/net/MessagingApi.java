/*
 * Declares the server's messaging endpoints as a Retrofit interface, with every path scoped to a
 * user's access code. The POST and PUT calls are asynchronous and pass their result to the
 * supplied Callback. The two GET calls are synchronous, return the parsed list directly and block
 * the calling thread.
 */
package com.solveren.wlc.messaging.data.net;

import com.solveren.shared.messaging.model.UserMessage;
import com.solveren.shared.messaging.model.UserMessageComment;

import java.util.List;
import java.util.UUID;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface MessagingApi {
  
  @POST("/users/{accessCode}/messages/{messageUuid}/comments")
  void postMessageComment(
      @Path("accessCode") String accessCode, 
      @Path("messageUuid") String messageUuid, 
      @Query("commentUuid") String commentUuid,
      @Query("fromAccessCode") String userAccessCode, 
      @Query("message") String message, 
      Callback<UserMessageComment> callback);
  

  @PUT("/users/{accessCode}/messages/read")
  void markMessageAsRead(@Path("accessCode") String accessCode, 
      @Query("with") String messageUuid,
      Callback<Boolean> callback);  

  /**
   * The comments endpoint below takes the same afterUuid and count pair, so both lists are
   * requested the same way.
   */
  @GET("/users/{accessCode}/messages")
  List<UserMessage> getUserMessagesAfterUUID(@Path("accessCode") String accessCode, @Query("afterUuid") UUID afterUuid, @Query("count") Integer count);

  @GET("/users/{accessCode}/messages/comments")
  List<UserMessageComment> getUserMessageCommentsAfterUUID(@Path("accessCode") String accessCode, @Query("afterUuid") UUID afterUuid, @Query("count") Integer count);

}
