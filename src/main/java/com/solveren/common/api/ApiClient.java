/*
 * Wraps one OkHttpClient with blocking and queued GET and POST helpers, all going through newCall
 * on that same client. POST bodies are form-encoded from a FormEncodingBuilderWrapper by
 * buildPost. The JSON and access-code variants just put one named field into such a form. The
 * methods returning a raw Response leave the body to the caller, while postForString reads or
 * closes it itself. Queued calls run on OkHttp's dispatcher and answer through the given Callback.
 */
package com.solveren.common.api;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Plain HTTP calls on one OkHttpClient, whose interceptors (language, authentication) apply to
 * every call. The synchronous String calls answer null on any failure; the async ones report to
 * the callback.
 */
public class ApiClient {
    /**
     * The form field that carries a JSON request, as the servers read it.
     */
    private static final String JSON_REQUEST_PARAMETER = "jsonRequest";
    private static final String ACCESS_CODE_PARAMETER = "accessCode";

    private final OkHttpClient okHttpClient;

    public ApiClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Blocks until the response arrives; the caller owns the returned response and must close its
     * body so the connection is released.
     */
    public Response get(String url) throws IOException {
        return okHttpClient.newCall(new Request.Builder().url(url).get().build()).execute();
    }

    public Response post(String url, FormEncodingBuilderWrapper form) throws IOException {
        return okHttpClient.newCall(buildPost(url, form)).execute();
    }

    /**
     * The body of a successful response, or null.
     */
    public String postForString(String url, FormEncodingBuilderWrapper form) {
        try {
            Response response = post(url, form);
            // Unsuccessful means a status outside 200–299; the body is never read in that case, so
            // it is closed here to release the connection.
            if (!response.isSuccessful()) {
                response.body().close();
                return null;
            }
            // string() reads the whole body and closes it; an IOException while reading also ends
            // in null.
            return response.body().string();
        } catch (IOException e) {
            return null;
        }
    }

    public String postJsonRequest(String url, String json) {
        return postForString(url, jsonRequestForm(json));
    }

    public String postWithAccessCode(String url, String accessCode) {
        return postForString(url, new FormEncodingBuilderWrapper().add(ACCESS_CODE_PARAMETER, accessCode));
    }

    public void asyncGet(String url, Callback callback) {
        okHttpClient.newCall(new Request.Builder().url(url).get().build()).enqueue(callback);
    }

    public void asyncPost(String url, Callback callback) {
        // Sends an empty form, so the request is still a POST with a body.
        asyncPost(url, new FormEncodingBuilderWrapper(), callback);
    }

    /**
     * Fire and forget: the result is not looked at.
     */
    public void asyncPost(String url, FormEncodingBuilderWrapper form) {
        asyncPost(url, form, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is closed even though nothing reads it; failures are dropped without
                // any report.
                response.body().close();
            }
        });
    }

    public void asyncPost(String url, FormEncodingBuilderWrapper form, Callback callback) {
        okHttpClient.newCall(buildPost(url, form)).enqueue(callback);
    }

    public void asyncPostJsonRequest(String url, String json, Callback callback) {
        asyncPost(url, jsonRequestForm(json), callback);
    }

    private static FormEncodingBuilderWrapper jsonRequestForm(String json) {
        return new FormEncodingBuilderWrapper().add(JSON_REQUEST_PARAMETER, json);
    }

    private static Request buildPost(String url, FormEncodingBuilderWrapper form) {
        RequestBody body = form.build();
        return new Request.Builder().url(url).post(body).build();
    }
}
