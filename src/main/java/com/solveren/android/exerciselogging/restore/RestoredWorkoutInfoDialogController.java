/*
 * Shows a titled message dialog with a single OK button, and finishes the parent activity once
 * that button is clicked.
 */
package com.solveren.android.exerciselogging.restore;

import android.app.Activity;
import android.content.DialogInterface;

import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.resources.R;

public class RestoredWorkoutInfoDialogController implements DialogInterface.OnClickListener {

	private final Activity parentActivity;

	public RestoredWorkoutInfoDialogController(Activity parentActivity) {
		this.parentActivity = parentActivity;
	}

	/**
	 * Despite the name, the activity is not finished here; finishing waits for the click handled
	 * in onClick.
	 */
	public void showDialogAndFinish() {
		SimpleDialog.createSimpleDialog(parentActivity)
				.withTitle(R.string.account_msg_restore_no_workout_details_title)
				.withText(R.string.account_msg_restore_no_workout_details_body)
				.withPositiveButton(R.string.simple_dialog_ok)
				.withOnClickListener(this)
				.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		parentActivity.finish();
	}

}
