package com.solveren.common.android.ui.horizontalpicker;

import android.content.Context;
import android.util.AttributeSet;

import com.solveren.common.utils.DateUtils;
import com.lorbebex.resources.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Renders a horizontal scrolling time picker.
 *
 * The time picker uses a 24-hour format internally but displays times in a 12-hour format
 * to the user.
 */

public class TimePicker extends ValuePickerView {

    private TimePickerAdapter timeAdapter;
    private SimpleDateFormat timeFormatter;

    private OnPositionChangingListener onPositionChangingListener;
    private OnPositionChangedListener onPositionChangedListener;

    // Position sent by setToTime, kept until the picker reports a different position.
    private int pendingPosition = -1;
    private int positionBeforePending = -1;

    public TimePicker(Context context) {
        super(context);
        init(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * 0..24 in Quarters gives 97 positions, one per 15 minutes. The last position, 24.0, is
     * midnight at the end of the day. Full ticks, and so labels, fall only on whole hours.
     */
    private void init(Context context, AttributeSet attrs) {
        timeFormatter = new SimpleDateFormat(context.getString(R.string.time_picker_result_time_format));

        // Time displayed from 0 to 24 hours (display is in 12 hours). 1/4 parts of an hour in the
        // picker tape.
        timeAdapter = new TimePickerAdapter(
                context,
                this,
                0, 24,
                NumberPickerAdapter.FractionalPrecisionMode.FractionalPrecisionModeQuarters,
                NumberPickerAdapter.FractionalDisplayMode.FractionalDisplayModeQuarters);
        setAdapter(timeAdapter);
    }

    /**
     * Gets the currently selected time from the picker.
     *
     * The date component of the Calendar object is the beginning of the Calendar day.
     *
     * @return  Calendar instance containing the time selected by the picker
     */
    public Calendar getSelectedTime() {
        // Before any position change has been reported, the position is -1, which maps to 15
        // minutes before the start of today. Until the scroll from setToTime is reported, the
        // position it was sent to is used.
        int position = getCurrentSelectedPosition();
        if (pendingPosition != -1) {
            if (position == positionBeforePending) {
                return getTimeAt(pendingPosition);
            }
            pendingPosition = -1;
        }
        return getTimeAt(position);
    }

    /**
     * Sets the picker to the specified time.
     */
    public void setToTime(Calendar timeToSet) {
        // Seconds are ignored, and minutes snap to the nearest quarter: 10:20 gives 10.333, and
        // round(41.33) gives position 41, which is 10:15.
        int currentHours = timeToSet.get(Calendar.HOUR_OF_DAY);
        int currentMinutes = timeToSet.get(Calendar.MINUTE);
        float currentHoursDecimal = currentHours + currentMinutes/60f;
        int position = timeAdapter.getPositionForValue(currentHoursDecimal);
        positionBeforePending = getCurrentSelectedPosition();
        pendingPosition = position;
        scrollToPosition(position);
    }

    /**
     * Gets the time at a particular position in the list.
     *
     * The date component of the Calendar object is the beginning of the Calendar day.
     */
    public Calendar getTimeAt(int position) {
        double nextDouble = timeAdapter.getValueAt(position);
        // Position 41 gives 10.25 hours, which is 615 minutes, or 10:15.
        int minutes = (int)(nextDouble * 60);

        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar = DateUtils.getBeginningOfDay(timeCalendar);
        timeCalendar.add(Calendar.MINUTE, minutes);
        return timeCalendar;
    }

    public String getFormattedTimeAt(int position) {
        Calendar time = getTimeAt(position);
        // Lowercases the formatter output, so "PM" becomes "pm".
        return timeFormatter.format(time.getTime()).toLowerCase();
   }
}
