/*
 * Builds a dialog with a note field for sharing one exercise with the user's group, and acts as
 * that dialog's click listener. Confirming hands the exercise and the note to
 * GroupsDataController.postExerciseToGroup, passing null in place of an empty note. Either button
 * dismisses the dialog. The caller's dismiss listener is attached when the dialog is built.
 */
package com.solveren.android.groups;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.solveren.android.common.DensityUtils;
import com.solveren.android.exerciselogging.exercise.Exercise;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.resources.R;

public class ShareExerciseWithGroupDialogController implements DialogInterface.OnClickListener {
		
	private GroupsDataController groupsDataController;
	private final SimpleDialog dialog;	
	private final Exercise exercise;
	private final EditText userShareMessage;

	public ShareExerciseWithGroupDialogController(Context context, Exercise exercise, DialogInterface.OnDismissListener onDismissListener) {
		this.exercise = exercise;		
		dialog = SimpleDialog.createSimpleDialog(context)
				.withTitle(R.string.groups_share_dialog_title)
				.withLayoutAsContent(R.layout.groups_share_exercise_dialog_layout);		
		userShareMessage = (EditText) dialog.findViewById(R.id.groups_workout_note);
		// The field width is 80% of DensityUtils.SCREEN_WIDTH, e.g. 864 px on a 1080 px screen.
		userShareMessage.setWidth((int)(DensityUtils.SCREEN_WIDTH * 0.8f));
		dialog.withPositiveButton(R.string.groups_share_dialog_confirm)
				.withNegativeButton(R.string.groups_share_dialog_reject)
				.withOnClickListener(this)
				.setOnDismissListener(onDismissListener);
		groupsDataController = new GroupsDataController(context);
		
	}

	public void show() {
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		if (id == DialogInterface.BUTTON_POSITIVE) {
			String msg = null;
			// Only an exactly empty note becomes null; a note of spaces alone is posted as typed.
			if(!userShareMessage.getText().toString().equals("")){
				msg = userShareMessage.getText().toString();
			}
			groupsDataController.postExerciseToGroup(exercise, msg);
		}
		dialog.dismiss();
	}

	
}
