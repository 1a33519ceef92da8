// Stand-in for the iHealth device SDK's blood-pressure connection observer (a device SDK, not served):
// told when a BP monitor connects or disconnects.
package com.jiuan.android.sdk.bp.observer_comm;

public interface Interface_Observer_CommMsg_BP {
    void msgDeviceConnect_Bp(String mac, String deviceType);

    void msgDeviceDisconnect_Bp(String mac, String deviceType);
}
