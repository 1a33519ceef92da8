/*
 * Restores exercises that exist in the server's uploaded history but not on the phone.
 * restoreExercisesFromServer starts an asynchronous request task with this object as its listener,
 * and the task later calls back either onExerciseHistoryReceived or
 * onExerciseHistoryRequestFailed. On success, each server entry is checked against the cached
 * history manager. Unmatched entries are converted to ExerciseInfo and added to the index in one
 * batch, a change notification goes out, and the completion listener receives the number added.
 */
package com.solveren.android.exerciselogging.restore;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManager;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.exercise.ExerciseInfo;
import com.solveren.android.exerciselogging.exercise.ExerciseNotFoundException;
import com.solveren.common.utils.TimeUtils;
import com.lorbebex.CardioTrainer.account.web.UploadedExerciseInfoResponse;
import com.lorbebex.CardioTrainer.account.web.UploadedExerciseInfoResponse.UploadedExerciseInfo;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseTypeDatabase;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Compares the exercise history from the noom server with the exercise history on this phone, and restores
 * exercise on the phone that only exist on the server.
 */
public class ExerciseHistoryFromServerRestorer implements UploadedExerciseHistoryRequesterTask.OnExerciseHistoryReceivedListener  {
	private final Context appContext;
	
	/**
	 * May be null; both callbacks check it before use.
	 */
	private OnRestoreExerciseHistoryCompleteListener listener;

	public interface OnRestoreExerciseHistoryCompleteListener {
		public void onRestoreExerciseHistoryComplete(int count);

		public void onRestoreExerciseHistoryFailed();
	}

	public ExerciseHistoryFromServerRestorer(Context context,
			OnRestoreExerciseHistoryCompleteListener onRestoreExerciseHistoryCompleteListener) {
		this.appContext = context;
		this.listener = onRestoreExerciseHistoryCompleteListener;
	}

	/**
	 * Returns at once; the outcome arrives later through the two listener callbacks below. The
	 * flag decides whether the task shows a progress dialog while it runs.
	 */
	public void restoreExercisesFromServer(boolean showProgressDialog) {
		new UploadedExerciseHistoryRequesterTask(appContext, this,
				showProgressDialog).execute();
	}

	// This method is called in the UI thread
	@Override
	public void onExerciseHistoryReceived(UploadedExerciseInfoResponse data) {
		long timeStartedDownload = System.currentTimeMillis();
		long timeFinishedPhase1 = System.currentTimeMillis();

		// Restored entries are collected first and added in one call. Because the index only
		// changes after the loop, server entries are never compared with each other, so two
		// near-identical server entries would both be restored.
		ArrayList<ExerciseInfo> newExercisesList = new ArrayList<ExerciseInfo>();
		
		// History was retrieved from the server and parsed in the background,
		// so now we need to insert anything on the server that is not on the phone.
		for (UploadedExerciseInfo exerciseInfo : data.uploadedExerciseInfos) {
			if (isExerciseMissingOnPhone(exerciseInfo)) {
				printDebugOutPut(exerciseInfo);
				
				// insert exercise
				ExerciseInfo restoredExercise = buildExerciseInfo(exerciseInfo);
				newExercisesList.add(restoredExercise);
			}
		}

		// With nothing missing, the history is left untouched and no notification is sent, but the
		// listener still gets a count of zero.
		if (newExercisesList.size() > 0) {
			ExerciseHistoryManager exerciseHistoryManager = ExerciseHistoryManagerCache
					.getCachedExerciseHistoryManager(appContext);

			exerciseHistoryManager.addExercisesInfoToIndex(newExercisesList);

			// Since we have changed the exercise history, send out a notification
			ExerciseHistoryManagerCache.notifyExerciseHistoryChanged();
		}
		
		if (listener != null) {
			listener.onRestoreExerciseHistoryComplete(newExercisesList.size());
		}
		long timeFinishedPhase2 = System.currentTimeMillis();
		float timeElapsedPhase1s = (timeFinishedPhase1 - timeStartedDownload) / 1000.0f;
		float timeElapsedPhase2s = (timeFinishedPhase2 - timeFinishedPhase1) / 1000.0f;
		DebugUtils.debugLog(TAG, "downloadTimeInSecs: " + String.valueOf(timeElapsedPhase1s));
		DebugUtils.debugLog(TAG, "savingTimeInSecs: " + String.valueOf(timeElapsedPhase2s));
	}


	@Override
	public void onExerciseHistoryRequestFailed() {
		if (listener != null) {
			listener.onRestoreExerciseHistoryFailed();
		}
	}

	private ExerciseInfo buildExerciseInfo(UploadedExerciseInfo exerciseInfo) {
		// Distance divided by 1000 over exercising time divided by 3,600,000; for example 5000 and
		// 1,800,000 give 5 / 0.5 = 10. A zero exercising time makes this float division yield
		// infinity, or NaN when distance is also zero.
		float avgSpeed = (exerciseInfo.distance / 1000.0f)
				/ (exerciseInfo.timeSpentExercising / (3600.0f * 1000));

		// The GMT offset is the phone's current one, computed from now, not from the exercise's
		// start time.
		ExerciseInfo exercise = ExerciseInfo.createTrackInfoFromParams(
				0, exerciseInfo.startTime,
				exerciseInfo.endTime, exerciseInfo.timeSpentExercising,
				exerciseInfo.distance, avgSpeed, exerciseInfo.calories,
				ExerciseTypeDatabase
						.getExerciseTypeFromString(exerciseInfo.exerciseType),
				exerciseInfo.isManualExercise, exerciseInfo.timeSent,
				TimeUtils.getLocalGmtOffsetInMinutes(new Date()));
		return exercise;
	}

	/**
	 * Scans every local track for each server entry, so the whole restore costs server count times
	 * local count lookups. A local track matches when its start time is under two seconds away and
	 * its exercising time is exactly equal. A track that cannot be loaded is logged and skipped
	 * rather than ending the search.
	 */
	private boolean isExerciseMissingOnPhone(UploadedExerciseInfo exerciseInfo) {
		ExerciseHistoryManager exerciseHistoryManager = ExerciseHistoryManagerCache
				.getCachedExerciseHistoryManager(appContext);
		for (int i = 0; i < exerciseHistoryManager.getNumberOfTracks(); ++i) {
			try {
				ExerciseInfo ex = exerciseHistoryManager.getExerciseInfo(i);
				if (isStartTimeWithinTwoSeconds(exerciseInfo, ex) &&
						exerciseInfo.timeSpentExercising == ex.timeSpentExercising) {
					return false;
				}
			} catch (ExerciseNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
	
	private boolean isStartTimeWithinTwoSeconds(UploadedExerciseInfo exerciseInfo1, ExerciseInfo exerciseInfo2) {
		// Strict comparison: start times 10,000 and 11,999 match, while 10,000 and 12,000 do not.
		return 2000 > Math.abs(exerciseInfo1.startTime - exerciseInfo2.startTime);
	}
	
	private void printDebugOutPut(UploadedExerciseInfo exerciseInfo) {
		DebugUtils.debugLog(TAG, "Restoring exercise " + exerciseInfo.id);
	}
	
	private static final String TAG = "ExerciseHistoryFromServerRestorer";

}
