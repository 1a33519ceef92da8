/*
 * Runs a blood glucose measurement screen that either reads a value from a Bluetooth BG5 meter or
 * hands off to manual entry. The Bluetooth connect flow controller tracks support, enabling,
 * pairing and power. The BG5 controller tracks the meter's progress, and both report changes
 * through listeners that call bindUi. bindUi turns the chosen time slot, the date, the tracking
 * mode and both controller states into one ViewState, then swaps in the matching view and
 * configures the coach chat button. A successful reading is stored as an action and opens the
 * entry screen with its UUID. The debug extra forces a fixed ViewState and skips the automatic
 * reconnect.
 */
package com.solveren.wlc.bloodglucose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solveren.android.datastore.ActionStore;
import com.solveren.android.datastore.DataStore;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.curriculum.configuration.CurriculumConfiguration;
import com.solveren.shared.datastore.actions.BloodGlucoseAction;
import com.solveren.wlc.bloodcommon.ChatWithCoachHelpButtonHelper;
import com.solveren.wlc.bloodcommon.IHealthBluetoothConnectFlowController;
import com.solveren.wlc.bloodcommon.IHealthDeviceFlowView;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.FullscreenDialog;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.resources.R;

import java.util.UUID;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

public class BloodGlucoseMeasureFragment extends BaseFragment {
    /**
     * getView shows the connection error only when the attempt count equals this value exactly,
     * not when it is at or above it.
     */
    private static final int CONNECTION_ATTEMPTS_FAIL_COUNT = 4;
    /**
     * When present, its string value must name a ViewState constant. bindUi then renders that
     * state directly, ignoring slot, date, mode and device state, and onViewCreated does not turn
     * on reconnect.
     */
    public static final String EXTRA_DEBUG_VIEW_STATE = "EXTRA_DEBUG_VIEW_STATE";

    private FragmentContext context;
    private ActionStore actionStore;
    private View rootView;

    private BloodGlucoseSelectTimeSlotView selectTimeSlotView;
    private IHealthDeviceFlowView turnOnDeviceView;
    private IHealthBluetoothConnectFlowController iHealthBluetoothConnectFlowController;
    private IHealthBG5Controller bg5Controller;

    /**
     * Null until the user picks a slot. While it is null, bindUi shows the slot picker and
     * startManualLogging routes through the time slot screen.
     */
    private BloodGlucoseAction.BloodGlucoseTimeSlot measurementTimeSlot;
    /**
     * For any date other than today, bindUi skips the meter flow and goes straight to manual
     * logging.
     */
    private LocalDate measurementDate;

    public enum ViewState {BLUETOOTH_NOT_SUPPORTED, BLUETOOTH_NOT_ENABLED, BLUETOOTH_PAIR_DEVICE, BLUETOOTH_TURN_ON_DEVICE, SELECT_TIME_SLOT,
        METER_NOT_CONNECTED, METER_INSERT_STRIP, METER_STRIP_INSERTED, METER_ANALYZING}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here rather than in onViewCreated because the help-button container returned below
        // is built from this context.
        context = new FragmentContext(this);
        actionStore = DataStore.getInstance(context).actions();
        // The returned container becomes rootView. Every screen state is placed into it through
        // setContent, and the coach chat button lives in it as well.
        return ChatWithCoachHelpButtonHelper.createContainerViewWithHelpButton(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        // The date is resolved from the starting arguments and the saved state, with today's date
        // also passed in.
        measurementDate = ActivityDataUtils.getLocalDate(LocalDate.now(), context.getStartingArguments(), savedInstanceState);
        // Reset each time the view is created, so the first bindUi lands on the slot picker unless
        // the debug extra is set.
        measurementTimeSlot = null;

        // The picker is told whether the measurement date is today.
        selectTimeSlotView = new BloodGlucoseSelectTimeSlotView(context, DateUtils.isToday(measurementDate));
        selectTimeSlotView.setTimeSlotSelectedListener(new BloodGlucoseSelectTimeSlotView.TimeSlotSelectedListener() {
            @Override
            public void onTimeSlotSelected(BloodGlucoseAction.BloodGlucoseTimeSlot timeSlot) {
                measurementTimeSlot = timeSlot;
                // Re-rendering with a slot set moves bindUi on to manual logging or to the
                // Bluetooth and meter states.
                bindUi();
            }
        });

        // Kept as a field because METER_NOT_CONNECTED reuses this same view with its button
        // hidden.
        turnOnDeviceView = new IHealthDeviceFlowView(context)
            .setHeadline(R.string.blood_glucose_turn_on_title)
            .setText(R.string.blood_glucose_turn_on_subtitle)
            .setBodyImage(R.drawable.blood_glucose_glucometer)
            .setLogManuallyOnClickListener(createLogManuallyOnClickListener());

        // Local because only the connect flow controller needs it. It is handed over together with
        // turnOnDeviceView.
        IHealthDeviceFlowView notPairedView = new IHealthDeviceFlowView(context)
            .setHeadline(R.string.blood_glucose_select_device_title)
            .setText(R.string.blood_glucose_select_device_subtitle)
            .setBodyImage(R.drawable.blood_glucose_not_paired_image)
            .setButtonText(R.string.blood_glucose_select_device_title)
            .setLogManuallyOnClickListener(createLogManuallyOnClickListener());

        IHealthBluetoothConnectFlowController.BluetoothConnectFlowListener bluetoothConnectFlowListener = new IHealthBluetoothConnectFlowController.BluetoothConnectFlowListener() {
            @Override
            public void onViewChanged() {
                bindUi();
            }
        };

        // Gets the manual-log listener and both prebuilt views. Its state and isConnected drive
        // the Bluetooth branch of bindUi.
        iHealthBluetoothConnectFlowController = new IHealthBluetoothConnectFlowController(context, bluetoothConnectFlowListener, "BG5",
            createLogManuallyOnClickListener(), notPairedView, turnOnDeviceView);

        bg5Controller = new IHealthBG5Controller(context, new IHealthBG5Controller.BG5Listener() {
            @Override
            public void onMeasurementFail(IHealthBG5Controller.BluetoothMeasurementError error) {
                // The error dialog is shown first, then bindUi re-renders for whatever state the
                // meter is left in.
                showMeasurementError(error);
                bindUi();
            }

            @Override
            public void onStateChange(IHealthBG5Controller.State state) {
                bindUi();
            }

            @Override
            public void onMeasurementSuccess(final int glucose) {
                // Stored with the current date and time, not measurementDate. bindUi only reaches
                // the meter screens when measurementDate is today.
                final UUID uuid = saveMeasurementFromIHealthDevice(glucose, measurementTimeSlot);
                Intent resultsIntent = SimpleModalCardActivity.getIntentToStartActivity(context, BloodGlucoseEntryFragment.class);
                // ENTRY_UUID_KEY carries the UUID of the stored action to the entry screen.
                resultsIntent = ActivityDataUtils.getActivityStarter(context, resultsIntent).getIntent().putExtra("ENTRY_UUID_KEY", uuid);
                startActivity(resultsIntent);
                // The entry screen is started before this host is finished, so the measurement
                // screen is gone once the results appear.
                context.finish();
            }
        });

        if (! context.getStartingArguments().containsKey(EXTRA_DEBUG_VIEW_STATE)) {
            // Only live sessions start reconnecting to the meter, so debug previews of a fixed
            // state do not drive the BG5 controller from here.
            bg5Controller.setReconnect(true);
        }

        bindUi();
    }

    @Override
    public void onDestroy() {
        // Both controllers are closed before the superclass teardown.
        bg5Controller.close();
        iHealthBluetoothConnectFlowController.close();

        super.onDestroy();
    }

    private void bindUi() {
        if (context.getStartingArguments().containsKey(EXTRA_DEBUG_VIEW_STATE)) {
            String viewStateName =  context.getStartingArguments().getString(EXTRA_DEBUG_VIEW_STATE);
            // Enum valueOf throws IllegalArgumentException if the extra does not name a constant.
            final ViewState viewState = ViewState.valueOf(viewStateName);
            adjustCoachChatButton(viewState);
            setContent(getView(viewState));
        } else {
            CurriculumConfiguration.BloodGlucoseTrackingMode mode = CurriculumConfigurationManager.get(context).getCurriculumConfiguration().bloodGlucoseTrackingMode;

            final ViewState viewState;
            // The order of checks matters. Slot choice comes first, then date and tracking mode,
            // then the Bluetooth connection, and meter states are consulted only once connected.
            if (measurementTimeSlot == null) {
                viewState = ViewState.SELECT_TIME_SLOT;
            } else if (!DateUtils.isToday(measurementDate) || mode == CurriculumConfiguration.BloodGlucoseTrackingMode.MANUAL_ONLY) {
                // Returns without setting content because startManualLogging finishes this screen.
                startManualLogging();
                return;
            } else if (!iHealthBluetoothConnectFlowController.isConnected()) {
                switch (iHealthBluetoothConnectFlowController.getState()) {
                    case NOT_SUPPORTED:
                        viewState = ViewState.BLUETOOTH_NOT_SUPPORTED;
                        break;
                    case NOT_ENABLED:
                        viewState = ViewState.BLUETOOTH_NOT_ENABLED;
                        break;
                    case NOT_PAIRED:
                        viewState = ViewState.BLUETOOTH_PAIR_DEVICE;
                        break;
                    case TURN_ON_DEVICE:
                        viewState = ViewState.BLUETOOTH_TURN_ON_DEVICE;
                        break;
                    default:
                        // Any connect-flow state other than these four is treated as a programming
                        // error and aborts rendering.
                        throw new IllegalStateException("Unsupported bluetooth flow view state: " + iHealthBluetoothConnectFlowController.getState());

                }
            } else {
                switch (bg5Controller.getState()) {
                    case ANALYZING_BLOOD:
                        viewState = ViewState.METER_ANALYZING;
                        break;
                    case NOT_CONNECTED:
                        viewState = ViewState.METER_NOT_CONNECTED;
                        break;
                    case READY:
                        viewState = ViewState.METER_INSERT_STRIP;
                        break;
                    case STRIP_INSERTED:
                        viewState = ViewState.METER_STRIP_INSERTED;
                        break;
                    default:
                        // Likewise, any meter state outside these four aborts rendering.
                        throw new IllegalStateException("Unsupported device state: " + bg5Controller.getState());
                }
            }

            adjustCoachChatButton(viewState);
            setContent(getView(viewState));
        }
    }

    /**
     * Slot picker and Bluetooth states reuse existing views. The strip and analyzing states build
     * a fresh view on every call.
     */
    private View getView(ViewState viewState) {
        final View analyzingLayout;
        switch (viewState) {
            case SELECT_TIME_SLOT:
                analyzingLayout = selectTimeSlotView;
                break;

            case BLUETOOTH_NOT_SUPPORTED:
                analyzingLayout = iHealthBluetoothConnectFlowController.getView(IHealthBluetoothConnectFlowController.State.NOT_SUPPORTED);
                break;

            case BLUETOOTH_NOT_ENABLED:
                analyzingLayout = iHealthBluetoothConnectFlowController.getView(IHealthBluetoothConnectFlowController.State.NOT_ENABLED);
                break;

            case BLUETOOTH_PAIR_DEVICE:
                analyzingLayout = iHealthBluetoothConnectFlowController.getView(IHealthBluetoothConnectFlowController.State.NOT_PAIRED);
                break;

            case BLUETOOTH_TURN_ON_DEVICE:
                analyzingLayout = iHealthBluetoothConnectFlowController.getView(IHealthBluetoothConnectFlowController.State.TURN_ON_DEVICE);
                break;

            case METER_NOT_CONNECTED:
                // show fail message only when connection was attempted 4 times
                if (bg5Controller.getConnectionAttempts() == CONNECTION_ATTEMPTS_FAIL_COUNT) {
                    // Any pending connect is cancelled before the dialog appears. In the dialog,
                    // the text opens Bluetooth settings and the button turns reconnect back on and
                    // dismisses it.
                    bg5Controller.cancelConnect();
                    final FullscreenDialog errorDialog = showConnectError(context);

                    errorDialog.withTextOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            iHealthBluetoothConnectFlowController.getBluetoothController().openSettings();
                        }
                    }).withButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bg5Controller.setReconnect(true);
                            errorDialog.dismiss();
                        }
                    });
                }
                // Falls through to the reused turn-on view, with its button hidden, whether or not
                // the dialog was shown.
                analyzingLayout = turnOnDeviceView.hideButton();
                break;

            case METER_INSERT_STRIP:
                analyzingLayout = new IHealthDeviceFlowView(context)
                    .setHeadline(R.string.blood_glucose_insert_strip_title)
                    .setText(R.string.blood_glucose_insert_strip_subtitle)
                    .setBodyImage(R.drawable.blood_glucose_test_strip_animation)
                    .hideButton()
                    .setLogManuallyOnClickListener(createLogManuallyOnClickListener());
                break;

            case METER_STRIP_INSERTED:
                analyzingLayout = new IHealthDeviceFlowView(context)
                    .setHeadline(R.string.blood_glucose_test_blood_title)
                    .setText(R.string.blood_glucose_test_blood_subtitle)
                    .setBodyImage(R.drawable.blood_glucose_extract_blood_animation)
                    .hideButton()
                    .setLogManuallyOnClickListener(createLogManuallyOnClickListener());
                break;

            case METER_ANALYZING:
                // Inflated without a parent; setContent attaches it to the container afterwards.
                analyzingLayout = LayoutInflater.from(context).inflate(R.layout.ihealth_measure_screen, null);
                final TextView loadingText = (TextView) analyzingLayout.findViewById(R.id.loading_view_text);
                loadingText.setText(R.string.blood_glucose_analyzing_info);
                // The cancel control in this layout is hidden, so the analyzing screen offers no
                // way out.
                analyzingLayout.findViewById(R.id.ihealth_measure_cancel).setVisibility(View.GONE);
                break;

            default:
                throw new IllegalArgumentException("Unsupported view state: " + viewState);
        }
        return analyzingLayout;
    }

    /**
     * Picks the prefilled coach message for each state. METER_STRIP_INSERTED and METER_ANALYZING
     * fall to the default branch, which disables the button instead.
     */
    private void adjustCoachChatButton(ViewState viewState) {
        int coachChatMessageResId;

        switch (viewState) {
            case SELECT_TIME_SLOT:
                coachChatMessageResId = R.string.blood_glucose_coach_message_taking_reading;
                break;
            case BLUETOOTH_NOT_SUPPORTED:
                coachChatMessageResId = R.string.blood_common_coach_chat_no_bluetooth;
                break;
            case BLUETOOTH_NOT_ENABLED:
                coachChatMessageResId = R.string.blood_common_coach_message_bluetooth;
                break;

            case BLUETOOTH_PAIR_DEVICE:
                coachChatMessageResId = R.string.blood_glucose_coach_message_selecting_glucometer;
                break;

            case BLUETOOTH_TURN_ON_DEVICE:
            // Turning on the device and a meter that is not connected share one message.
            case METER_NOT_CONNECTED:
                coachChatMessageResId = R.string.blood_glucose_coach_message_starting_glucometer;
                break;

            case METER_INSERT_STRIP:
                coachChatMessageResId = R.string.blood_glucose_coach_message_test_strip;
                break;

            default:
                ChatWithCoachHelpButtonHelper.disableCoachChatButton(rootView);
                return;
        }

        // The button is rebuilt on every render with the user guide link and the message chosen
        // above.
        ChatWithCoachHelpButtonHelper.buildCoachChatButton(context, rootView)
            .withUserGuideItem(R.string.blood_glucose_user_guide_url)
            .withPrefilledMessageText(coachChatMessageResId)
            .build();
    }

    private void showMeasurementError(IHealthBG5Controller.BluetoothMeasurementError error) {
        // Errors other than these three cases show no dialog, though the listener still calls
        // bindUi afterwards.
        switch (error) {
            case LOW_BATTERY_ERROR:
                showLowBatteryError(context);
                break;
            case MEASUREMENT_ISSUE_ERROR:
                showMeasurementIssueError(context);
                break;
            case USED_STRIP_ERROR:
                showUsedStripError(context);
                break;
        }
    }

    /**
     * Shows the dialog and returns it, so getView can attach text and button listeners after it is
     * shown.
     */
    public static FullscreenDialog showConnectError(Context context) {
        FullscreenDialog dialog = FullscreenDialog.createFullscreenDialog(context)
            .withImage(R.drawable.ihealth_error_measure_issue)
            .withHeadline(R.string.blood_glucose_error_connection_issue_headline)
            .withText(R.string.blood_glucose_error_connection_issue_content)
            .withButtonText(R.string.ok);
        dialog.show();
        return dialog;
    }

    public static void showLowBatteryError(Context context) {
        FullscreenDialog.createFullscreenDialog(context)
            .withImage(R.drawable.ihealth_error_low_battery)
            .withHeadline(R.string.blood_glucose_error_low_battery_headline)
            .withText(R.string.blood_glucose_error_low_battery_body)
            .withButtonText(R.string.ok)
            .show();
    }

    public static void showMeasurementIssueError(Context context) {
        FullscreenDialog.createFullscreenDialog(context)
            .withImage(R.drawable.ihealth_error_measure_issue)
            .withHeadline(R.string.blood_glucose_error_general_headline)
            .withText(R.string.blood_glucose_error_measurement_issue_content)
            .withButtonText(R.string.ok)
            .show();
    }

    public static void showUsedStripError(Context context) {
        FullscreenDialog.createFullscreenDialog(context)
            .withImage(R.drawable.blood_glucose_error_strip_issue)
            .withHeadline(R.string.blood_glucose_error_strip_problem_headline)
            .withText(R.string.blood_glucose_error_used_test_strip_body)
            .withButtonText(R.string.ok)
            .show();
    }

    private void setContent(View view) {
        ChatWithCoachHelpButtonHelper.addViewToContainer(rootView, view);
    }

    /**
     * Records IHEALTH_BG5 as the source and returns the new action's UUID for the results intent.
     */
    private UUID saveMeasurementFromIHealthDevice(int glucose, BloodGlucoseAction.BloodGlucoseTimeSlot timeSlot) {
        BloodGlucoseAction action = new BloodGlucoseAction(LocalDate.now(), LocalTime.now(), glucose, BloodGlucoseAction.BloodGlucoseMeasurementSource.IHEALTH_BG5, timeSlot);
        actionStore.store(action);

        return action.getUuid();
    }

    private View.OnClickListener createLogManuallyOnClickListener() {
        // A new listener is made on each call. Each flow view that offers manual logging gets its
        // own instance.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startManualLogging();
            }
        };
    }

    private void startManualLogging() {
        Intent entryFragmentIntent = SimpleModalCardActivity.getIntentToStartActivity(context, BloodGlucoseEntryFragment.class);
        // The measurement date is carried into the entry screen, so manual entries for past dates
        // keep their date.
        entryFragmentIntent = ActivityDataUtils.getActivityStarter(context, entryFragmentIntent).withCurrentDate(measurementDate).getIntent();

        Intent manualInputIntent;
        // With no slot chosen yet, the time slot screen is opened and forwards to the entry screen
        // afterwards. Otherwise the chosen slot goes straight to the entry screen as
        // INITIAL_TIME_SLOT_KEY.
        if (measurementTimeSlot == null) {
            manualInputIntent = BloodGlucoseTimeSlotFragment.createIntentWithForward(context, entryFragmentIntent, measurementDate);
        } else {
            manualInputIntent = entryFragmentIntent;
            manualInputIntent.putExtra("INITIAL_TIME_SLOT_KEY", measurementTimeSlot);
        }

        startActivity(manualInputIntent);
        // The measurement screen is finished so it does not stay behind the manual entry screens.
        context.finish();
    }
}
