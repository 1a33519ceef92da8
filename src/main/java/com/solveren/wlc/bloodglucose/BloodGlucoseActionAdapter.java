/*
 * Renders blood glucose actions as list rows. Each row shows the glucose value with its unit, the
 * time-slot label, and one line that combines the measurement time with the source. getView reuses
 * a recycled row view when one is passed in and inflates the row layout only when none is. It then
 * fills the row's three text views from the item at that position.
 */
package com.solveren.wlc.bloodglucose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solveren.common.android.utils.TimeFormatUtils;
import com.solveren.shared.datastore.actions.BloodGlucoseAction;
import com.lorbebex.resources.R;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Passes resource id 0 because getView always inflates its own row layout, so ArrayAdapter's
 * default text-view row is never used.
 */
public class BloodGlucoseActionAdapter extends ArrayAdapter<BloodGlucoseAction> {
    public BloodGlucoseActionAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BloodGlucoseAction action = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.blood_glucose_list_item, parent, false);
        }

        TextView glucose = (TextView) convertView.findViewById(R.id.blood_glucose_value);
        TextView timeSlot = (TextView) convertView.findViewById(R.id.blood_glucose_timeslot);
        TextView timeAndSource = (TextView) convertView.findViewById(R.id.blood_glucose_time_source);

        glucose.setText(getContext().getString(R.string.blood_glucose_value_with_unit, action.getGlucoseMgDl()));
        timeSlot.setText(BloodGlucoseEntryUtils.getTimeSlotString(getContext(), action.getTimeSlot()));
        String timeAndSourceString = getTimeAndSourceString(action);
        timeAndSource.setText(timeAndSourceString);

        return convertView;
    }

    @Nullable
    private String getTimeAndSourceString(@Nonnull BloodGlucoseAction action) {
        String measurementSourceString = BloodGlucoseEntryUtils.getMeasurementSourceString(getContext(), action.getMeasurementSource());
        // With no time, the line is just the source label, which is null for a source that has no
        // label. With a time, the formatted time and the source label are merged through the
        // extra-info format string.
        if (action.getTime() != null) {
            String formattedTime = TimeFormatUtils.formatTime(getContext(), action.getTime());
            measurementSourceString = getContext().getString(R.string.blood_glucose_entry_extra_info_format, formattedTime, measurementSourceString);
        }

        return measurementSourceString;
    }
}
