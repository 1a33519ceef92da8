/*
 * Keeps the chosen moment in one Calendar, which starts at the current time; every accepted pick
 * is written into it, and both text views are refreshed. A click opens the date picker first. The
 * time picker follows only when time picking is on and the date was accepted, so a refused date
 * also skips the time step. Each pick is tried on a copy and copied back only if it is not after
 * the range end.
 */
package com.solveren.android.exerciselogging.manualinput;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Shows a date (and optionally a time) in text views and lets the user change it with the
 * system pickers, opened by a click on the given view. A pick after the allowed range end is
 * refused with the given message.
 */
public class DateTimePickerController implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	private final Context context;
	private final boolean pickTime;
	private final TextView dateTextView;
	private final TextView timeTextView;
	private final Calendar dateAndTime = Calendar.getInstance();
	private String rangeEndMessage;
	/**
	 * Long.MAX_VALUE means there is no upper limit until setAllowedRangeEnd is called.
	 */
	private long allowedRangeEnd = Long.MAX_VALUE;

	public DateTimePickerController(Context context, boolean pickTime, TextView dateTextView, TextView timeTextView, View pickerButton, boolean openPickerNow) {
		this.context = context;
		this.pickTime = pickTime;
		this.dateTextView = dateTextView;
		this.timeTextView = timeTextView;
		if (pickerButton != null) {
			pickerButton.setOnClickListener(this);
		}
		updateDisplay();
		if (openPickerNow) {
			// onClick ignores its view, so the picker opens here even when pickerButton is null.
			onClick(pickerButton);
		}
	}

	public void setAllowedRangeEnd(String message, long rangeEndInMillis) {
		rangeEndMessage = message;
		allowedRangeEnd = rangeEndInMillis;
	}

	public void setDateAndTime(Calendar calendar) {
		dateAndTime.setTimeInMillis(calendar.getTimeInMillis());
		updateDisplay();
	}

	public long getDate() {
		return dateAndTime.getTimeInMillis();
	}

	@Override
	public void onClick(View view) {
		new DatePickerDialog(context, this, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
				dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar picked = (Calendar) dateAndTime.clone();
		// set(year, month, day) keeps the hour and minute already held, so the range check on a
		// new date uses the old time of day.
		picked.set(year, monthOfYear, dayOfMonth);
		if (acceptIfInRange(picked) && pickTime) {
			// dateAndTime already holds the accepted date here, so the time picker opens at its
			// stored time.
			new TimePickerDialog(context, this, dateAndTime.get(Calendar.HOUR_OF_DAY), dateAndTime.get(Calendar.MINUTE),
					android.text.format.DateFormat.is24HourFormat(context)).show();
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Calendar picked = (Calendar) dateAndTime.clone();
		picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
		picked.set(Calendar.MINUTE, minute);
		acceptIfInRange(picked);
	}

	private boolean acceptIfInRange(Calendar picked) {
		// The end itself is allowed: a pick equal to allowedRangeEnd is accepted, while one a
		// millisecond later is refused and dateAndTime stays unchanged.
		if (picked.getTimeInMillis() > allowedRangeEnd) {
			if (rangeEndMessage != null) {
				Toast.makeText(context, rangeEndMessage, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		dateAndTime.setTimeInMillis(picked.getTimeInMillis());
		updateDisplay();
		return true;
	}

	private void updateDisplay() {
		if (dateTextView != null) {
			dateTextView.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(dateAndTime.getTime()));
		}
		if (timeTextView != null) {
			timeTextView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(dateAndTime.getTime()));
		}
	}
}
