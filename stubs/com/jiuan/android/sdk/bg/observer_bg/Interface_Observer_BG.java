// Stand-in for the iHealth device SDK's blood-glucose measurement observer (a device SDK, not served):
// the messages a BG5 meter sends while it measures.
package com.jiuan.android.sdk.bg.observer_bg;

public interface Interface_Observer_BG {
    void msgStripIn();

    void msgStripOut();

    /** Blood was applied to the strip; the meter analyses it. */
    void msgGetBlood();

    /** The blood glucose in mg/dL. */
    void msgResult(int glucose);

    void msgError(int error);
}
