package com.lorbebex.common.android.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the UI thread, after a delay and then periodically, until stop() is called.
 */
public class UiTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable scheduledRunnable;

    /**
     * Replaces any task scheduled before. A period of zero or less runs the task once.
     */
    public void schedule(final Runnable task, long delayInMillis, final long periodInMillis) {
        stop();
        scheduledRunnable = new Runnable() {
            @Override
            public void run() {
                if (scheduledRunnable != this) {
                    return;
                }
                if (periodInMillis > 0) {
                    handler.postDelayed(this, periodInMillis);
                } else {
                    scheduledRunnable = null;
                }
                task.run();
            }
        };
        handler.postDelayed(scheduledRunnable, Math.max(0, delayInMillis));
    }

    public void stop() {
        if (scheduledRunnable != null) {
            handler.removeCallbacks(scheduledRunnable);
            scheduledRunnable = null;
        }
    }

    public boolean isScheduled() {
        return scheduledRunnable != null;
    }
}
