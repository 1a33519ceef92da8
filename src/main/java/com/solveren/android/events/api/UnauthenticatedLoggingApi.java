/*
 * Retrofit interface that POSTs one event to /noauth/logEvent as the same five form-encoded
 * fields. The raw Response, or the error, is delivered asynchronously to the callback.
 */
package com.solveren.android.events.api;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface UnauthenticatedLoggingApi {

    @FormUrlEncoded
    @POST("/noauth/logEvent")
    void logEvent(@Field("accessCode") String accessCode,
                  @Field("packageName") String packageName,
                  @Field("version") String version,
                  @Field("action") String action,
                  @Field("info") String info,
                  Callback<Response> callback);

}
