/*
 * Fetches the uploaded exercise history by posting the access code to the history endpoint and
 * decoding the JSON reply.
 */
package com.solveren.android.exerciselogging.restore;

import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.api.ApiClient;
import com.solveren.common.utils.Flag;
import com.lorbebex.CardioTrainer.account.web.UploadedExerciseInfoResponse;
import com.lorbebex.common.android.utils.ServerFlags;

public class UploadedExerciseHistoryRequester {
	public UploadedExerciseInfoResponse doRequest(String accessCode) {
		ApiClient coachBaseApi = CoachBaseApi.secure();
		String jsonStringResponse = coachBaseApi.postWithAccessCode(
				RESTORE_EXERCISE_HISTORY_INDEX_QUERY_BASE_URL.value(),
				accessCode);

		UploadedExerciseInfoResponseJsonDecoder decoder = new UploadedExerciseInfoResponseJsonDecoder();
		UploadedExerciseInfoResponse response = decoder
				.decodeFromJsonString(jsonStringResponse);

		// Null whenever the decoder rejects the reply; the task treats null as a failed request.
		return response;
	}

	/**
	 * The endpoint string is concatenated once, when this class is initialized, from the base
	 * server flag's value at that moment.
	 */
	public static Flag<String> RESTORE_EXERCISE_HISTORY_INDEX_QUERY_BASE_URL = Flag
			.setValue(ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL.value()
					+ "/HighScoreServer/account/getExerciseHistory.htm");
}
