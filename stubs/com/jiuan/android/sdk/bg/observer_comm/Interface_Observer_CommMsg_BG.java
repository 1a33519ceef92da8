// Stand-in for the iHealth device SDK's blood-glucose connection observer (a device SDK, not served):
// told when a BG meter connects or disconnects.
package com.jiuan.android.sdk.bg.observer_comm;

public interface Interface_Observer_CommMsg_BG {
    void msgDeviceConnect_Bg(String mac, String deviceType);

    void msgDeviceDisconnect_Bg(String mac, String deviceType);
}
