package com.solveren.android.common.async;

/**
 * Hears how an AsyncTaskWithListeners goes: started, then either completed with its result or
 * failed with its failure.
 */
public interface AsyncTaskListener<R, F> {
    void onTaskStarted();

    void onTaskCompleted(R result);

    void onTaskFailed(F failure);
}
