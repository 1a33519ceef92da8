/*
 * Shows a debug dialog for choosing any subset of Experiment values, then resets server data,
 * writes the chosen set to the SD card and clears application data before shutting down. The
 * instance acts as its own click and cancel listener, so the OK, Cancel and back-press paths all
 * come back through this object. The new selection is written only through
 * saveExperimentDataToSdCard; the preference copy is read solely for the dialog title.
 */
package com.lorbebex.noom.experiments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.noom.ResetUtils;
import com.lorbebex.noomserver.shared.Experiment;
import com.lorbebex.noomserver.shared.ExperimentData;

import java.util.ArrayList;
import java.util.List;

public class ManualExperimentSelector implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

	private Activity activity;
	/**
	 * Names follow Experiment.values() order, so list position i in the dialog maps back to the
	 * same enum constant.
	 */
	private String[] names;
	private SimpleDialog waitDialog;
	private ExperimentDataHelper experimentDataHelper;
	/**
	 * False until setFinishActivityCancel is called; when true, cancelling also finishes the host
	 * activity.
	 */
	private boolean shouldFinishActivityCancel;

	public ManualExperimentSelector(Activity activity) {
		this.activity = activity;
		names = getExperimentNames();
		waitDialog = SimpleDialog.createSimpleDialog(activity).withTitle("Please Wait...").withText("Please wait while the server is contacted...");
		// No positive button, so the user cannot close it; it is dismissed only when the SD card
		// write fails.
		waitDialog.withPositiveButtonEnabled(false);
		experimentDataHelper = new ExperimentDataHelper(activity);
		shouldFinishActivityCancel = false;
	}

	public void setFinishActivityCancel() {
		shouldFinishActivityCancel = true;
	}
	
	public void showDialogAndSelectExperiments() {
		ExperimentData experimentData = experimentDataHelper.getExperimentData();
		String activeExperiments = experimentData.debugGetActiveExperimentNames();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle("Active: " + activeExperiments);
		// Every item starts unchecked whatever is active now; with no item listener, choices are
		// read from the ListView when OK is pressed.
		builder.setMultiChoiceItems(this.names, new boolean[this.names.length], null);
		builder.setNegativeButton("Cancel", this);
		builder.setPositiveButton("OK", this);
		builder.setOnCancelListener(this);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private String[] getExperimentNames() {
		Experiment[] experiments = Experiment.values();
		String[] experimentNames = new String[experiments.length];
		for (int i = 0; i < experiments.length; i++) {
			experimentNames[i] = experiments[i].name();
		}
		return experimentNames;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// user-initiated cancel
		maybeFinishActivity();
	}
	
	private void maybeFinishActivity() {
		if (shouldFinishActivityCancel) {
			activity.finish();
		}
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any other button, which here can only be OK, takes the save path.
		if (which == DialogInterface.BUTTON_NEGATIVE) {			
			// cancel has been pressed
			dialog.cancel();
			maybeFinishActivity();
		} else {
			dialog.dismiss();
			waitDialog.show();
			
			List<String> selectedNames = getSelectedExperimentNames(dialog);
			
			// Built from scratch, so only the checked experiments are saved; nothing from the
			// current data carries over.
			ExperimentData experimentData = new ExperimentData();
			for (String name : selectedNames) {
				experimentData.addExperiment(Experiment.valueOf(name));
			}
			
			// A failed server reset only shows a warning; the SD card write still goes ahead.
			boolean onServerReset = ResetUtils.resetNoomDataOnSever(this.activity);
			if (!onServerReset) {
				SimpleDialog.createSimpleDialog(activity).withTitle("Failed").withText("Server-side reset failed, behavior will be unpredictable, try again.").show();
			}
			
			
			boolean success = experimentDataHelper.saveExperimentDataToSdCard(experimentData);
			
			if (!success) {
				waitDialog.dismiss();
				SimpleDialog.createSimpleDialog(activity).withTitle("Failed").withText("SD Card write failed.").show();				
			} else {
				// On success the app clears its data and shuts down, so nothing after this runs in
				// the current session.
				ResetUtils.clearApplicationDataCancelAlarmsAndShutDown(activity);
			}
		}
	}

	private List<String> getSelectedExperimentNames(DialogInterface dialog) {
		// Positions missing from the sparse array read as false, so unchecked items are skipped.
		SparseBooleanArray checked = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
		List<String> selectedNames = new ArrayList<String>();
		for (int i = 0; i < names.length; i++) {
			if (checked.get(i))
				selectedNames.add(names[i]);
		}
		return selectedNames;
	}
	
	
	
}
