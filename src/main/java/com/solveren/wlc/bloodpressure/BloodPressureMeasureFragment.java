/*
 * Runs the screens for taking a reading with a Bluetooth cuff. Two controllers share the work:
 * bluetoothDeviceConnectFlowController covers Bluetooth support, enabling, pairing and turning the
 * device on, and bp5Controller covers cuff connection and measurement. Every callback and button
 * ends in bindUi. bindUi derives a ViewState from both controllers and hasSeenPutOnCuff, resets
 * the coach chat button, and swaps a new content view into the container built in onCreateView. A
 * successful reading is stored for today, then the day screen opens and this screen finishes.
 * Manual logging opens the same screen in input mode.
 */
package com.solveren.wlc.bloodpressure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solveren.android.datastore.ActionStore;
import com.solveren.android.datastore.DataStore;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.shared.datastore.actions.BloodPressureAction;
import com.solveren.wlc.bloodcommon.ChatWithCoachHelpButtonHelper;
import com.solveren.wlc.bloodcommon.IHealthBluetoothConnectFlowController;
import com.solveren.wlc.bloodcommon.IHealthDeviceFlowView;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.FullscreenDialog;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.resources.R;

import java.util.Calendar;

import org.threeten.bp.LocalDate;

public class BloodPressureMeasureFragment extends BaseFragment {

    /**
     * These are the screens bindUi can choose. A debug extra can also name one, which
     * ViewState.valueOf then parses.
     */
    public enum ViewState {
        BLUETOOTH_NOT_SUPPORTED,
        BLUETOOTH_NOT_ENABLED,
        BLUETOOTH_PAIR_DEVICE,
        BLUETOOTH_TURN_ON_DEVICE,
        CUFF_NOT_CONNECTED,
        CUFF_NOT_ON_ARM,
        CUFF_TUTORIAL,
        CONNECTING,
        MEASURING
    }

    /*
     * Number of connection attempts after which connecting is cancelled and the error screen is shown.
     */
    private static final int CONNECTION_ATTEMPTS_FAIL_COUNT = 4;

    /**
     * Starts false for each fragment instance and is set only by the put-on-cuff button. Once it
     * is true, a connected, idle cuff shows CUFF_TUTORIAL instead of CUFF_NOT_ON_ARM.
     */
    private boolean hasSeenPutOnCuff;
    private IHealthBluetoothConnectFlowController bluetoothDeviceConnectFlowController;
    private IHealthBP5Controller bp5Controller;
    private View rootView;
    private IHealthDeviceFlowView turnOnDeviceView;
    private FragmentContext context;

    /**
     * The value must be the exact name of a ViewState constant, or valueOf in bindUi throws
     * IllegalArgumentException.
     */
    public static final String EXTRA_DEBUG_VIEW_STATE = "EXTRA_DEBUG_VIEW_STATE";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is created here, not in onViewCreated, because the help-button container
        // needs it and the views built in onViewCreated reuse it.
        context = new FragmentContext(this);
        return ChatWithCoachHelpButtonHelper.createContainerViewWithHelpButton(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        IHealthBluetoothConnectFlowController.BluetoothConnectFlowListener bluetoothConnectListener = new IHealthBluetoothConnectFlowController.BluetoothConnectFlowListener() {
            @Override
            public void onViewChanged() {
                bindUi();
            }
        };
        
        IHealthDeviceFlowView pairDeviceView = new IHealthDeviceFlowView(context)
        .setHeadline(R.string.blood_pressure_pair_cuff_title)
        .setText(R.string.blood_pressure_pair_cuff_body)
        .setBodyImage(R.drawable.blood_pressure_pair_devices)
        .setButtonText(R.string.blood_pressure_pair_cuff_button);

        // Kept in a field because getTutorialView reuses this same instance for CUFF_NOT_CONNECTED
        // after handing it to the flow controller.
        turnOnDeviceView = new IHealthDeviceFlowView(context)
        .setHeadline(R.string.blood_pressure_turn_on_cuff_title)
        .setText(R.string.blood_pressure_turn_on_cuff_body)
        .setBodyImage(R.drawable.blood_pressure_cuff_animation);
        
        // The flow controller gets the device type string, the manual logging listener and both
        // prepared views, and reports changes through onViewChanged.
        bluetoothDeviceConnectFlowController = new IHealthBluetoothConnectFlowController(context, bluetoothConnectListener, "BP5", 
        		createLogManuallyOnClickListener(), pairDeviceView, turnOnDeviceView);

        // Every callback except success rebinds the UI. Success instead saves the reading and
        // leaves the screen, so nothing is rebound.
        bp5Controller = new IHealthBP5Controller(context, new IHealthBP5Controller.BP5Listener() {

            @Override
            public void onConnectingFailed() {
                bindUi();
            }

            @Override
            public void onMeasurementFail(IHealthBP5Controller.BluetoothMeasurementError error) {
                showMeasurementError(error);
                bindUi();
            }

            @Override
            public void onConnected() {
                bindUi();
            }

            @Override
            public void onMeasurementSuccess(int systolic, int diastolic, int pulse) {
                saveMeasurementAndAdvance(systolic, diastolic, pulse);
            }
        });

        // Don't reconnect if view state is manually set (used for development testing purposes).
        if (!context.getStartingArguments().containsKey(EXTRA_DEBUG_VIEW_STATE)) {
            // Reconnecting stays off when a debug state is forced, so the controller is not left
            // connecting behind a fixed screen.
            bp5Controller.setReconnect(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on resume makes the screen match any controller state that changed while it
        // was paused.
        bindUi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both controllers are released here; they were created in onViewCreated.
        bp5Controller.close();
        bluetoothDeviceConnectFlowController.close();
    }

    private void bindUi() {
        ViewState state;
        // In debug mode the controllers are ignored entirely and the named state is shown as is.
        if (context.getStartingArguments().containsKey(EXTRA_DEBUG_VIEW_STATE)) {
            String stateString = context.getStartingArguments().getString(EXTRA_DEBUG_VIEW_STATE);
            state = ViewState.valueOf(stateString);
            adjustCoachChatButton(state);
            setContent(getView(state));
        } else {
            // States are checked in priority order: the Bluetooth flow, then the cuff connection,
            // then the tutorial progress. Example: Bluetooth connected, not measuring, cuff
            // connected and hasSeenPutOnCuff false gives CUFF_NOT_ON_ARM.
            if (!bluetoothDeviceConnectFlowController.isConnected()) {
            	switch (bluetoothDeviceConnectFlowController.getState()) {
				case NOT_SUPPORTED:
					state = ViewState.BLUETOOTH_NOT_SUPPORTED;
					break;
				case NOT_ENABLED:
					state = ViewState.BLUETOOTH_NOT_ENABLED;
					break;
				case NOT_PAIRED:
					state = ViewState.BLUETOOTH_PAIR_DEVICE;
					break;
				case TURN_ON_DEVICE:
					state = ViewState.BLUETOOTH_TURN_ON_DEVICE;
					break;
				default:
					// While Bluetooth is not connected, only these four flow states are expected;
					// any other state stops with an exception.
					throw new IllegalStateException("Unsupported bluetooth flow view state: " + bluetoothDeviceConnectFlowController.getState());
				}
            } else if(!bp5Controller.isMeasuring()) {
                if (!bp5Controller.isConnected()) {
                    state = ViewState.CUFF_NOT_CONNECTED;
                } else if (!hasSeenPutOnCuff) {
                    state = ViewState.CUFF_NOT_ON_ARM;
                } else {
                    state = ViewState.CUFF_TUTORIAL;
                }
            } else {
                // While measuring, an unconnected cuff shows CONNECTING and a connected one shows
                // MEASURING; both use the same screen with a different label.
                if (bp5Controller.isConnected()) {
                    state = ViewState.MEASURING;
                } else {
                    state = ViewState.CONNECTING;
                }
            }
            adjustCoachChatButton(state);
            setContent(getView(state));
        }
    }

    /**
     * Each call builds or fetches a view for the state. Bluetooth states come from the flow
     * controller, cuff states from getTutorialView, and connecting or measuring from a newly
     * inflated measure screen.
     */
    private View getView(ViewState state) {
        View view;
        switch (state) {
            case BLUETOOTH_NOT_SUPPORTED:
                view = bluetoothDeviceConnectFlowController.getView(IHealthBluetoothConnectFlowController.State.NOT_SUPPORTED);
                break;
            case BLUETOOTH_NOT_ENABLED:
                view = bluetoothDeviceConnectFlowController.getView(IHealthBluetoothConnectFlowController.State.NOT_ENABLED);
                break;
            case BLUETOOTH_PAIR_DEVICE:
                view = bluetoothDeviceConnectFlowController.getView(IHealthBluetoothConnectFlowController.State.NOT_PAIRED);
                break;
            case BLUETOOTH_TURN_ON_DEVICE:
                view = bluetoothDeviceConnectFlowController.getView(IHealthBluetoothConnectFlowController.State.TURN_ON_DEVICE);
                break;
            case CUFF_NOT_CONNECTED:
            case CUFF_NOT_ON_ARM:
            case CUFF_TUTORIAL:
                view = getTutorialView(state);
                break;
            case CONNECTING:
                view = getMeasureView(R.string.blood_pressure_connecting);
                break;
            case MEASURING:
                view = getMeasureView(R.string.blood_pressure_measuring);
                break;
            default:
                throw new IllegalArgumentException("Unsupported view state: " + state);
        }

        return view;
    }

    /**
     * States with no prefilled message disable the button: BLUETOOTH_NOT_SUPPORTED, CONNECTING and
     * MEASURING. All other states rebuild it with the user guide link and their message.
     */
    private void adjustCoachChatButton(ViewState state) {
        int messageRes;
        switch (state) {
            case BLUETOOTH_NOT_ENABLED:
                messageRes = R.string.blood_common_coach_message_bluetooth;
                break;
            case BLUETOOTH_PAIR_DEVICE:
                messageRes = R.string.blood_pressure_coach_message_pairing_cuff;
                break;
            case BLUETOOTH_TURN_ON_DEVICE:
            case CUFF_NOT_CONNECTED:
                messageRes = R.string.blood_pressure_coach_message_starting_cuff;
                break;
            case CUFF_NOT_ON_ARM:
                messageRes = R.string.blood_pressure_coach_message_wearing_cuff;
                break;
            case CUFF_TUTORIAL:
                messageRes = R.string.blood_pressure_coach_message_accuracy;
                break;
            default:
                ChatWithCoachHelpButtonHelper.disableCoachChatButton(rootView);
                return;
        }

        ChatWithCoachHelpButtonHelper.buildCoachChatButton(context, rootView)
        .withUserGuideItem(R.string.blood_pressure_user_guide_url)
        .withPrefilledMessageText(messageRes)
        .build();
    }

    private void setContent(View content) {
        ChatWithCoachHelpButtonHelper.addViewToContainer(rootView, content);
    }

    private View getMeasureView(@StringRes int text) {
        View view = LayoutInflater.from(context).inflate(R.layout.ihealth_measure_screen, null);
        TextView progressText = (TextView) view.findViewById(R.id.loading_view_text);
        progressText.setText(text);
        View cancel = view.findViewById(R.id.ihealth_measure_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the measure and rebinding returns the screen to one of the
                // non-measuring states.
                bp5Controller.cancelMeasure();
                bindUi();
            }
        });
        return view;
    }

    private View getTutorialView(ViewState state) {
        IHealthDeviceFlowView view;
        switch (state) {
            case CUFF_NOT_CONNECTED:
                // This changes the shared turnOnDeviceView itself, hiding its button and replacing
                // its manual logging listener, rather than a copy.
                view = turnOnDeviceView.hideButton()
                .setLogManuallyOnClickListener(createLogManuallyOnClickListener());

                // The check is for equality, so it fires on a bind where exactly 4 attempts have
                // been made. Connecting is cancelled and the error dialog appears, but this view
                // is still returned behind it.
                if (bp5Controller.getConnectionAttempts() == CONNECTION_ATTEMPTS_FAIL_COUNT) {
                    bp5Controller.cancelConnect();
                    showMeasurementError(IHealthBP5Controller.BluetoothMeasurementError.CONNECTION_ERROR);
                }

                break;
            case CUFF_NOT_ON_ARM:
                view = new IHealthDeviceFlowView(context)
                .setHeadline(R.string.blood_pressure_put_on_cuff_title)
                .setText(R.string.blood_pressure_put_on_cuff_body)
                .setBodyImage(R.drawable.blood_pressure_arm_and_cuff)
                .setButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The next bind then moves from CUFF_NOT_ON_ARM to CUFF_TUTORIAL.
                        hasSeenPutOnCuff = true;
                        bindUi();
                    }
                })
                .setLogManuallyOnClickListener(createLogManuallyOnClickListener());
                break;
            case CUFF_TUTORIAL:
                view = new IHealthDeviceFlowView(context)
                .setHeadline(R.string.blood_pressure_for_best_measurement_title)
                .hideManualLogging()
                .setText(R.string.blood_pressure_for_best_measurement_subtitle)
                .setBodyLayout(R.layout.blood_pressure_best_measurment_screen)
                .setButtonText(R.string.blood_pressure_button_start)
                .setButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Start measuring before rebinding, so that bindUi can see the measuring
                        // state and show CONNECTING or MEASURING.
                        bp5Controller.measure();
                        bindUi();
                    }
                });
                break;
            default:
                throw new IllegalArgumentException("Unsupported tutorial view state: " + state);
        }

        return view;
    }

    /**
     * Only a connection error replaces the dialog button, so that it turns reconnecting back on
     * before dismissing. The other errors use the dialog's own OK button. An error value not
     * listed here shows nothing.
     */
    public void showMeasurementError(IHealthBP5Controller.BluetoothMeasurementError measurementError) {
        switch (measurementError) {
            case CONNECTION_ERROR:
                final FullscreenDialog errorDialog = showConnectionErrorDialog(context);
                errorDialog.withButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bp5Controller.setReconnect(true);
                        errorDialog.dismiss();
                    }
                });
                break;
            case LOW_BATTERY_ERROR:
                showLowBatteryDialog(context);
                break;
            case MEASUREMENT_ISSUE_ERROR:
                showMeasurementIssueDialog(context);
                break;
            case MEASUREMENT_RELIABILITY_ERROR:
                showMeasurementReliabilityDialog(context);
                break;
        }
    }

    /**
     * The dialog is shown first and then returned, so a caller can attach its own button listener
     * afterwards, as showMeasurementError does.
     */
    public static FullscreenDialog showConnectionErrorDialog(Context context) {
        final FullscreenDialog errorDialog = FullscreenDialog.createFullscreenDialog(context)
        .withImage(R.drawable.blood_pressure_error_monitor_pair)
        .withHeadline(R.string.blood_pressure_error_connection_issue_headline)
        .withText(R.string.blood_pressure_error_body_connect_issue)
        .withButtonText(R.string.simple_dialog_ok);
        errorDialog.show();
        return errorDialog;
    }

    public static void showLowBatteryDialog(Context context) {
        FullscreenDialog.createFullscreenDialog(context)
        .withImage(R.drawable.ihealth_error_low_battery)
        .withHeadline(R.string.blood_pressure_error_heading_low_battery)
        .withText(R.string.blood_pressure_error_body_low_battery)
        .withButtonText(R.string.simple_dialog_ok)
        .show();
    }

    public static void showMeasurementIssueDialog(Context context) {
        FullscreenDialog.createFullscreenDialog(context)
        .withImage(R.drawable.ihealth_error_measure_issue)
        .withHeadline(R.string.blood_pressure_error_heading_uh_oh)
        .withText(R.string.blood_pressure_error_body_measurement_issue)
        .withButtonText(R.string.simple_dialog_ok)
        .show();
    }

    public static void showMeasurementReliabilityDialog(Context context) {
        FullscreenDialog.createFullscreenDialog(context)
        .withImage(R.drawable.ihealth_error_measure_issue)
        .withHeadline(R.string.blood_pressure_error_heading_uh_oh)
        .withText(R.string.blood_pressure_error_body_reliability_issue)
        .withButtonText(R.string.simple_dialog_ok)
        .show();
    }

    /**
     * Stores the reading as an action dated today with the device as its source, then marks the
     * tasks UI for refresh. It then opens the day screen in SHOW_NO_REMEASURE state and finishes
     * this screen, so Back does not return to the cuff flow.
     */
    public void saveMeasurementAndAdvance(int systolic, int diastolic, int pulse) {
        LocalDate today = LocalDate.now();

        ActionStore actionStore = DataStore.getInstance(context).actions();
        actionStore.store(new BloodPressureAction(today, systolic, diastolic, pulse, BloodPressureAction.BloodPressureMeasurementSource.IHEALTH_BP5));

        NoomTrainerSettings trainerSettings = new NoomTrainerSettings(context);
        trainerSettings.setTasksUiNeedsRefresh(true);

        // Advance to next screen.
        Intent intent = SimpleModalCardActivity.getIntentToStartActivity(context, BloodPressureDayFragment.class);
        intent = ActivityDataUtils.getActivityStarter(context, intent)
        .withCurrentDate(Calendar.getInstance())
        .getIntent()
        .putExtra("CURRENT_STATE_KEY", BloodPressureDayFragment.State.SHOW_NO_REMEASURE);

        context.startActivity(intent);
        context.finish();
    }

    private View.OnClickListener createLogManuallyOnClickListener() {
        return new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   startManualLogging();
           }
        };
    }
    
    /**
     * Opens the same day screen as a successful measurement, but in INPUT state, and finishes this
     * screen. It is reached from the manual logging links on the pairing and cuff screens.
     */
    private void startManualLogging() {
    	Intent logIntent = SimpleModalCardActivity.getIntentToStartActivity(context, BloodPressureDayFragment.class);
    	startActivity(ActivityDataUtils.getActivityStarter(context, logIntent)
        .withCurrentDate(Calendar.getInstance())
        .getIntent()
        .putExtra("CURRENT_STATE_KEY", BloodPressureDayFragment.State.INPUT));
        context.finish();
    }
}
