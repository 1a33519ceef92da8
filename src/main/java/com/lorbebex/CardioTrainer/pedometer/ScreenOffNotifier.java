/*
 * Registers itself with the application context for the system screen-off broadcast and forwards
 * each broadcast to the one listener given to start. stop and stopAndReleaseResources unregister
 * and drop the listener, and onReceive checks for a null listener, so a broadcast that arrives
 * after stopping is ignored.
 */
package com.lorbebex.CardioTrainer.pedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Notifies its listener when Screen Off event happens.
 */
public class ScreenOffNotifier extends BroadcastReceiver {
    public interface ScreenOffListener {
        void onScreenOff();
    }

    private Context appContext;

    private ScreenOffListener listener;

    public ScreenOffNotifier(Context appContext) {
        this.appContext = appContext;
    }

    public void start(ScreenOffListener listener) {
        this.listener = listener;

        IntentFilter screenOffIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        appContext.registerReceiver(this, screenOffIntentFilter);
    }

    public void stop() {
        try {
            appContext.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // if not registered, ignore
        }
        listener = null;
    }

    public void stopAndReleaseResources() {
        // Unlike stop, this does not catch the exception raised when the receiver is not
        // registered, and it clears appContext, so start cannot be called on this instance again.
        appContext.unregisterReceiver(this);
        listener = null;
        appContext = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onScreenOff();
        }
    }
}
