/*
 * Shows a title and five buttons, one for each blood glucose time slot, and reports the tapped
 * slot to one optional listener. Each button carries its slot as its view tag, so a single click
 * handler serves all of them.
 */
package com.solveren.wlc.bloodglucose;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solveren.shared.datastore.actions.BloodGlucoseAction;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

/**
 * Asks when the blood glucose is (or was) measured: one button per time slot.
 */
public class BloodGlucoseSelectTimeSlotView extends FrameLayout implements View.OnClickListener {

    /**
     * Receives the time slot of the button the user tapped.
     */
    public interface TimeSlotSelectedListener {
        void onTimeSlotSelected(BloodGlucoseAction.BloodGlucoseTimeSlot timeSlot);
    }

    private TimeSlotSelectedListener timeSlotSelectedListener;

    /**
     * @param isToday whether the measurement is taken now, rather than logged for an earlier day
     */
    public BloodGlucoseSelectTimeSlotView(FragmentContext context, boolean isToday) {
        super(context);
        // Inflates straight into this frame (attach is true), so the ids looked up below are
        // children of this view.
        context.getLayoutInflater().inflate(R.layout.blood_glucose_select_time_slot_view, this, true);

        TextView titleView = (TextView) findViewById(R.id.blood_glucose_select_time_slot_title);
        // The title wording depends on whether the reading is for today or for an earlier day.
        titleView.setText(isToday ? R.string.blood_glucose_select_time_slot_title_today
                : R.string.blood_glucose_select_time_slot_title_past);

        setUpButton(R.id.blood_glucose_time_slot_pre_meal, BloodGlucoseAction.BloodGlucoseTimeSlot.PRE_MEAL);
        setUpButton(R.id.blood_glucose_time_slot_post_meal, BloodGlucoseAction.BloodGlucoseTimeSlot.POST_MEAL);
        setUpButton(R.id.blood_glucose_time_slot_fasting, BloodGlucoseAction.BloodGlucoseTimeSlot.FASTING);
        setUpButton(R.id.blood_glucose_time_slot_pre_sleep, BloodGlucoseAction.BloodGlucoseTimeSlot.PRE_SLEEP);
        setUpButton(R.id.blood_glucose_time_slot_other, BloodGlucoseAction.BloodGlucoseTimeSlot.OTHER);
    }

    public void setTimeSlotSelectedListener(TimeSlotSelectedListener listener) {
        this.timeSlotSelectedListener = listener;
    }

    /**
     * Labels the button with the slot's display text and tags it with the slot for onClick to read
     * back. It also sends the button's clicks to this view.
     */
    private void setUpButton(int buttonId, BloodGlucoseAction.BloodGlucoseTimeSlot timeSlot) {
        TextView button = (TextView) findViewById(buttonId);
        button.setText(BloodGlucoseEntryUtils.getTimeSlotString(getContext(), timeSlot));
        button.setTag(timeSlot);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Taps made before a listener is set are dropped, not queued.
        if (timeSlotSelectedListener != null) {
            timeSlotSelectedListener.onTimeSlotSelected((BloodGlucoseAction.BloodGlucoseTimeSlot) view.getTag());
        }
    }
}
