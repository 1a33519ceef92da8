/*
 * Shows the pedometer intro with a checkbox bound to the step-goal reminder setting. The box
 * starts checked only when that setting exists and is enabled, and each change writes the setting
 * back. Unchecking also cancels step notifications.
 */
package com.solveren.wlc.ui.tasklist.taskviews.fourdayramp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.activitymonitor.NotificationController;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.resources.R;

public class PedometerIntroFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    NoomTrainerSettings trainerSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The settings object is created here, before onViewCreated reads it.
        trainerSettings = new NoomTrainerSettings(new FragmentContext(this));
        return inflater.inflate(R.layout.pedometer_intro_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CheckBox notificationCheckbox = (CheckBox) view.findViewById(R.id.pedometer_intro_checkbox);
        // Because the listener is already attached, onCheckedChanged runs whenever setChecked
        // changes the box from its layout default. It then stores that value and, for false,
        // cancels step notifications.
        notificationCheckbox.setOnCheckedChangeListener(this); // Set listener before modifying state
        final boolean showNotification = trainerSettings.stepGoalReminderSettingExists() && trainerSettings
                .getStepGoalRemindersEnabled();
        notificationCheckbox.setChecked(showNotification);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        trainerSettings.setAreStepGoalRemindersEnabled(isChecked);
        if (!isChecked) {
            // Existing notifications are cancelled only on uncheck; checking the box schedules
            // nothing here.
            NotificationController.cancelStepNotifications(new FragmentContext(getActivity()));
        }
    }
}
