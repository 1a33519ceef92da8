/*
 * Runs the autostart countdown in the background when the user setting allows it. maybeStart fixes
 * a deadline on the uptime clock, starts GPS preparation and schedules this runnable. Each run
 * speaks the whole seconds left through the voice renderer. Once less than a second remains, it
 * notifies every registered listener and then stops both the timer and GPS preparation. Callers
 * read the deadline through getCountdownEndTimestamp to render a matching on-screen count.
 */
package com.solveren.android.exerciselogging.tracking.autostart;

import android.content.Context;
import android.os.SystemClock;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.tracking.location.GpsPreparer;
import com.solveren.android.exerciselogging.tracking.voiceoutput.MediaSequencePlayer;
import com.solveren.android.exerciselogging.tracking.voicerenderers.CountdownVoiceOutputRenderer;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.UiTimer;

import java.util.concurrent.ConcurrentLinkedQueue;

public class AutostartServiceController implements Runnable {
    private final static int UPDATE_PERIOD = 500;

    /**
     * A concurrent queue lets listeners be added or removed while triggerAutostartComplete
     * iterates, without a ConcurrentModificationException.
     */
    private ConcurrentLinkedQueue<AutostartListener> listeners =
            new ConcurrentLinkedQueue<AutostartServiceController.AutostartListener>();
    private UserSettings userSettings;
    private GpsPreparer gpsPreparer;
    private UiTimer timer = new UiTimer();
    private long countdownEndTimestamp;
    private CountdownVoiceOutputRenderer voiceRenderer;

    /**
     * Creates only the listener queue and the timer; the settings, GPS preparer and voice renderer
     * stay unset.
     */
    protected AutostartServiceController() {
    }

    public AutostartServiceController(Context appContext, MediaSequencePlayer player) {
        DebugUtils.debugVLog(3, "AutostartServiceController", "created");
        this.voiceRenderer = new CountdownVoiceOutputRenderer(appContext, player);
        userSettings = new UserSettings(appContext);
        gpsPreparer = new GpsPreparer(appContext);
    }

    public void stop() {
        DebugUtils.debugVLog(3, "AutostartServiceController", "stop()");
        timer.stop();
        gpsPreparer.stop();
    }

    public boolean isRunning() {
        // Running means the timer is scheduled, so this turns false once run reaches the end and
        // calls stop.
        return timer.isScheduled();
    }

    /**
     * starts the service if autostart is enabled.
     * returns true if the autostart service is running, false otherwise.
     */
    public boolean maybeStart() {
        DebugUtils.debugVLog(3, "AutostartServiceController", "maybeStart()");
        boolean result;

        if (!userSettings.isAutoStartEnabled()) {
            result = false;
        } else {
            // A countdown that is already running keeps its original deadline, and calling again
            // just reports true.
            if (!isRunning()) {
                timer.schedule(this, 0, UPDATE_PERIOD);
                // For a 10 second setting at uptime 5000 ms, the deadline is 15000 ms.
                long countdownDurationInMillis = userSettings.getAutostartCountdownInSeconds() * 1000;
                countdownEndTimestamp = SystemClock.uptimeMillis() + countdownDurationInMillis;
                gpsPreparer.start();
            }
            result = true;
        }
        return result;
    }

    @Override
    public void run() {        
        long timeRemaining = countdownEndTimestamp - SystemClock.uptimeMillis();
        // The division truncates, so 1500 ms left speaks 1, while 900 ms gives 0 and completes the
        // countdown.
        int secondsRemaining = (int) (timeRemaining / 1000);
        if (secondsRemaining > 0) {
            DebugUtils.debugVLog(3, "AutostartServiceController", "run(), timeRemaining: " + timeRemaining);
            voiceRenderer.maybeSpeakCount(secondsRemaining);
        } else {
            DebugUtils.debugVLog(3, "AutostartServiceController", "run(), Countdown completed");
            // Listeners hear of completion before the timer and GPS preparation are stopped.
            triggerAutostartComplete();
            stop();
        }
    }

    public void addAutostartListener(AutostartListener listener) {
        DebugUtils.debugVLog(3, "AutostartServiceController", "addAutostartListener");
        // Duplicates are ignored, so a listener is notified at most once per completion.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAutostartListener(AutostartListener listener) {
        DebugUtils.debugVLog(3, "AutostartServiceController", "removeAutostartListener");
        listeners.remove(listener);
    }

    protected void triggerAutostartComplete() {
        DebugUtils.debugVLog(3, "AutostartServiceController", "triggerAutostartComplete()");
        for (AutostartListener listener : listeners) {
            listener.onAutostartComplete();
        }
    }

    public long getCountdownEndTimestamp() {
        return countdownEndTimestamp;
    }

    public interface AutostartListener {
         void onAutostartComplete();
    }
}
