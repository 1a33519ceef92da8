package com.lorbebex.apicompatibility;

import android.os.StrictMode;

public class StrictModeUtils {
    /**
     * Relaxes both the VM and the thread strict mode policies.
     */
    public static void safelyDisableStrictMode() {
        // The thread policy covers only the calling thread; the VM policy covers the whole
        // process.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
    }
}
