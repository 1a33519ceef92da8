/*
 * Runs exercise uploads on a background thread for ExerciseSenderService. A start method stores
 * the send mode and its inputs in fields, then starts a low-priority thread that executes run().
 * run dispatches on the mode and uploads through ExerciseChunkUploader, recording the sent time in
 * the exercise history. It may post a toast on the main thread for a manual request, and it always
 * stops the service at the end. The fields written by the start methods are read by that new
 * thread.
 */
package com.solveren.android.exerciselogging.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManager;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.exercise.ExerciseInfo;
import com.solveren.android.exerciselogging.exercise.ExerciseNotFoundException;
import com.solveren.android.exerciselogging.exercise.SignedExerciseId;
import com.solveren.android.exerciselogging.settings.PreferenceUtils;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

public class ExerciseSender implements Runnable {
    public enum SendMode {SEND_SINGLE_EXERCISE, SEND_ALL_EXERCISES, SEND_DISCARDED_EXERCISE};
    private enum SendReturnCodes {SEND_SUCCESS, NO_NEED_TO_SEND, SEND_FAILURE};

    /**
     * Counts failures across one whole-history pass, not per exercise.
     */
    private static final int MAX_NUM_FAILED_UPLOADS = 5;

    private ExerciseHistoryManager fileManager;
    /**
     * -1 means no index was set; the single-exercise case in run asserts that one was.
     */
    private int exerciseNum = -1;
    /**
     * startSendingDiscardedExercise does not reset this, so it keeps an earlier value. It only
     * matters when a message is set, and the discarded case never sets one.
     */
    private boolean manualRequest = false;
    private SendMode sendMode = SendMode.SEND_ALL_EXERCISES;
    private ExerciseSenderService exerciseSendService = null;
    private Exercise discardedExercise;

    private ExerciseChunkUploader exerciseChunkUploader;

    public ExerciseSender(ExerciseSenderService _exerciseSendService) {
        exerciseSendService = _exerciseSendService;
        exerciseChunkUploader = new ExerciseChunkUploader(_exerciseSendService.getApplicationContext());
    }

    public void startSendingTotalHistory(boolean _manualRequest) {
        manualRequest = _manualRequest;
        sendMode = SendMode.SEND_ALL_EXERCISES;

        startSenderThread();
    }

    public void startSendingSingleExerciseFromHistory(int index, boolean _manualRequest) {
        exerciseNum = index;
        manualRequest = _manualRequest;
        sendMode = SendMode.SEND_SINGLE_EXERCISE;
        startSenderThread();
    }

    public void startSendingDiscardedExercise(Exercise _discardedExercise) {
        discardedExercise = _discardedExercise;
        sendMode = SendMode.SEND_DISCARDED_EXERCISE;;
        startSenderThread();
    }

    private void startSenderThread() {
        // The sender runs at the lowest thread priority, with this object as its Runnable.
        Thread thr = new Thread(null, this, "ExerciseSender");
        thr.setPriority(Thread.MIN_PRIORITY);
        thr.start();
    }

    public void run() {
        int messageStringID = 0;
        // Fetched on each run and cleared at the end, so the sender does not keep the history
        // manager between runs.
        fileManager = ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(exerciseSendService);

        //Get a reference to the current main UI thread (to pop toasts)
        Handler handler = new Handler(Looper.getMainLooper());

        switch(sendMode) {
            case SEND_ALL_EXERCISES:
                boolean sentSuccessfully = sendAllUnsentExercise(exerciseSendService);
                if(!sentSuccessfully) {
                    messageStringID = R.string.msg_tracks_upload_failed;
                }
                break;

            case SEND_SINGLE_EXERCISE:
                DebugUtils.assertTrue(exerciseNum != -1);
                // shouldResend true uploads the exercise even if it was sent before.
                // NO_NEED_TO_SEND counts as success here, including when the history lookup
                // failed.
                SendReturnCodes returnCode = sendExerciseFromHistory(exerciseSendService, exerciseNum, true);
                if(returnCode == SendReturnCodes.SEND_FAILURE) {
                    messageStringID = R.string.msg_track_upload_failed;
                } else {
                    messageStringID = R.string.msg_track_upload_successful;
                }
                break;

            case SEND_DISCARDED_EXERCISE:
                DebugUtils.assertTrue(discardedExercise != null);
                if(discardedExercise != null) {
                    String accessCode = getAccessCode(exerciseSendService);
                    // The result is ignored: a discarded exercise is not recorded in history, and
                    // no message is shown.
                    exerciseChunkUploader.sendExerciseToServer(discardedExercise, accessCode, true);
                }
                break;

        }

        //Toast a message if need, on the main UI thread
        if(manualRequest && (messageStringID != 0)){
            ToastRunnable tr = new ToastRunnable(exerciseSendService.getString(messageStringID));
            handler.post(tr);
        }

        fileManager = null;
        DebugUtils.debugLog("ExerciseSenderService", "stopSelf()");
        // stopSelf is called from the sender thread in every mode, so each start call ends the
        // service once its work is done.
        exerciseSendService.stopSelf();
    }

    /**
     * After each success the index resets to 0 and the scan restarts. The exercise just sent now
     * returns NO_NEED_TO_SEND and is skipped. A failure leaves i unchanged, so the same exercise
     * is retried, and the loop stops after five failures in total. Example: with exercises 0 and 2
     * unsent, it sends 0, restarts, skips 0 and 1, sends 2, restarts, and skips all three, ending
     * with 2 uploads.
     */
    private boolean sendAllUnsentExercise(ExerciseSenderService trackSendService) {
    	boolean uploadAllExercisesSuccessfully = false;
    	
        int numberToUpload = determineNumberToUpload(fileManager);
        int uploadedCounter = 0;
        int numFailedUploads = 0;
        for (int i=0; i < fileManager.getNumberOfTracks() && numFailedUploads < MAX_NUM_FAILED_UPLOADS; ) {
        	SendReturnCodes code = sendExerciseFromHistory(trackSendService, i, false);
        	if(code == SendReturnCodes.SEND_SUCCESS) {
        		//Start again from the first exercise after each successful upload.
        		i = 0;
        		uploadedCounter++;
        	} else if (code == SendReturnCodes.NO_NEED_TO_SEND) {
        		//As this element does not need to be sent, just move on to the next one
        		i++;
        	} else if (code == SendReturnCodes.SEND_FAILURE) {
        		numFailedUploads++;
        		//Wait briefly before retrying the same exercise.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        	}
        }
        
        //Only return true if all the valid/needing to be sent exercises were uploaded successfully
        if(uploadedCounter == numberToUpload) {
        	uploadAllExercisesSuccessfully = true;
        }
        
        return uploadAllExercisesSuccessfully;
    }

    private SendReturnCodes sendExerciseFromHistory(ExerciseSenderService trackSendService, int exerciseNum, boolean shouldResend) {
    	String access_code = getAccessCode(trackSendService);

        ExerciseInfo exerciseInfo;
    	Exercise exercise;
    	
        try {
			exerciseInfo = fileManager.getExerciseInfo(exerciseNum);
			// Without shouldResend an already-sent exercise is skipped. A missing exercise is also
			// reported as NO_NEED_TO_SEND, so the history loop moves past it instead of counting a
			// failure.
			if (!shouldResend && exerciseInfo.timeSent > 0)
				return SendReturnCodes.NO_NEED_TO_SEND;
			exercise = fileManager.getExerciseByKey(exerciseInfo.key);
    	} catch (ExerciseNotFoundException e) {
			e.printStackTrace();
			DebugUtils.assertError();
			return SendReturnCodes.NO_NEED_TO_SEND;
		}

        System.gc();
        SignedExerciseId signedExerciseId = exerciseChunkUploader.sendExerciseToServer(exercise, access_code, false);
        SendReturnCodes code; 
        if(signedExerciseId != null) {
            try {
                // Storing the sent time and signed id marks the exercise as sent, so later passes
                // skip it. If the exercise vanished meanwhile, the upload still counts as success.
                fileManager.setTimeSentByKey(exerciseInfo.key, System.currentTimeMillis(), signedExerciseId);
            } catch(ExerciseNotFoundException e) {/*Continue gracefully!*/}

            DebugUtils.debugLog("ExerciseSender", "Sent Exercise No= "+String.valueOf(exerciseNum)+" key= "+String.valueOf(exerciseInfo.key));
            code = SendReturnCodes.SEND_SUCCESS;
        } else {
            code = SendReturnCodes.SEND_FAILURE;
        }

		return code;
    }

    private String getAccessCode(Context context) {
    	// Falls back to a fixed default code when no access code is stored in preferences.
    	return PreferenceUtils.getAccessCodeWithDefaultValue(context, "n0c0de00");
    }

    /**
     * An inner class so the toast can use the service as its context. It is posted to the
     * main-looper handler because a toast must be shown from a thread that has a looper.
     */
    public class ToastRunnable implements Runnable {
        private String message = null;

        public ToastRunnable(String _message) {
            message = _message;
        }
        public void run() {
            Toast.makeText(exerciseSendService, message, Toast.LENGTH_LONG).show();
        }
    }

   /**
    * An entry counts as unsent when its sent time is zero or negative, matching the timeSent > 0
    * test that sendExerciseFromHistory uses to skip sent exercises.
    */
   private int determineNumberToUpload(ExerciseHistoryManager fileManager) {
        int numberToUpload = 0;
        int size = fileManager.getNumberOfTracks();
        for(int i=0; i < size; i++) {
            if(fileManager.getTimeSent(i) <= 0) {
                numberToUpload++;
            }
        }

        return numberToUpload;
    }
}
