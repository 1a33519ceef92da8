/*
 * Declares the groups server's HTTP endpoints as a Retrofit 1 interface, for which Retrofit builds
 * the implementation. Every method is asynchronous: it returns void and delivers the outcome to
 * its trailing Callback. Most calls identify the acting user by an accessCode query parameter,
 * while post, comment, group or user IDs mostly travel in the URL path.
 */
package com.solveren.android.groups;

import com.solveren.shared.groups.model.post.GroupPost;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface GroupsApi {
    @POST("/posts/{postId}/comment")
    void commentOnPost(@Path("postId") int postId, @Query("accessCode") String accessCode, @Query("message") String message, Callback<Response> callback);

    @POST("/groups/{groupId}/post")
    void createNewPost(@Path("groupId") int groupId, @Query("accessCode") String accessCode, @Query("postJson") String postJson, Callback<Response> callback);

    @POST("/posts/{postId}/delete")
    void deletePost(@Path("postId") int postId, @Query("accessCode") String accessCode, Callback<Response> callback);

    /**
     * Only this call parses a typed result, a list of GroupPost; every other method hands back the
     * raw Response.
     */
    @GET("/groups/{groupId}/getFeed")
    void getGroupFeed(@Path("groupId") int groupId, @Query("accessCode") String accessCode, @Query("before") String before, Callback<List<GroupPost>> callback);

    @POST("/comments/{commentId}/heart")
    void heartComment(@Path("commentId") int commentId, @Query("accessCode") String accessCode, Callback<Response> callback);

    @POST("/posts/{postId}/heart")
    void heartPost(@Path("postId") int postId, @Query("accessCode") String accessCode, Callback<Response> callback);

    /**
     * The id list is sent as the request body, serialized by the RestAdapter's converter, while
     * the group and user go in the query string.
     */
    @POST("/comments/read")
    void markCommentsAsRead(@Query("groupId") int groupId, @Query("accessCode") String accessCode, @Body List<Integer> commentIds, Callback<Response> callback);

    @POST("/posts/read")
    void markPostsAsRead(@Query("groupId") int groupId, @Query("accessCode") String accessCode, @Body List<Integer> postIds, Callback<Response> callback);

    /**
     * The recipient's access code is a path segment and the sender's is a query parameter; uuid
     * and imageURL are passed through as plain strings.
     */
    @POST("/users/{toAccessCode}/sendPrivateMessage")
    void sendNewPrivateMessage(@Path("toAccessCode") String toAccessCode, @Query("uuid") String uuid, @Query("fromAccessCode") String fromAccessCode, @Query("message") String message, @Query("imageURL") String imageUrl, Callback<Response> callback);

    @POST("/users/{accessCode}/opened")
    void sendOpenPing(@Path("accessCode") String accessCode, Callback<Response> callback);

    @POST("/comments/{commentId}/unheart")
    void unheartComment(@Path("commentId") int commentId, @Query("accessCode") String accessCode, Callback<Response> callback);

    @POST("/posts/{postId}/unheart")
    void unheartPost(@Path("postId") int postId, @Query("accessCode") String accessCode, Callback<Response> callback);
}
