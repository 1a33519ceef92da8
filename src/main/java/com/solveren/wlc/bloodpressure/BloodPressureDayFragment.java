/*
 * Shows one day's blood pressure reading or collects a new manual one, depending on the State
 * passed in the starting arguments under CURRENT_STATE_KEY. onViewCreated binds the views,
 * resolves the date and looks up that day's BloodPressureAction from the ActionStore, then setupUI
 * configures the three picker tapes and branches into show or input mode. In show mode, manual
 * readings can be edited and saved with the positive button, and the negative button either
 * deletes the reading or, for today's iHealth reading, deletes it and opens the measure screen
 * again. Input mode stores a new MANUAL action once systolic and diastolic have user-set values.
 * Every store or removal flags the trainer task UI for refresh before the screen finishes.
 */
package com.solveren.wlc.bloodpressure;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solveren.android.datastore.ActionStore;
import com.solveren.android.datastore.DataStore;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.android.ui.horizontalpicker.NumberPickerAdapter;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.datastore.actions.BloodPressureAction;
import com.solveren.wlc.bloodcommon.ChatWithCoachHelpButtonHelper;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.solveren.wlc.ui.measurements.InputPickerView;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.uiutils.ToastUtils;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.ui.StackedButton;
import com.lorbebex.resources.R;

import org.threeten.bp.LocalDate;

/**
 * This card allows to manually log a blood pressure measuremnet or see details of automatically logged measurement (like from ihealth).
 */
public class BloodPressureDayFragment extends BaseFragment implements InputPickerView.ClosedStateListener {
  /**
   * Ranges handed to each tape's NumberPickerAdapter, so the user can only pick values inside
   * them; pulse is the only tape that does not start at zero.
   */
  private static final int MIN_VALID_SYS = 0;
  private static final int MAX_VALID_SYS = 260;
  private static final int MIN_VALID_DIA = 0;
  private static final int MAX_VALID_DIA = 199;
  private static final int MIN_VALID_PULSE = 40;
  private static final int MAX_VALID_PULSE = 150;

  /**
   * Starting tape positions for input mode; show mode overwrites them with the stored reading,
   * except pulse when no heart rate is stored.
   */
  private static final int INITIAL_SYS = 120;
  private static final int INITIAL_DIA = 80;
  private static final int INITIAL_PULSE = 70;

  /**
   * Created in onCreateView and used by every dialog, toast, intent and finish call afterwards, so
   * onCreateView must run before onViewCreated and the handlers.
   */
  private FragmentContext context;

  private TextView titleView;
  private InputPickerView<Float> systolicPicker;
  private InputPickerView<Float> diastolicPicker;
  private InputPickerView<Float> pulsePicker;

  private View explanationView;

  private CustomFontView sourceView;
  private StackedButton stackedButton;

  private View rootView;

  private ActionStore actionStore;
  /**
   * Day being shown or logged; new manual readings are stored under it.
   */
  private LocalDate date;
  /**
   * Reading stored for date; show mode and the delete and remeasure dialogs depend on it being
   * present.
   */
  private BloodPressureAction action;

  /**
   * Key under which the starting arguments carry the State that selects show or input mode.
   */
  public static final String CURRENT_STATE_KEY = "CURRENT_STATE_KEY";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The context is built here because onViewCreated and all handlers use it.
    context = new FragmentContext(this);
    return ChatWithCoachHelpButtonHelper.createContainerViewWithHelpButtonAndHostedView(context, R.layout.blood_pressure_day_screen);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    rootView = view;
    titleView = (TextView) view.findViewById(R.id.blood_pressure_title);

    systolicPicker = (InputPickerView<Float>) view.findViewById(R.id.blood_pressure_sys_picker);
    diastolicPicker = (InputPickerView<Float>) view.findViewById(R.id.blood_pressure_dia_picker);
    pulsePicker = (InputPickerView<Float>) view.findViewById(R.id.blood_pressure_pulse_picker);

    explanationView = view.findViewById(R.id.blood_pressure_short_explanation);

    sourceView = (CustomFontView) view.findViewById(R.id.blood_pressure_source);

    stackedButton = (StackedButton) view.findViewById(R.id.blood_pressure_stacked_button);

    actionStore = DataStore.getInstance(context).actions();
    // Takes the date from the activity intent or saved state, falling back to today.
    date = ActivityDataUtils.getLocalDate(LocalDate.now(), getActivity().getIntent(), savedInstanceState);
    // setupUiForShowingResults throws if no action is found here.
    action = (BloodPressureAction) actionStore.query().byType(BloodPressureAction.class).byDate(date).fetchOne();

    // A missing State makes the switch in setupUI throw a NullPointerException.
    setupUI((State) context.getStartingArguments().getSerializable(CURRENT_STATE_KEY));
  }

  @Override
  public void onClosedStateChanged(InputPickerView pickerView, boolean isClosed) {
    /*
     * Close remaining tapes, except the picker that just now opened.
     */
    if (!isClosed) {
      // Example: opening the pulse tape closes diastolic and systolic; a tape reporting that it
      // closed leaves the others untouched.
      if (pickerView != diastolicPicker) {
        diastolicPicker.setClosed(true);
      }
      if (pickerView != systolicPicker) {
        systolicPicker.setClosed(true);
      }
      if (pickerView != pulsePicker) {
        pulsePicker.setClosed(true);
      }
    }
  }

  private boolean validateInputs() {
    // Pulse is optional; only systolic and diastolic need user-set values.
    return (systolicPicker.hasUserSetValue() && diastolicPicker.hasUserSetValue());
  }

  private void showDeleteEntryDialog() {
    // With no stored reading there is nothing to delete, so no dialog is shown.
    if (action != null) {
      SimpleDialog deleteDialog = SimpleDialog.createSimpleDialog(context)
          .withTitle(R.string.blood_common_measurement_delete_confirm_header)
          .withText(R.string.blood_common_measurement_delete_confirm_body)
          .withPositiveButton(R.string.simple_dialog_delete)
          .withNegativeButton(R.string.simple_dialog_cancel)
          .withOnClickListener(deleteOrRemeasureConfirmationHandler(false));

      deleteDialog.show();
    }
  }

  private void showConfirmRemeasureDialog() {
    if (action != null) {
      SimpleDialog deleteDialog = SimpleDialog.createSimpleDialog(context)
          .withTitle(R.string.blood_common_measurement_delete_confirm_header)
          .withText(R.string.blood_pressure_remeasure_confirm_body)
          .withPositiveButton(R.string.blood_pressure_replace)
          .withNegativeButton(R.string.simple_dialog_cancel)
          .withOnClickListener(deleteOrRemeasureConfirmationHandler(true));

      deleteDialog.show();
    }
  }

  /**
   * Shared by both dialogs: on the positive button it removes the stored action, flags the task UI
   * for refresh and, for a remeasure, opens the measure screen before finishing; any other button
   * only dismisses the dialog.
   */
  private DialogInterface.OnClickListener deleteOrRemeasureConfirmationHandler(final boolean remeasure) {
    DialogInterface.OnClickListener deleteOrRemeasureConfirmationHandler = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
          actionStore.removeByUuid(action.getUuid());

          NoomTrainerSettings trainerSettings = new NoomTrainerSettings(context);
          trainerSettings.setTasksUiNeedsRefresh(true);

          if (remeasure) {
            // Started before finish so the measure screen opens as this one closes.
            context.startActivity(SimpleModalCardActivity.getIntentToStartActivity(context, BloodPressureMeasureFragment.class));
          }

          context.finish();
        }

        dialog.dismiss();
      }
    };

    return deleteOrRemeasureConfirmationHandler;
  }

  private void setupTape(InputPickerView<Float> tape, int minValue, int maxValue, int property_string, String formatting, int initValue) {
    // Whole-number precision, so each tape yields integer values between minValue and maxValue.
    NumberPickerAdapter numberPickerAdapter = new NumberPickerAdapter(context,
                                                                      minValue, maxValue,
                                                                      NumberPickerAdapter.FractionalPrecisionMode.FractionalPrecisionModeWhole,
                                                                      NumberPickerAdapter.FractionalDisplayMode.FractionalDisplayModeFifths);

    tape.setValuePickerAdapter(numberPickerAdapter);
    tape.setLabel(getString(property_string));
    tape.setFormatting(formatting);
    // The fragment listens to every tape so opening one can close the others.
    tape.setClosedStateListener(this);
    tape.setValue((float) initValue);
  }

  /**
   * Sets up the UI based on the current set state.
   *
   * @param currentState One of the available (@link State).
   */
  private void setupUI(State currentState) {
    // All three tapes are configured before branching, so show mode can then overwrite their
    // values with the stored reading.
    setupTape(systolicPicker, MIN_VALID_SYS, MAX_VALID_SYS, R.string.blood_pressure_systolic, "%.0f mmHg", INITIAL_SYS);
    setupTape(diastolicPicker, MIN_VALID_DIA, MAX_VALID_DIA, R.string.blood_pressure_diastolic, "%.0f mmHg", INITIAL_DIA);
    setupTape(pulsePicker, MIN_VALID_PULSE, MAX_VALID_PULSE, R.string.blood_pressure_pulse, "%.0f BPM", INITIAL_PULSE);

    // Only the systolic tape starts open.
    diastolicPicker.setClosed(true);
    pulsePicker.setClosed(true);

    switch (currentState) {
      case SHOW:
      case SHOW_NO_REMEASURE:
        // SHOW allows remeasuring; SHOW_NO_REMEASURE passes false and always offers delete
        // instead.
        setupUiForShowingResults((currentState == State.SHOW) ? true : false);
        break;
      case INPUT:
        setupUiForAddingManualEntry();
        break;
      default:
        throw new IllegalStateException("Unsupported UI state requested: " + currentState);
    }
  }

  private void setupUiForShowingResults(boolean allowRemeasure) {
    // Set up button to show user guide bottom sheet.
    if (action != null) {
      ChatWithCoachHelpButtonHelper.buildCoachChatButton(context, rootView)
          .withUserGuideItem(R.string.blood_pressure_user_guide_url)
          .withPrefilledMessageText(R.string.blood_pressure_coach_message_reading_results, action.getSystolicMmHg(), action.getDiastolicMmHg())
          .build();
    } else {
      throw new IllegalStateException("No blood pressure measurement to show.");
    }

    titleView.setText(R.string.blood_pressure_day_title);

    // Only manual readings can be edited; tapes for device readings stay disabled.
    boolean isManualEntry = (action.getMeasurementSource() == BloodPressureAction.BloodPressureMeasurementSource.MANUAL);

    systolicPicker.setEnabled(isManualEntry);
    diastolicPicker.setEnabled(isManualEntry);
    pulsePicker.setEnabled(isManualEntry);

    setDiastolicReading(action.getDiastolicMmHg());
    setSystolicReading(action.getSystolicMmHg());
    // A null heart rate leaves the pulse tape at its initial position.
    setPulseReading(action.getHeartRate());

    // Manual readings also get forceSetValue on each tape, and pulse is skipped when no heart rate
    // is stored.
    if (isManualEntry) {
      diastolicPicker.forceSetValue((float) action.getDiastolicMmHg());
      systolicPicker.forceSetValue((float) action.getSystolicMmHg());
      if (action.getHeartRate() != null) {
        pulsePicker.forceSetValue((float) action.getHeartRate());
      }
    }

    explanationView.setVisibility(View.VISIBLE);
    explanationView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The explanation screen receives the stored systolic and diastolic values, not the
        // current tape values.
        Intent explanationIntent = SimpleModalCardActivity.getIntentToStartActivity(context, BloodPressureExplanationFragment.class)
            .putExtra(BloodPressureExplanationFragment.SYSTOLIC_KEY, action.getSystolicMmHg())
            .putExtra(BloodPressureExplanationFragment.DIASTOLIC_KEY, action.getDiastolicMmHg());
        context.startActivity(explanationIntent);
      }
    });

    sourceView.setVisibility(View.VISIBLE);
    setSource(action.getMeasurementSource());

    // Final copy so the click listener can read it.
    final boolean wasManualEntry = isManualEntry;
    stackedButton.getPositiveButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Edits are saved only for manual readings; device readings just close the screen.
        if (wasManualEntry) {
          updateManualReading();
        }
        context.finish();
      }
    });

    boolean isEntryForIHealth = (action.getMeasurementSource() == BloodPressureAction.BloodPressureMeasurementSource.IHEALTH_BP5);
    boolean isEntryForToday = DateUtils.isToday(action.getDate());

    stackedButton.showNegativeButton();

    // Remeasuring is offered only for today's iHealth entries when allowed; otherwise the entry can be deleted.
    if (isEntryForIHealth && isEntryForToday && allowRemeasure) {
      // Example: an iHealth reading dated today, shown with State.SHOW, gets the start-over button
      // that leads to remeasuring; the same reading under SHOW_NO_REMEASURE, or any manual
      // reading, gets delete.
      stackedButton.getNegativeButton().setText(R.string.blood_pressure_start_over).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showConfirmRemeasureDialog();
        }
      });
    } else {
      stackedButton.getNegativeButton().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showDeleteEntryDialog();
        }
      });
    }
  }

  private void setupUiForAddingManualEntry() {
    // Disable quick help coaching button
    ChatWithCoachHelpButtonHelper.disableCoachChatButton(rootView);

    // Input mode has no stored reading to show, so the coach button, explanation and source line
    // are not used.
    titleView.setText(R.string.blood_pressure_manual_logging_title);

    stackedButton.hideNegativeButton().getPositiveButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // When a required tape was never set, a toast is shown and the screen stays open.
        if (validateInputs()) {
          logManualReading();
          context.finish();
        } else {
          ToastUtils.showCenteredToast(context, R.string.blood_pressure_manual_input_validate_error, Toast.LENGTH_LONG);
        }
      }
    });

    // These views are not relevant to manual entry.
    explanationView.setVisibility(View.GONE);
    sourceView.setVisibility(View.GONE);
  }

  private void setSource(BloodPressureAction.BloodPressureMeasurementSource source) {
    String sourceName;

    // Any source other than IHEALTH_BP5 is labeled as manual.
    if (source == BloodPressureAction.BloodPressureMeasurementSource.IHEALTH_BP5) {
      sourceName = getString(R.string.blood_pressure_source_ihealth);
    } else {
      sourceName = getString(R.string.blood_pressure_source_manual);
    }

    sourceView.setText(String.format(getString(R.string.blood_pressure_source), sourceName));
  }

  private void updateManualReading() {
    if (action.getMeasurementSource() == BloodPressureAction.BloodPressureMeasurementSource.IHEALTH_BP5) {
      // Guards against editing a device reading even though its tapes are disabled in show mode.
      throw new IllegalStateException("It is not allowed to update an ihealth entry.");
    }

    boolean isUpdated = false;

    // Each value is written only if the user set it and it differs from the stored one. Example:
    // stored 120/80 with no pulse, user sets pulse to 72, so only the heart rate changes and the
    // action is stored once.
    if (systolicPicker.hasUserSetValue() && action.getSystolicMmHg() != getSystolicReading()) {
      action.setSystolicMmHg(getSystolicReading());
      isUpdated = true;
    }

    if (diastolicPicker.hasUserSetValue() && action.getDiastolicMmHg() != getDiastolicReading()) {
      action.setDiastolicMmHg(getDiastolicReading());
      isUpdated = true;
    }

    // A stored null heart rate counts as different, and equals is used because the heart rate is
    // an Integer.
    if (pulsePicker.hasUserSetValue() && (action.getHeartRate() == null || !action.getHeartRate().equals(getPulseReading()))) {
      action.setHeartRate(getPulseReading());
      isUpdated = true;
    }

    // Pressing save without changing anything stores nothing and does not flag a refresh.
    if (isUpdated) {
      actionStore.store(action);
      NoomTrainerSettings trainerSettings = new NoomTrainerSettings(context);
      trainerSettings.setTasksUiNeedsRefresh(true);
    }
  }

  private void logManualReading() {
    // The pulse may be null when the pulse tape has no value.
    actionStore.store(new BloodPressureAction(date, getSystolicReading(), getDiastolicReading(), getPulseReading(),
                                              BloodPressureAction.BloodPressureMeasurementSource.MANUAL));
    NoomTrainerSettings trainerSettings = new NoomTrainerSettings(context);
    trainerSettings.setTasksUiNeedsRefresh(true);
  }

  private int getSystolicReading() {
    return systolicPicker.getValue().intValue();
  }

  private void setSystolicReading(int reading) {
    systolicPicker.setValue((float) reading);
  }

  private int getDiastolicReading() {
    return diastolicPicker.getValue().intValue();
  }

  private void setDiastolicReading(int reading) {
    diastolicPicker.setValue((float) reading);
  }

  private Integer getPulseReading() {
    // Returns null when the pulse tape has no value, so the action gets no heart rate.
    return pulsePicker.getValue() == null ? null : pulsePicker.getValue().intValue();
  }

  private void setPulseReading(Integer reading) {
    if (reading != null) {
      pulsePicker.setValue((float) reading);
    }
  }

  /**
   * INPUT logs a new manual reading, SHOW displays one with remeasuring allowed, and
   * SHOW_NO_REMEASURE displays one with delete as the only negative action.
   */
  public enum State { INPUT, SHOW, SHOW_NO_REMEASURE }
}
