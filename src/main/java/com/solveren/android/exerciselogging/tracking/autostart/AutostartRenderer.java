/*
 * Renders the autostart countdown on the tracking control bar. setEndTimestamp stores the deadline
 * and calls start, which shows the countdown and schedules this runnable. Each run derives the
 * whole seconds left from the deadline. Once less than one second remains, stop hides the
 * countdown and cancels the timer.
 */
package com.solveren.android.exerciselogging.tracking.autostart;

import android.os.SystemClock;

import com.solveren.android.exerciselogging.tracking.TrackingControlBar;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.UiTimer;

public class AutostartRenderer implements Runnable {
    private static final int UPDATE_PERIOD = 500;
    private TrackingControlBar controlBar;
    private UiTimer timer;
    private long countdownEndTimestamp;

    public AutostartRenderer(TrackingControlBar controlBar) {
        timer = new UiTimer();
        DebugUtils.debugVLog(3, "AutostartRenderer", "created");
        this.controlBar = controlBar;
    }

    public void stop() {
        DebugUtils.debugVLog(3, "AutostartRenderer", "stop()");
        controlBar.hideAutostart();
        timer.stop();
    }

    public void start() {
        DebugUtils.debugVLog(3, "AutostartRenderer", "maybeStart()");
        controlBar.showAutostart();
        // Clearing any existing schedule first means a repeated start or setEndTimestamp restarts
        // the updates rather than adding a second schedule.
        timer.stop();
        timer.schedule(this, 0, UPDATE_PERIOD);
    }

    @Override
    public void run() {
        DebugUtils.debugVLog(3, "AutostartRenderer", "run()");
        // Uses the uptime clock, the same one the service controller uses to set the deadline. For
        // example, 1999 ms left shows 1, while 999 ms truncates to 0 and ends the countdown.
        long timeRemaining = countdownEndTimestamp - SystemClock.uptimeMillis();
        long secondsRemaining = timeRemaining / 1000;
        if (secondsRemaining > 0) {
            DebugUtils.debugVLog(3, "AutostartRenderer", "Time remaining: " + timeRemaining);
            controlBar.setAutostartCountdown(secondsRemaining);
        }
        else
        {
            DebugUtils.debugVLog(3, "AutostartRenderer", "Countdown completed, hiding autostart.");
            stop();
        }
    }
    
    public void setEndTimestamp(long countdownEndTimestamp) {
        DebugUtils.debugVLog(3, "AutostartRenderer", "setEndTimestamp(" + countdownEndTimestamp + ")");
        this.countdownEndTimestamp = countdownEndTimestamp;
        start();
    }
}
