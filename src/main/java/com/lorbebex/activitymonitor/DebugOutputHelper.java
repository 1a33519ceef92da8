/*
 * Collects debug output through no-op methods, so print, logging and menu calls leave no trace.
 * Only restartLogFile does work, stopping fileLogger and starting it again.
 */
package com.lorbebex.activitymonitor;

import android.content.Context;
import android.view.Menu;

import com.lorbebex.CardioTrainer.pedometer.AdaptiveThresholdPedometer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class DebugOutputHelper {
    private static final boolean WRITE_TO_DISC_ENABLED = false;
    public FileLogger fileLogger;
    private SimpleDateFormat formatter;
    StringBuilder logBuffer;
    /**
     * Formats numbers with at most three decimal places.
     */
    DecimalFormat decimalFormatter = new DecimalFormat("#.###");

    public void print(String text, String toFile, boolean override) {}

    void onStepDebug(AdaptiveThresholdPedometer.PeakInfo info, long nowInMillis,
            long diff, long lastConfirmedStepTimeStamp) {
    }

    public void writeLine(String line) {}

    public void printMagnitude(double gforce) {
    }

    public void maybeCreateDebugMenuItem(Menu menu) {
    }

    public void maybeRestartLogFile(Context context) {
    }
    
    /**
     * Requires fileLogger to be set; stop runs before start so the logger begins anew.
     */
    public void restartLogFile(Context context) {
        fileLogger.stop(context);
        fileLogger.start();
    }

}
