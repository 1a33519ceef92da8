/*
 * Uploads one exercise to the server in pieces. An XML encoder splits the exercise into string
 * chunks bounded by MAX_PACKET_SIZE, and each chunk is posted as a form to a per-user URL. Each
 * reply is parsed into a signed exercise id. The id from the final chunk is returned, and any
 * failed chunk aborts the upload and yields null.
 */
package com.solveren.android.exerciselogging.upload;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.SignedExerciseId;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.settings.VoiceOutputSettings;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.api.FormEncodingBuilderWrapper;
import com.solveren.common.utils.Flag;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.resources.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseChunkUploader {
	/**
	 * The %s in the template is filled with the access code on each request.
	 */
	public static Flag<String> TRACK_POST_URL_TEMPLATE = Flag.setValue(ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL.value() + "/users/%s/exercises/upload");
	private static int MAX_PACKET_SIZE = 200000;
	private final Context appContext;
	private UserSettings userSettings;
	private VoiceOutputSettings voiceOutputSettings;
	
	public ExerciseChunkUploader(Context _appContext) {
		appContext = _appContext;
		userSettings = new UserSettings(_appContext);
		voiceOutputSettings = new VoiceOutputSettings(_appContext);
	}
	
	public SignedExerciseId sendExerciseToServer(Exercise exercise, String accessCode, boolean oldTrack) {
		SignedExerciseId exerciseKey = null;
		// MAX_PACKET_SIZE is handed to the encoder as the bound on each chunk it produces.
		ExerciseXmlEncoder encoder = new ExerciseXmlEncoder(appContext, exercise, userSettings, voiceOutputSettings, MAX_PACKET_SIZE);
		
		while(encoder.hasNext()) {
			String chunk = encoder.next();
			
			// hasNext is checked after next() has consumed the current chunk, so it is false
			// exactly for the last one. For a three-chunk exercise, only the third post carries
			// lastChunk.
			SignedExerciseId result = sendStringToServer(chunk, accessCode, oldTrack, !encoder.hasNext());
			// A null reply on any chunk returns null even if earlier chunks succeeded, so the
			// whole exercise counts as not sent.
			if(result == null) {
				exerciseKey = null;
				break;
			}
			
			exerciseKey = result;
		}
		
		return exerciseKey;
	}
	
	/**
	 * isDiscardedExercise receives the caller's oldTrack value and adds the discardedExercise form
	 * field.
	 */
	private SignedExerciseId sendStringToServer(String chunk, String accessCode, boolean isDiscardedExercise, boolean isLastChunk) {
		DebugUtils.debugLog("sendStringToServer", chunk);
		
		FormEncodingBuilderWrapper builder =
			new FormEncodingBuilderWrapper()
			.add("track", chunk)
			.add("access_code", accessCode);
		if(isDiscardedExercise) {
			builder.add("discardedExercise", "1");
		}
		if(isLastChunk) {
			builder.add("lastChunk", "1");
		}
		if(LocalConfigurationFlags.DEBUG_USER) {
			builder.add("debug", "1");
		}
		String url = String.format(TRACK_POST_URL_TEMPLATE.value(), accessCode);
		
		String resultString = CoachBaseApi.secure().postForString(url, builder);
		return readSignedExerciseKeyFromJson(resultString);
	}

	private String getUserAgent() { return appContext.getString(R.string.app_name_noom) + " " + LocalConfigurationFlags.VERSION; }
	
	/**
	 * Returns null for a null response, for unparsable JSON, or for a reply missing trackId or
	 * trackSignature, since getString throws JSONException for an absent key.
	 */
	private static SignedExerciseId readSignedExerciseKeyFromJson(String jsonResponse) {
		SignedExerciseId exerciseKey = null;
		if(jsonResponse != null) {
			try {
				JSONObject jsonKeyAndSignature = new JSONObject(jsonResponse);		
				exerciseKey = new SignedExerciseId(jsonKeyAndSignature.getString("trackId"), jsonKeyAndSignature.getString("trackSignature"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return exerciseKey;
	}
}
