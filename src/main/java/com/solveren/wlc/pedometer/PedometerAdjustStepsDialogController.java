/*
 * Shows a dialog where the user edits today's step count, starting from the count given to the
 * constructor. On Save, onClick parses the field and saveEnteredSteps either warns once about a
 * lower value and keeps the dialog open, or stores the new count in the walk and the activity
 * monitor, tells the listener and sends a tracking event. The TextWatcher keeps Save disabled
 * while the field is empty. show must be called first, because it creates the dialog and field
 * that the other methods use.
 */
package com.solveren.wlc.pedometer;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solveren.coachbase.CoachBaseApi;
import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.sync.NoomWalkStepReceiver;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.resources.R;

public class PedometerAdjustStepsDialogController implements DialogInterface.OnClickListener, TextWatcher
{
	private EditText editStepsText;
	private SimpleDialog editStepsDialog;

	/**
	 * Five digits caps input at 99999, which also keeps Integer.parseInt within int range.
	 */
	public static final int MAX_STEP_COUNT_DIGITS = 5;

	private Context context;
	/**
	 * Counts warnings shown, so only the first attempt to lower the count is stopped.
	 */
	private int numberOfConfirms = 0;
	private final int initialStepCount;
	private OnManualStepChangeListener listener;

	public interface OnManualStepChangeListener
	{
		public void onManualStepChange(int newStepCount);
	}


	public PedometerAdjustStepsDialogController(Context context, OnManualStepChangeListener listener, int currentStepCount)
	{
		this.context = context;
		this.initialStepCount = currentStepCount;
		this.listener = listener;
	}

	public void show()
	{
		editStepsDialog = new SimpleDialog(context)
		.withTitle(R.string.pedometer_dialog_title)
		.withLayoutAsContent(R.layout.edit_text_dialog_content_layout);

		initializeDialogContentView();

		editStepsDialog.withNegativeButton(R.string.simple_dialog_cancel)
		.withPositiveButton(R.string.simple_dialog_save)
		.withOnClickListener(this)
		.show();
	}

	private void initializeDialogContentView()
	{
		TextView text = ((TextView)editStepsDialog.getContent().findViewById(R.id.edit_text_dialog_text));
		text.setText(R.string.pedometer_dialog_text);

		editStepsText = (EditText)editStepsDialog.getContent().findViewById(R.id.edit_text_dialog_edit_text);
		editStepsText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editStepsText.setText(Integer.toString(initialStepCount));
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(MAX_STEP_COUNT_DIGITS);
		editStepsText.setFilters(filterArray);
		// Puts the caret after the prefilled number, and select-all on focus lets typing replace
		// it.
		editStepsText.setSelection(editStepsText.length());
		editStepsText.setSelectAllOnFocus(true);
		editStepsText.addTextChangedListener(this);
	}

	/**
	 * Given a steps entered by the user, apply the step change.
	 * @param newStepCount
	 * @return true if the dialog may be dismissed.
	 */
	private boolean saveEnteredSteps(int newStepCount)
	{
		boolean saved = false;
		// With an initial count of 5000, saving 4000 shows the toast and returns false; pressing
		// Save again with any lower value goes through, since numberOfConfirms is now 1.
		if (newStepCount < initialStepCount && numberOfConfirms < 1)
		{
			// Ask the user to confirm the lowering of the steps count.
			numberOfConfirms++;
			Toast warningToast = Toast.makeText(context, R.string.pedometer_dialog_reducing_steps_warning_toast, 
					Toast.LENGTH_SHORT);
			warningToast.show();
		}
		else
		{
			// Saving an unchanged value stores and reports nothing but still lets the dialog
			// close.
			if (newStepCount != initialStepCount)
			{
				// Store the new step count in the walk.
				NoomWalkStepReceiver.updateStepCountInWalk(context, newStepCount);

				// Update the activity monitor with the new step count.
				ActivityMonitorController.getInstance(context).manuallyUpdateStepCount(newStepCount);

				if(listener != null)
					listener.onManualStepChange(newStepCount);

				String initialStepsString = Integer.toString(initialStepCount);
				String newStepsString = Integer.toString(newStepCount);

				CoachBaseApi.eventTracker("noom_pedometer_manual_adjustment").withInfoComponent("org_steps",
						initialStepsString).withInfoComponent("new_steps", newStepsString).send();

			}
			saved = true;
		}

		return saved;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Cancel dismisses; a Save whose text does not parse also dismisses, because the catch
		// leaves this true.
		boolean shouldDismiss = true;
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			try
			{
				int stepCount = Integer.parseInt(editStepsText.getText().toString());
				shouldDismiss = saveEnteredSteps(stepCount);
			}
			catch (NumberFormatException e)
			{
				// Do nothing
			}
		}

		if (shouldDismiss)
		{
			editStepsDialog.dismiss();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Empty text disables Save, so a blank field cannot reach parseInt through the button.
		editStepsDialog.withPositiveButtonEnabled(s.length() != 0);
	}
}
