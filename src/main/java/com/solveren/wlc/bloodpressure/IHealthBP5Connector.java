/*
 * Connects the generic device connector to the blood pressure part of the Bluetooth SDK. When the
 * base class asks, it registers itself with DeviceManager as the observer for BP device state and
 * looks up a BPControl by MAC address. The SDK's connect and disconnect messages are passed
 * unchanged to the base class's onConnect and onDisconnect, which handle connection state.
 */
package com.solveren.wlc.bloodpressure;

import android.content.Context;
import android.os.Handler;

import com.jiuan.android.sdk.bp.bluetooth.BPControl;
import com.jiuan.android.sdk.bp.observer_comm.Interface_Observer_CommMsg_BP;
import com.jiuan.android.sdk.device.DeviceManager;
import com.solveren.wlc.bloodcommon.IHealthDeviceConnector;

public class IHealthBP5Connector extends IHealthDeviceConnector<BPControl> implements Interface_Observer_CommMsg_BP {

    public IHealthBP5Connector(Context appContext) {
        super(appContext);
    }

    public IHealthBP5Connector(Context appContext, DeviceManager deviceManager, Handler handler, boolean isBluetoothSupported) {
        super(appContext, deviceManager, handler, isBluetoothSupported);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    protected void initStateCallback(DeviceManager deviceManager) {
        // Registering this object is what lets the SDK deliver the msgDevice callbacks below.
        deviceManager.initBpStateCallback(this);
    }

    @Override
    protected BPControl getControl(DeviceManager deviceManager, String mac) {
        return deviceManager.getBpDevice(mac);
    }


    //iHealth BP5 - Messages

    @Override
    public void msgDeviceConnect_Bp(String mac, String deviceType) {
        super.onConnect(mac, deviceType);
    }

    @Override
    public void msgDeviceDisconnect_Bp(String mac, String deviceType) {
        super.onDisconnect(mac, deviceType);
    }
}
