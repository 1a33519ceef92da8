package com.solveren.wlc.bloodcommon;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import com.jiuan.android.sdk.device.DeviceManager;

/**
 * Connects one kind of iHealth device through the SDK's DeviceManager: it scans until the device
 * reports itself connected or the attempt times out, and keeps the device's control while it
 * stays connected. Subclasses register for the device kind's messages and look up its control.
 *
 * @param <T> the SDK control of the device kind
 */
public abstract class IHealthDeviceConnector<T> {

    public interface IHealthDeviceConnectionListener {
        void onConnectionTimeout();

        void onConnected();

        void onDisconnected();
    }

    /**
     * How long a scan may run before the attempt counts as failed.
     */
    private static final long CONNECTION_TIMEOUT_IN_MILLIS = 10000L;

    private final Context appContext;
    private final DeviceManager deviceManager;
    private final Handler handler;
    private final boolean isBluetoothSupported;

    private IHealthDeviceConnectionListener listener;
    private String connectedMac;
    private T control;
    private boolean isConnecting;
    private boolean isClosed;

    private final Runnable connectionTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isConnecting) {
                isConnecting = false;
                deviceManager.cancelScanDevice();
                if (listener != null) {
                    listener.onConnectionTimeout();
                }
            }
        }
    };

    public IHealthDeviceConnector(Context appContext) {
        this(appContext, DeviceManager.getInstance(), new Handler(), BluetoothAdapter.getDefaultAdapter() != null);
    }

    public IHealthDeviceConnector(Context appContext, DeviceManager deviceManager, Handler handler, boolean isBluetoothSupported) {
        this.appContext = appContext;
        this.deviceManager = deviceManager;
        this.handler = handler;
        this.isBluetoothSupported = isBluetoothSupported;
        if (isBluetoothSupported) {
            initStateCallback(deviceManager);
        }
    }

    /**
     * Registers this connector for the connect and disconnect messages of its device kind.
     */
    protected abstract void initStateCallback(DeviceManager deviceManager);

    protected abstract T getControl(DeviceManager deviceManager, String mac);

    public void setListener(IHealthDeviceConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * @return the control of the connected device, or null when none is connected
     */
    public T getControl() {
        return control;
    }

    public boolean isConnected() {
        return control != null;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    /**
     * Starts a scan for the device, unless it is already connected or being connected.
     */
    public void connect() {
        if (!isBluetoothSupported || isClosed || isConnected() || isConnecting) {
            return;
        }
        isConnecting = true;
        handler.postDelayed(connectionTimeoutRunnable, CONNECTION_TIMEOUT_IN_MILLIS);
        deviceManager.scanDevice();
    }

    public void cancelConnect() {
        handler.removeCallbacks(connectionTimeoutRunnable);
        if (isConnecting) {
            isConnecting = false;
            deviceManager.cancelScanDevice();
        }
    }

    public void close() {
        cancelConnect();
        isClosed = true;
        control = null;
        connectedMac = null;
        listener = null;
    }

    /**
     * The SDK reports from its own thread; the listener is told on the handler's thread.
     */
    protected void onConnect(final String mac, String deviceType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isClosed) {
                    return;
                }
                handler.removeCallbacks(connectionTimeoutRunnable);
                if (isConnecting) {
                    isConnecting = false;
                    deviceManager.cancelScanDevice();
                }
                connectedMac = mac;
                control = getControl(deviceManager, mac);
                if (control != null && listener != null) {
                    listener.onConnected();
                }
            }
        });
    }

    protected void onDisconnect(final String mac, String deviceType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isClosed || connectedMac == null || !connectedMac.equals(mac)) {
                    return;
                }
                connectedMac = null;
                control = null;
                if (listener != null) {
                    listener.onDisconnected();
                }
            }
        });
    }
}
