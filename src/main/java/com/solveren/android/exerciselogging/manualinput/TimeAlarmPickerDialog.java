/*
 * Shows a dialog with a time picker and, optionally, a reminder spinner, and hands the chosen hour
 * and minute to a callback when the positive button is pressed. The constructor builds everything
 * in one go: the title, the buttons, the inflated layout and the picker state. Only when showAlarm
 * is true does it also set up the spinner and its parallel array of minute values. Each change in
 * the picker rewrites the title with the formatted time. The reminder getter and setter translate
 * between spinner positions and minute values, so they depend on that spinner setup.
 */
package com.solveren.android.exerciselogging.manualinput;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.solveren.android.exerciselogging.uiutils.memoryleaks.WeakDialogListener;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

import java.text.DateFormat;
import java.util.Calendar;

public class TimeAlarmPickerDialog extends SimpleDialog implements DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {
	
	public interface OnTimeSetListener {
		void onTimeSet(int hourOfDay, int minute);
	}
	
	/**
	 * Spinner position selected when the spinner is built; setReminderInMinutes can replace it
	 * later.
	 */
	private static final int INDEX_OF_DEFAULT_VALUE = 3;
	
	private final TimePicker timePicker;
	private final DateFormat shortTimeFormatter;
	private final OnTimeSetListener onTimeSetListener;	
	private Spinner alarmTimeSpinner;
	/**
	 * Minute values that run parallel to the displayed alarm_times entries; a spinner position
	 * indexes this array, so both resources must have the same length and order.
	 */
	private String[] alarmTimeValues;
	private final boolean showAlarm;
	
	public TimeAlarmPickerDialog(Context context, OnTimeSetListener onTimeSetListener, int currentHour, int currentMinute, boolean showAlarm) {
		super(context);
		// Assigned before the first updateTitle call, which formats with it.
		this.shortTimeFormatter = android.text.format.DateFormat.getTimeFormat(context);
		this.onTimeSetListener = onTimeSetListener;
		this.updateTitle(currentHour, currentMinute);
		this.showAlarm = showAlarm;
		if (showAlarm) {
			this.setTitle(R.string.workout_schedule_remind_me);
		} else {
			this.updateTitle(currentHour, currentMinute);
		}
		this.withPositiveButton(R.string.workout_schedule_set_text);
		this.withNegativeButton(R.string.workout_schedule_cancel_text);
		this.withOnClickListener(new WeakDialogListener(this, null));
		
		LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = factory.inflate(R.layout.time_alarm_picker_dialog, null);
		this.withCustomView(dialogView);

		timePicker = (TimePicker) dialogView.findViewById(R.id.scheduled_time);
		timePicker.setCurrentHour(currentHour);
		timePicker.setCurrentMinute(currentMinute);
		timePicker.setOnTimeChangedListener(this);
		// The 24-hour mode follows the device setting, which is the same setting getTimeFormat
		// uses for the title.
		timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(context));
		
		if (showAlarm) {
			initializeAlarmSpinner(context, dialogView);
		}
	}

	private void initializeAlarmSpinner(Context context, View dialogView) {
		alarmTimeSpinner = (Spinner) dialogView.findViewById(R.id.alarm_spinner);
		final ArrayAdapter<CharSequence> visibleValuesAdapter = ArrayAdapter.createFromResource(
				context, R.array.alarm_times, android.R.layout.simple_spinner_item);
		visibleValuesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		alarmTimeSpinner.setAdapter(visibleValuesAdapter);
		alarmTimeSpinner.setSelection(INDEX_OF_DEFAULT_VALUE);
		
		alarmTimeValues = context.getResources().getStringArray(R.array.alarm_times_values);
		dialogView.findViewById(R.id.alarm_reminder_picker).setVisibility(View.VISIBLE);
	}
	
	public void onClick(DialogInterface dialog, int which) {
		if (onTimeSetListener != null && which == DialogInterface.BUTTON_POSITIVE) {
			// Clearing focus commits an edit still in progress in the picker before hour and
			// minute are read.
			timePicker.clearFocus();
			onTimeSetListener.onTimeSet(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		}
		// Every button closes the dialog, but only the positive one reports the time.
		dialog.dismiss();
	}
	
	public void updateTime(int hourOfDay, int minutOfHour) {
		timePicker.setCurrentHour(hourOfDay);
		timePicker.setCurrentMinute(minutOfHour);
	}
	
	/**
	 * Starts from the current date and replaces only hour and minute, so the short formatter shows
	 * just the chosen time; for example, 14 and 5 become 14:05 or 2:05 PM, depending on locale and
	 * the 24-hour setting.
	 */
	private void updateTitle(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		this.setTitle(shortTimeFormatter.format(c.getTime()));
	}

	/**
	 * Runs on each picker change, including when the alarm title was set, and replaces the current
	 * title with the formatted time.
	 */
	public void onTimeChanged(TimePicker view, int hourOfDay, int minuteOfHour) {
		updateTitle(hourOfDay, minuteOfHour);
	}
	
	/**
	 * Selects the entry whose parsed value equals the argument, or position 0 if none matches; for
	 * values {5, 10, 15}, asking for 10 selects position 1 and asking for 7 selects 0. Requires
	 * showAlarm, because the arrays are only set up then.
	 */
	public void setReminderInMinutes(int reminderInMinutes) {
		DebugUtils.assertTrue(showAlarm);
		int indexOfDesiredValue = 0;
		for (int i = 0; i < alarmTimeValues.length; i++) {
			if (Integer.parseInt(alarmTimeValues[i]) == reminderInMinutes) {
				indexOfDesiredValue = i;
				break;
			}
		}
		alarmTimeSpinner.setSelection(indexOfDesiredValue);
	}
	
	public int getReminderInMinutes() {
		DebugUtils.assertTrue(showAlarm);
		// Returns the value at the selected position; every entry must parse as an integer, or
		// parseInt throws.
		return Integer.parseInt(alarmTimeValues[alarmTimeSpinner.getSelectedItemPosition()]);
	}
}
