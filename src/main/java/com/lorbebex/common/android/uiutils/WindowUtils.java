package com.lorbebex.common.android.uiutils;

import android.view.Window;
import android.view.WindowManager;

public class WindowUtils {

    /**
     * Hides the status bar when fullScreen is set, and shows it again otherwise.
     */
    public static void changeFullScreenMode(Window window, boolean fullScreen) {
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
