/*
 * Keeps an AccountTasksDialog on screen while an AccountDataRestoreController restores the
 * account's data, and passes each lifecycle callback on to that controller. The restore starts on
 * the first onPostResume. Its start time is saved in the instance state, so a recreated activity
 * does not start it again. The controller's listener switches the dialog to its success view, and
 * leaving the dialog then finishes this activity and opens the main app.
 */
package com.solveren.wlc.signup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.solveren.common.utils.SqlDateUtils;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.resources.R;

import java.util.Calendar;

/**
 * Shows a screen to the user with data restoration progress.
 */
public class AccountDataRestoreActivity extends BaseFragmentActivity implements DialogInterface.OnDismissListener {

	private static final String SAVED_STATE_RESTORE_START_TIMESTAMP = "SAVED_STATE_RESTORE_START_TIMESTAMP";
	private AccountTasksDialog dialog;
	private AccountDataRestoreController restoreController;
	private Calendar restoreStartTimestamp;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dialog = new AccountTasksDialog(this, R.string.data_restore_loading, R.string.data_restore_success_no_name, this);
		dialog.show();

		// A saved timestamp here means the restore had already begun before the activity was
		// recreated.
		if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_STATE_RESTORE_START_TIMESTAMP)) {
			restoreStartTimestamp = SqlDateUtils.getCalendarFromLocalDateTimeString(savedInstanceState.getString(SAVED_STATE_RESTORE_START_TIMESTAMP));
		}

		FragmentContext fragmentContext = new FragmentContext(this);
		restoreController = new AccountDataRestoreController(fragmentContext, new Runnable() {
			@Override
			public void run() {
				onRestoreCompleted();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (restoreStartTimestamp != null) {
			outState.putString(SAVED_STATE_RESTORE_START_TIMESTAMP, SqlDateUtils.getSQLDateTimeString(restoreStartTimestamp));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		restoreController.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		restoreController.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		restoreController.onPause();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		// A new restore starts only when there is no timestamp. The timestamp is set first, so
		// onSaveInstanceState can store it from this point on.
		if (restoreStartTimestamp == null) {
			restoreStartTimestamp = Calendar.getInstance();
			restoreController.startDataRestore();
		}

		// This runs on every post-resume with the same start time, so the service can check for a
		// download that finished after the restore began.
		restoreController.onPostResume(restoreStartTimestamp);
	}

	private void onRestoreCompleted() {
		dialog.showSuccessView(true);
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, AccountDataRestoreActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Reached through AccountTasksDialog's success listener, which fires after the success
		// view is tapped or its timer runs out.
		finish();
		Intent intent = NoomLauncher.getIntentToLaunchNoom(this);
		startActivity(intent);
	}

}
