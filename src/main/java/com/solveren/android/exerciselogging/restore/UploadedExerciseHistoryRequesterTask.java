/*
 * Runs the history download off the UI thread and reports the outcome to a listener. onPreExecute
 * optionally shows a progress dialog, and performInBackground reads the stored access code and
 * calls the requester. onPostExecute or onCancelled then routes the result to one listener
 * callback and dismisses the dialog.
 */
package com.solveren.android.exerciselogging.restore;

import android.app.ProgressDialog;
import android.content.Context;

import com.solveren.android.common.async.NoomAsyncTask;
import com.lorbebex.CardioTrainer.account.web.UploadedExerciseInfoResponse;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

public class UploadedExerciseHistoryRequesterTask extends
		NoomAsyncTask<Void, Void, UploadedExerciseInfoResponse> {

	private OnExerciseHistoryReceivedListener onHistoryReceivedListener;
	private ProgressDialog progressDialog;
	private boolean showProgressDialog;

	public UploadedExerciseHistoryRequesterTask(Context context,
			OnExerciseHistoryReceivedListener onHistoryReceivedListener,
			boolean showProgressDialog) {
		super(context);
		this.onHistoryReceivedListener = onHistoryReceivedListener;
		this.showProgressDialog = showProgressDialog;
		// The listener is called without null checks in every callback, so its presence is
		// asserted up front.
		DebugUtils.assertTrue(onHistoryReceivedListener != null);
	}

	@Override
	public void onPreExecute() {
		if (showProgressDialog) {
			this.progressDialog = ProgressDialog
					.show(context,
							context.getString(R.string.account_restore_exercise_history_dialog_title),
							context.getString(R.string.account_restore_exercise_history_dialog_body));
		}
		super.onPreExecute();
	}

	@Override
	public UploadedExerciseInfoResponse performInBackground(Void... args) {
		AccessCodeSettings accessCodeSettings = new AccessCodeSettings(context);

		UploadedExerciseHistoryRequester uploadedExerciseHistoryRequester = new UploadedExerciseHistoryRequester();
		UploadedExerciseInfoResponse uploadedExerciseInfoResponse = uploadedExerciseHistoryRequester
				.doRequest(accessCodeSettings.getAccessCode());
		return uploadedExerciseInfoResponse;
	}

	@Override
	public void onPostExecute(UploadedExerciseInfoResponse response) {
		if (response != null) {
			// A null response covers any decoding failure. The dialog is dismissed only after the
			// listener returns, so it stays visible while the restore runs.
			onHistoryReceivedListener.onExerciseHistoryReceived(response);
		} else {
			onHistoryReceivedListener.onExerciseHistoryRequestFailed();
		}
		maybeHideProgressDialog();
		super.onPostExecute(response);
	}

	@Override
	public void onCancelled() {
		// Cancellation is reported as a failure, so the listener hears one of its two callbacks
		// either way.
		maybeHideProgressDialog();
		onHistoryReceivedListener
				.onExerciseHistoryRequestFailed();
		super.onCancelled();
	}

	private void maybeHideProgressDialog() {
		// progressDialog stays null when the flag is off, so the null check alone already covers
		// that case.
		if (showProgressDialog && progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public interface OnExerciseHistoryReceivedListener {
		public void onExerciseHistoryReceived(
				UploadedExerciseInfoResponse exerciseHistory);

		public void onExerciseHistoryRequestFailed();
	}

}
