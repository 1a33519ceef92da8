/*
 * Keeps the number tape of NumberPickerAdapter but labels full ticks with clock times, written in
 * the tape's own format and in lower case.
 */
package com.solveren.common.android.ui.horizontalpicker;

import android.content.Context;

import com.lorbebex.resources.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Displays time as string labels. Time is stored internally in a 24-hour format but displays
 * times in a 12-hour format.
 */
public class TimePickerAdapter extends NumberPickerAdapter {

    private SimpleDateFormat timeFormatter;
    private TimePicker timePicker;

    public TimePickerAdapter(Context context,
                             TimePicker timePicker,
                             int minValue,
                             int maxValue,
                             FractionalPrecisionMode precisionMode,
                             FractionalDisplayMode displayMode) {
        super(context, minValue, maxValue, precisionMode, displayMode);

        this.timePicker = timePicker;
        timeFormatter = new SimpleDateFormat(context.getString(R.string.time_picker_tape_time_format));
    }

    @Override
    public String getFormattedDataAt(int index) {
        // Uses the picker's own position-to-time mapping, so tick labels match what gets selected.
        // With TimePicker's quarter precision, index 6 gives 6/4 = 1.5 hours, which is 90 minutes
        // after the start of the day.
        Calendar time = timePicker.getTimeAt(index);
        return timeFormatter.format(time.getTime()).toLowerCase();
    }
}
