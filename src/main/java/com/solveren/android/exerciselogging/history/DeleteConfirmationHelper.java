/*
 * Shows a confirmation dialog and, if the user confirms, deletes either one logged exercise or the
 * whole history, then refreshes dependent state. The exercise number picks the mode: zero or above
 * removes that history position, -1 clears everything, and any other value hits a debug assertion.
 * After deleting, it notifies the history cache, refreshes the activity content, updates the
 * last-7-days notification and sends the info-changed broadcast, in that order. It can also finish
 * the calling activity.
 */
package com.solveren.android.exerciselogging.history;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManager;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.exercise.ExerciseNotFoundException;
import com.solveren.android.exerciselogging.exercise.contentprovider.ExerciseInfoChangedBroadcaster;
import com.solveren.android.foodlogging.userprofiles.CalorieBudgetUpdater;
import com.solveren.common.utils.DateUtils;
import com.lorbebex.CardioTrainer.weightloss.reminders.Last7DaysNotificationManager;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.noom.coachredesign.ExtraTaskHelper;
import com.lorbebex.resources.R;

public class DeleteConfirmationHelper implements DialogInterface.OnClickListener {

    private Activity activity;
    private int exerciseNum = Integer.MIN_VALUE;
    private boolean finishCaller;
	SimpleDialog dialog;

    public DeleteConfirmationHelper(Activity context, int exerciseNum, boolean finishCaller, int deleteMessageId) {
        this.activity = context;
		this.exerciseNum = exerciseNum;
		this.finishCaller = finishCaller;

        // This helper is the click listener for both buttons, so onClick handles both confirm and
        // cancel.
        dialog = SimpleDialog.createSimpleDialog(context)
            .withTitle(R.string.delete_exercise_headline)
			.withText(deleteMessageId)
			.withPositiveButton(R.string.simple_dialog_ok)
			.withOnClickListener(this)
			.withNegativeButton(R.string.simple_dialog_cancel);
    }
	
    public void show() {
        dialog.show();
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
        // Every button closes the dialog; only the positive button deletes, so cancel just
        // dismisses it.
        dialog.dismiss();

        switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				DebugUtils.debugLog("HistoryActivity", "Removing Exercise No." + exerciseNum);
				try {
				    deleteOneOrAllTacks();
				}
				catch (ExerciseNotFoundException e) {
				    Log.e("HistoryActivity", e.getMessage());
				}
				if (finishCaller) {
					activity.finish();
				}
				break;
		}
		
	}
	
	private void deleteOneOrAllTacks() throws ExerciseNotFoundException {
		final Context appContext = activity.getApplicationContext();

		if (exerciseNum >= 0) {
		    final ExerciseHistoryManager trackHistoryManager = getTrackHistoryManager();
			// Fetched before removal because its start time and task link are still needed after
			// it leaves the history.
			final Exercise deletedExercise = trackHistoryManager.getTrackAtPosition(exerciseNum);
			trackHistoryManager.removeTrackAtPosition(exerciseNum);
			new ExtraTaskHelper(appContext).maybeDeleteExerciseAsTask(deletedExercise);

			// The calorie budget is recomputed for the local date on which the deleted workout
			// started.
			CalorieBudgetUpdater.update(activity, DateUtils.getLocalDateFromTimeInMillis(deletedExercise.getStartTime()));
		} else if (exerciseNum == -1) {
			getTrackHistoryManager().clearExerciseHistory();
			new ExtraTaskHelper(appContext).deleteAllExerciseExtraTasks();
		} else {
			// For any other negative number nothing is deleted; if the assertion returns, the
			// refresh steps below still run.
			DebugUtils.assertError();
		}

        // These refresh steps run after either kind of deletion, so cached history, the screen,
        // the notification and broadcast receivers all see the new state.
        ExerciseHistoryManagerCache.notifyExerciseHistoryChanged();
		activity.onContentChanged();
		Last7DaysNotificationManager.showOrUpdateNotification(activity);
		ExerciseInfoChangedBroadcaster.onExerciseInfoChanged(activity);
	}

    public static void showDeleteExerciseDialog(Activity activityForActionCallback, int exerciseIndex, boolean finishActivityOnDelete) {
	// Uses the standard delete message for a single exercise.
	new DeleteConfirmationHelper(activityForActionCallback, exerciseIndex, finishActivityOnDelete, R.string.delete_exercise_text).show();
    }
	
    /**
     * Protected so a subclass can supply a different history manager.
     */
    protected ExerciseHistoryManager getTrackHistoryManager() {
        return ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(activity);
    }


}
