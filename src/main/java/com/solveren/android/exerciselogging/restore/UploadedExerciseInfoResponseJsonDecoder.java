/*
 * Turns the server's JSON reply into an UploadedExerciseInfoResponse. decodeFromJsonString parses
 * the top-level object and hands its uploadedExerciseInfos array to readUploadedExerciseInfoList,
 * which builds one UploadedExerciseInfo per array element.
 */
package com.solveren.android.exerciselogging.restore;

import com.lorbebex.CardioTrainer.account.web.UploadedExerciseInfoResponse;
import com.lorbebex.CardioTrainer.account.web.UploadedExerciseInfoResponse.UploadedExerciseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON response from the noom server.
 */
public class UploadedExerciseInfoResponseJsonDecoder {
	
	public UploadedExerciseInfoResponse decodeFromJsonString(String jsonString) {
		// Null input, or any JSONException including a missing key in a single element, yields
		// null, which the task reports as a failed request.
		if (jsonString != null) {
			try {
				JSONObject jsonResponse = new JSONObject(jsonString);
				
				UploadedExerciseInfoResponse response = new UploadedExerciseInfoResponse();
				JSONArray jsonExerciseInfoArray = jsonResponse.getJSONArray("uploadedExerciseInfos");
				response.uploadedExerciseInfos =  readUploadedExerciseInfoList(jsonExerciseInfoArray);
				return response;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	private ArrayList<UploadedExerciseInfo> readUploadedExerciseInfoList(
			JSONArray jsonArray) throws JSONException {
		ArrayList<UploadedExerciseInfo> exerciseList = new ArrayList<UploadedExerciseInfo>();
		// Every key is required: the getters throw instead of defaulting, so one incomplete
		// element discards the entire list. distance and calories are read as double and narrowed
		// to float.
		for (int i = 0; i < jsonArray.length(); ++i) {
			JSONObject item = jsonArray.getJSONObject(i);
			long id = item.getLong("id");
			long startTime = item.getLong("startTime");
			long endTime = item.getLong("endTime");
			long timeSpentExercising = item.getLong("timeSpentExercising");
			float distance = (float) item.getDouble("distance");
			float calories = (float) item.getDouble("calories");
			String exerciseType = item.getString("exerciseType");
			long timeSent = item.getLong("timeSent");
			boolean isManualExercise = item.getBoolean("isManualExercise"); 
			
			UploadedExerciseInfo exercise = new UploadedExerciseInfo(id, startTime, endTime, timeSpentExercising, distance, calories, exerciseType, timeSent, isManualExercise);
			exerciseList.add(exercise);
		}
		return exerciseList;
	}
}
