package com.solveren.coachbase;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs work that needs a visible activity, such as starting a screen. If an activity is in the
 * foreground the work runs at once with it; otherwise it waits until the next activity resumes.
 * The application registers it once with register(). All calls are made on the main thread.
 */
public class PerformInForegroundOnly implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundRunnable {
        void run(Activity currentActivity);
    }

    private static Activity foregroundActivity;
    private static final List<ForegroundRunnable> pendingRunnables = new ArrayList<ForegroundRunnable>();

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new PerformInForegroundOnly());
    }

    public static void runInForeground(ForegroundRunnable runnable) {
        if (foregroundActivity != null) {
            runnable.run(foregroundActivity);
        } else {
            pendingRunnables.add(runnable);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        foregroundActivity = activity;
        // Copied first, so a runnable that queues another one does not change the list being run.
        List<ForegroundRunnable> runnables = new ArrayList<ForegroundRunnable>(pendingRunnables);
        pendingRunnables.clear();
        for (ForegroundRunnable runnable : runnables) {
            runnable.run(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (foregroundActivity == activity) {
            foregroundActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
