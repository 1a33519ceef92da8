/*
 * Requests a user's curriculum assignment from one POST path, in a blocking form that returns the
 * result and an asynchronous form that delivers it to a callback.
 */
package com.solveren.wlc.program.data.net;

import com.solveren.shared.curriculum.CurriculumAssignment;

import retrofit.Callback;
import retrofit.http.POST;
import retrofit.http.Path;

public interface CurriculumDataApi {

    String CURRICULUM_DATA_API_URL = "/users/{accessCode}/curriculum";

    @POST(CURRICULUM_DATA_API_URL)
    CurriculumAssignment getCurriculumData(@Path("accessCode") String accessCode);

    @POST(CURRICULUM_DATA_API_URL)
    void getCurriculumData(@Path("accessCode") String accessCode, Callback<CurriculumAssignment> callback);

}
