/*
 * getState derives the current Bluetooth step from live adapter queries plus one remembered flag,
 * isDeviceConnected, which only the broadcast receiver changes. The receiver is registered on the
 * application context in the constructor when an adapter exists, and close releases it. Every
 * broadcast it gets calls the listener, which is meant to ask getState again and show the view
 * getView returns. The first two step views are built here, and the caller's notPairedView is
 * given a settings button.
 */
package com.solveren.wlc.bloodcommon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;

import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

import java.util.Set;

/**
 * Leads the user through the Bluetooth steps before a device can measure: Bluetooth must be
 * there and on, the device paired, then turned on so that it connects. The listener is told
 * whenever the step changes.
 */
public class IHealthBluetoothConnectFlowController {

    /**
     * Listed in the order getState checks them: the first unmet condition wins, so CONNECTED means
     * every earlier one holds.
     */
    public enum State {
        NOT_SUPPORTED,
        NOT_ENABLED,
        NOT_PAIRED,
        TURN_ON_DEVICE,
        CONNECTED
    }

    public interface BluetoothConnectFlowListener {
        void onViewChanged();
    }

    private final FragmentContext context;
    private final BluetoothConnectFlowListener listener;
    private final String deviceName;
    private final BluetoothController bluetoothController;
    private final IHealthDeviceFlowView notSupportedView;
    private final IHealthDeviceFlowView notEnabledView;
    private final IHealthDeviceFlowView notPairedView;
    private final IHealthDeviceFlowView turnOnDeviceView;

    /**
     * Starts false and changes only on ACL broadcasts for a matching device, so a device already
     * connected before construction shows as TURN_ON_DEVICE until a new connect broadcast arrives.
     */
    private boolean isDeviceConnected;
    private boolean isReceiverRegistered;

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            String action = intent.getAction();
            // ACL events concern one device; those for other devices, or for a device with no
            // name, leave the flag alone but still notify the listener.
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && isNamed(device, deviceName)) {
                    isDeviceConnected = BluetoothDevice.ACTION_ACL_CONNECTED.equals(action);
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && !bluetoothController.isEnabled()) {
                isDeviceConnected = false;
            }
            // Reached for every action in the filter, including bond changes, which set no field
            // but can change what isDevicePaired answers.
            listener.onViewChanged();
        }
    };

    /**
     * @param deviceName part of the Bluetooth name of the device, e.g. "BP5"
     */
    public IHealthBluetoothConnectFlowController(FragmentContext context, BluetoothConnectFlowListener listener, String deviceName,
                                                 View.OnClickListener logManuallyOnClickListener,
                                                 IHealthDeviceFlowView notPairedView, IHealthDeviceFlowView turnOnDeviceView) {
        this.context = context;
        this.listener = listener;
        this.deviceName = deviceName;
        this.bluetoothController = new BluetoothController(context);
        this.notPairedView = notPairedView;
        this.turnOnDeviceView = turnOnDeviceView;

        View.OnClickListener openSettingsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bluetoothController.openSettings();
            }
        };

        // No button here: on a phone with no adapter the only way on is logging by hand.
        notSupportedView = new IHealthDeviceFlowView(context)
                .setHeadline(R.string.blood_common_bluetooth_not_supported_title)
                .setText(R.string.blood_common_bluetooth_not_supported_text)
                .hideButton()
                .setLogManuallyOnClickListener(logManuallyOnClickListener);

        notEnabledView = new IHealthDeviceFlowView(context)
                .setHeadline(R.string.blood_common_bluetooth_not_enabled_title)
                .setText(R.string.blood_common_bluetooth_not_enabled_text)
                .setButtonText(R.string.blood_common_bluetooth_not_enabled_button)
                .setButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bluetoothController.requestEnable();
                    }
                })
                .setLogManuallyOnClickListener(logManuallyOnClickListener);

        notPairedView.setButtonListener(openSettingsListener);

        // With no adapter nothing is registered, and close then skips unregistering, which would
        // otherwise throw IllegalArgumentException.
        if (bluetoothController.isSupported()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            // The application context outlives the fragment, so without close the receiver, and
            // this controller through it, stay registered.
            context.getApplicationContext().registerReceiver(bluetoothReceiver, filter);
            isReceiverRegistered = true;
        }
    }

    /**
     * For example, with Bluetooth on and the device paired but no connect broadcast yet, the first
     * three checks pass and TURN_ON_DEVICE is returned.
     */
    public State getState() {
        if (!bluetoothController.isSupported()) {
            return State.NOT_SUPPORTED;
        } else if (!bluetoothController.isEnabled()) {
            return State.NOT_ENABLED;
        } else if (!bluetoothController.isDevicePaired(deviceName)) {
            return State.NOT_PAIRED;
        } else if (!isDeviceConnected) {
            return State.TURN_ON_DEVICE;
        }
        return State.CONNECTED;
    }

    public boolean isConnected() {
        return getState() == State.CONNECTED;
    }

    /**
     * CONNECTED has no view and ends in the exception, so callers check isConnected first.
     */
    public View getView(State state) {
        switch (state) {
            case NOT_SUPPORTED:
                return notSupportedView;
            case NOT_ENABLED:
                return notEnabledView;
            case NOT_PAIRED:
                return notPairedView;
            case TURN_ON_DEVICE:
                return turnOnDeviceView;
            default:
                throw new IllegalArgumentException("No view for bluetooth flow state: " + state);
        }
    }

    public BluetoothController getBluetoothController() {
        return bluetoothController;
    }

    public void close() {
        // A second call does nothing, as the flag is cleared after unregistering.
        if (isReceiverRegistered) {
            context.getApplicationContext().unregisterReceiver(bluetoothReceiver);
            isReceiverRegistered = false;
        }
    }

    private static boolean isNamed(BluetoothDevice device, String deviceName) {
        String name = device.getName();
        // Substring match: with deviceName "BP5", a device named "BP5 1234" counts, and a device
        // without a name never does.
        return name != null && name.contains(deviceName);
    }

    /**
     * The Bluetooth adapter of the phone.
     */
    public static class BluetoothController {
        private final Context context;
        private final BluetoothAdapter adapter;

        public BluetoothController(Context context) {
            this.context = context;
            this.adapter = BluetoothAdapter.getDefaultAdapter();
        }

        public boolean isSupported() {
            return adapter != null;
        }

        public boolean isEnabled() {
            return adapter != null && adapter.isEnabled();
        }

        public boolean isDevicePaired(String deviceName) {
            // An adapter that is off counts as not paired, so getBondedDevices is only asked while
            // the adapter is on.
            if (!isEnabled()) {
                return false;
            }
            Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
            if (bondedDevices != null) {
                for (BluetoothDevice device : bondedDevices) {
                    if (isNamed(device, deviceName)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public void requestEnable() {
            // Shows the system prompt to turn Bluetooth on; the resulting state-change broadcast
            // then moves the flow on.
            context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }

        public void openSettings() {
            context.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
    }
}
