// Stand-in for the iHealth device SDK's blood-pressure measurement observer (a device SDK, not served):
// the messages a BP monitor sends while it measures.
package com.jiuan.android.sdk.bp.observer_bp;

public interface Interface_Observer_BP {
    void msgUserStatus(int status);

    void msgError(int error);

    void msgAngle(int angle);

    void msgZeroIng();

    void msgZeroOver();

    void msgPressure(int pressure);

    void msgMeasure(int pressure, int[] measure, boolean heart);

    /** data[0] + data[1] is the systolic pressure, data[1] the diastolic, data[2] the pulse rate. */
    void msgResult(int[] data);

    void msgPowerOff();
}
