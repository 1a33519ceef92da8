/*
 * Lets the user create a manual blood glucose reading, or edit and delete an existing one. If the
 * starting arguments carry an action UUID, that action is loaded in update mode. Otherwise the
 * screen starts in manual mode with the time slot that was passed in and a default glucose value.
 * The glucose picker and the time-slot label hold the edited state; saving reads them back,
 * turning the label text into a time slot through BloodGlucoseEntryUtils, and writes through the
 * action store. The positive button and a confirmed delete both flag the trainer task list for
 * refresh and finish the activity.
 */
package com.solveren.wlc.bloodglucose;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solveren.android.datastore.ActionStore;
import com.solveren.android.datastore.DataStore;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.android.ui.horizontalpicker.NumberPickerAdapter;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.datastore.actions.BloodGlucoseAction;
import com.solveren.wlc.bloodcommon.ChatWithCoachHelpButtonHelper;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.solveren.wlc.ui.measurements.InputPickerView;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.ui.StackedButton;
import com.lorbebex.resources.R;

import java.util.UUID;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

public class BloodGlucoseEntryFragment extends BaseFragment {
    /**
     * Together with GLUCOSE_MAX, sets the range of whole values the picker offers, from 20 to 600.
     */
    private static final int GLUCOSE_MIN = 20;
    private static final int GLUCOSE_MAX = 600;
    private static final int DEFAULT_GLUCOSE_LEVEL = 100;
    /**
     * Marker for "no reading yet", which bindUI replaces with 100; it lies below GLUCOSE_MIN, so
     * the picker can never produce it.
     */
    private static final int NO_GLUCOSE_VALUE = 0;

    public static final String ENTRY_UUID_KEY = "ENTRY_UUID_KEY";
    /**
     * Starting-argument key for the time slot preselected for a new reading.
     */
    public static final String INITIAL_TIME_SLOT_KEY = "INITIAL_TIME_SLOT_KEY";

    private TextView titleView;
    private InputPickerView<Float> glucosePicker;
    private TextView timeSlotView;
    private View shortExplanationView;
    private TextView sourceView;
    private StackedButton stackedButton;
    private FragmentContext context;
    private ActionStore actionStore;
    private LocalDate measurementDate;
    /**
     * Null in manual mode; when set it marks update mode and is read by shouldSaveAction,
     * saveAction and the delete listener.
     */
    private BloodGlucoseAction existingAction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is created here rather than in onViewCreated because the help-button
        // container needs it to build the view.
        this.context = new FragmentContext(this);
        return ChatWithCoachHelpButtonHelper.createContainerViewWithHelpButtonAndHostedView(context, R.layout.blood_glucose_entry_screen);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.actionStore = DataStore.getInstance(context).actions();

        titleView = (TextView) view.findViewById(R.id.blood_glucose_title);
        glucosePicker = (InputPickerView) view.findViewById(R.id.blood_glucose_glucose_picker);
        timeSlotView = (TextView) view.findViewById(R.id.blood_glucose_timeslot);
        shortExplanationView = view.findViewById(R.id.blood_glucose_short_explanation);
        sourceView = (TextView) view.findViewById(R.id.blood_glucose_source);
        stackedButton = (StackedButton) view.findViewById(R.id.blood_glucose_stacked_button);

        // Glucose picker
        glucosePicker.setLabel(context.getString(R.string.blood_glucose_glucose_label));
        glucosePicker.setFormatting(context.getString(R.string.blood_glucose_glucose_format_string));
        NumberPickerAdapter numberPickerAdapter =
            new NumberPickerAdapter(
                context,
                GLUCOSE_MIN,
                GLUCOSE_MAX,
                NumberPickerAdapter.FractionalPrecisionMode.FractionalPrecisionModeWhole,
                NumberPickerAdapter.FractionalDisplayMode.FractionalDisplayModeFifths
            );
        glucosePicker.setValuePickerAdapter(numberPickerAdapter);
        // The picker starts disabled, and bindUI enables it only for manually sourced readings, so
        // device readings keep a read-only value.
        glucosePicker.setEnabled(false);

        // createAction uses this date to decide whether to stamp the current time of day.
        measurementDate = ActivityDataUtils.getLocalDate(LocalDate.now(), getActivity().getIntent(), savedInstanceState);

        UUID actionUuid = (UUID) context.getStartingArguments().get(ENTRY_UUID_KEY);
        // The result of findByUuid is cast and used directly, so this UUID must identify a stored
        // blood glucose action.
        if (actionUuid != null) {
            // Update mode
            existingAction = (BloodGlucoseAction) actionStore.findByUuid(actionUuid);
            bindUI(true, existingAction.getMeasurementSource(), existingAction.getTimeSlot(), existingAction.getGlucoseMgDl());
            // In update mode, coach chat is prefilled with the stored value; manual mode disables
            // the button because no reading exists yet.
            ChatWithCoachHelpButtonHelper.buildCoachChatButton(context, view)
                .withUserGuideItem(R.string.blood_glucose_user_guide_url)
                .withPrefilledMessageText(
                    R.string.blood_glucose_coach_message_reading_results,
                    existingAction.getGlucoseMgDl()
                )
                .build();
        } else {
            // Manual mode
            BloodGlucoseAction.BloodGlucoseTimeSlot timeSlot = (BloodGlucoseAction.BloodGlucoseTimeSlot) context.getStartingArguments().get(INITIAL_TIME_SLOT_KEY);
            // Passing 0 makes bindUI show the default of 100.
            bindUI(false, BloodGlucoseAction.BloodGlucoseMeasurementSource.MANUAL, timeSlot, NO_GLUCOSE_VALUE);
            ChatWithCoachHelpButtonHelper.disableCoachChatButton(view);
        }

        stackedButton
            .getPositiveButton()
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The refresh flag and finish run even when nothing changed, so this button
                    // always closes the screen.
                    if (shouldSaveAction()) {
                        saveAction();
                    }
                    // Force the home screen to recreate its data
                    new NoomTrainerSettings(context).setTasksUiNeedsRefresh(true);
                    context.finish();
                }
            });

        final DialogInterface.OnClickListener deleteDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive choice deletes; the dialog is dismissed either way.
                // existingAction is set here because bindUI hides the button that opens this
                // dialog in manual mode.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    actionStore.removeByUuid(existingAction.getUuid());
                    // Force the home screen to recreate its data
                    new NoomTrainerSettings(context).setTasksUiNeedsRefresh(true);
                    context.finish();
                }
                dialog.dismiss();
            }
        };

        stackedButton
            .getNegativeButton()
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SimpleDialog dialog = SimpleDialog.createSimpleDialog(context)
                        .withTitle(R.string.blood_common_measurement_delete_confirm_header)
                        .withText(R.string.blood_common_measurement_delete_confirm_body)
                        .withPositiveButton(R.string.simple_dialog_delete)
                        .withNegativeButton(R.string.simple_dialog_no)
                        .withOnClickListener(deleteDialogListener);

                    dialog.show();
                }
            });

        shortExplanationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the picker's current value, cut to an int, and the time slot parsed back
                // from the label, so the explanation reflects edits that are not yet saved.
                Intent intent =
                    SimpleModalCardActivity.getIntentToStartActivity(context, BloodGlucoseExplanationFragment.class)
                        // Pass in the glucose value and time slot for the explanation screen
                        .putExtra("GLUCOSE_KEY", glucosePicker.getValue().intValue())
                        .putExtra("TIME_SLOT_KEY", BloodGlucoseEntryUtils.getTimeSlot(context, timeSlotView.getText().toString()));
                startActivity(intent);
            }
        });

        final BloodGlucoseTimeSlotFragment.TimeSlotSelectedListener timeSlotSelectedListener = new BloodGlucoseTimeSlotFragment.TimeSlotSelectedListener() {
            @Override
            public void onTimeSlotSelected(BloodGlucoseAction.BloodGlucoseTimeSlot timeSlot) {
                // Only the label changes; saving recovers the slot from this text, so the label is
                // the only record of the choice.
                timeSlotView.setText(BloodGlucoseEntryUtils.getTimeSlotString(context, timeSlot));
            }
        };

        timeSlotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is given the measurement date so it works on the same day as this
                // entry.
                BloodGlucoseTimeSlotFragment.startActivityForResult(context, timeSlotSelectedListener, measurementDate);
            }
        });
    }

    /**
     * Sets the title and the delete button's visibility by mode, shows the source label, opens the
     * picker for manual sources and loads the value. For example, manual mode passes 0, so the
     * picker shows 100.
     */
    private void bindUI(boolean isUpdate, BloodGlucoseAction.BloodGlucoseMeasurementSource source, BloodGlucoseAction.BloodGlucoseTimeSlot timeSlot, int glucose) {
        if (isUpdate) {
            titleView.setText(R.string.blood_glucose_entry_title);
        } else {
            // A new reading has nothing to delete, so the negative button is hidden.
            stackedButton.hideNegativeButton();
            titleView.setText(R.string.blood_glucose_manual_logging_title);
        }

        sourceView.setText(context.getString(R.string.blood_glucose_source_format_string, BloodGlucoseEntryUtils.getMeasurementSourceString(context, source)));
        if (source == BloodGlucoseAction.BloodGlucoseMeasurementSource.MANUAL) {
            glucosePicker.setEnabled(true);
            glucosePicker.setClosed(false);
            glucosePicker.showValueView();
        }
        timeSlotView.setText(BloodGlucoseEntryUtils.getTimeSlotString(context, timeSlot));
        int actualGlucose = (glucose == NO_GLUCOSE_VALUE) ? DEFAULT_GLUCOSE_LEVEL : glucose;
        glucosePicker.setValue((float) actualGlucose);
    }

    /**
     * For example, changing a stored 120 to 130 saves, and so does picking another slot; leaving
     * both unchanged skips the store write. A null picker value skips only the value comparison,
     * and the slot check still runs.
     */
    private boolean shouldSaveAction() {
        // Should save if we're creating a new action or if the glucose value or time slot of the existing action changed
        return (
            existingAction == null ||
            (glucosePicker.getValue() != null && existingAction.getGlucoseMgDl() != glucosePicker.getValue().intValue())
            || existingAction.getTimeSlot() != BloodGlucoseEntryUtils.getTimeSlot(context, timeSlotView.getText().toString())
        );
    }

    private void saveAction() {
        if (existingAction != null) {
            updateAction(existingAction);
        } else {
            createAction();
        }
    }

    private void createAction() {
        LocalTime measurementTime = null;
        // Readings for other days get a null time, which the list adapter then shows as the source
        // alone.
        if (DateUtils.isToday(measurementDate)) {
            measurementTime = LocalTime.now();
        }
        BloodGlucoseAction action = new BloodGlucoseAction(
            measurementDate,
            measurementTime,
            glucosePicker.getValue().intValue(),
            BloodGlucoseAction.BloodGlucoseMeasurementSource.MANUAL,
            BloodGlucoseEntryUtils.getTimeSlot(context, timeSlotView.getText().toString())
        );
        actionStore.store(action);
    }

    /**
     * Changes only the time slot and glucose value of the loaded object and stores that same
     * object, so its date, time and source stay as they were.
     */
    private void updateAction(BloodGlucoseAction action) {
        action.setTimeSlot(BloodGlucoseEntryUtils.getTimeSlot(context, timeSlotView.getText().toString()));
        action.setGlucoseMgDl(glucosePicker.getValue().intValue());
        actionStore.store(action);
    }
}
