// Stand-in for the iHealth device SDK's DeviceManager (a device SDK, not served). There is no Bluetooth
// here, so scanning finds no monitor; a test can hand it a connected one with deviceConnected(), which
// reports the connection to the BP observer as a found monitor would (bgDeviceConnected() does the same
// for a BG meter).
package com.jiuan.android.sdk.device;

import com.jiuan.android.sdk.bg.bluetooth.BGControl;
import com.jiuan.android.sdk.bg.observer_comm.Interface_Observer_CommMsg_BG;
import com.jiuan.android.sdk.bp.bluetooth.BPControl;
import com.jiuan.android.sdk.bp.observer_comm.Interface_Observer_CommMsg_BP;

import java.util.HashMap;
import java.util.Map;

public class DeviceManager {
    private static DeviceManager instance;

    private final Map<String, BPControl> bpDevices = new HashMap<String, BPControl>();
    private Interface_Observer_CommMsg_BP bpStateCallback;
    private final Map<String, BGControl> bgDevices = new HashMap<String, BGControl>();
    private Interface_Observer_CommMsg_BG bgStateCallback;

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public synchronized void initBpStateCallback(Interface_Observer_CommMsg_BP callback) {
        bpStateCallback = callback;
    }

    public synchronized BPControl getBpDevice(String mac) {
        return bpDevices.get(mac);
    }

    /** Starts looking for monitors; none can be found without Bluetooth. */
    public void scanDevice() {
    }

    public void cancelScanDevice() {
    }

    /** Registers a connected BP monitor and tells the BP observer, as a found monitor does. */
    public void deviceConnected(String mac, String deviceType, BPControl control) {
        Interface_Observer_CommMsg_BP callback;
        synchronized (this) {
            bpDevices.put(mac, control);
            callback = bpStateCallback;
        }
        if (callback != null) {
            callback.msgDeviceConnect_Bp(mac, deviceType);
        }
    }

    public synchronized void initBgStateCallback(Interface_Observer_CommMsg_BG callback) {
        bgStateCallback = callback;
    }

    public synchronized BGControl getBgDevice(String mac) {
        return bgDevices.get(mac);
    }

    /** Registers a connected BG meter and tells the BG observer, as a found meter does. */
    public void bgDeviceConnected(String mac, String deviceType, BGControl control) {
        Interface_Observer_CommMsg_BG callback;
        synchronized (this) {
            bgDevices.put(mac, control);
            callback = bgStateCallback;
        }
        if (callback != null) {
            callback.msgDeviceConnect_Bg(mac, deviceType);
        }
    }
}
