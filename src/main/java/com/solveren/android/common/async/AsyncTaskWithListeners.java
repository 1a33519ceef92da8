package com.solveren.android.common.async;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A task that reports to listeners, and that runs once per key: a request for a key whose task is
 * still running attaches its listener to that task instead of starting another.
 * performInBackground returns null on success, or the failure; getTaskResult gives the result
 * handed to the listeners on success.
 */
public abstract class AsyncTaskWithListeners<R, F> extends NoomAsyncTask<Void, Void, F> {

    private static final Map<String, AsyncTaskWithListeners<?, ?>> runningTasks =
            new HashMap<String, AsyncTaskWithListeners<?, ?>>();

    private final List<AsyncTaskListener<R, F>> listeners = new ArrayList<AsyncTaskListener<R, F>>();

    public AsyncTaskWithListeners(Context context) {
        super(context);
    }

    protected abstract R getTaskResult();

    protected abstract String getTaskKey();

    private static String getRunningTaskKey(Class<?> taskClass, String taskKey) {
        return taskClass.getName() + ":" + taskKey;
    }

    /**
     * The running task of this class with this key, or null.
     */
    public static AsyncTaskWithListeners<?, ?> getRunningTask(Class<?> taskClass, String taskKey) {
        synchronized (runningTasks) {
            return runningTasks.get(getRunningTaskKey(taskClass, taskKey));
        }
    }

    /**
     * Starts the task, or, when a task of its class with its key is running, adds the listener to
     * that one. Must be called on the main thread.
     */
    @SuppressWarnings("unchecked")
    public static <R, F> void executeNewTaskOrAttachListener(AsyncTaskWithListeners<R, F> task,
                                                            AsyncTaskListener<R, F> listener) {
        String key = getRunningTaskKey(task.getClass(), task.getTaskKey());
        AsyncTaskWithListeners<R, F> runningTask;
        synchronized (runningTasks) {
            runningTask = (AsyncTaskWithListeners<R, F>) runningTasks.get(key);
            if (runningTask == null) {
                runningTasks.put(key, task);
            }
        }
        if (runningTask != null) {
            runningTask.addListener(listener);
            if (listener != null) {
                listener.onTaskStarted();
            }
        } else {
            task.addListener(listener);
            task.executeInParallel();
        }
    }

    private void addListener(AsyncTaskListener<R, F> listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        for (AsyncTaskListener<R, F> listener : new ArrayList<AsyncTaskListener<R, F>>(listeners)) {
            listener.onTaskStarted();
        }
    }

    @Override
    protected void onPostExecute(F failure) {
        super.onPostExecute(failure);
        synchronized (runningTasks) {
            runningTasks.remove(getRunningTaskKey(getClass(), getTaskKey()));
        }
        for (AsyncTaskListener<R, F> listener : new ArrayList<AsyncTaskListener<R, F>>(listeners)) {
            if (failure == null) {
                listener.onTaskCompleted(getTaskResult());
            } else {
                listener.onTaskFailed(failure);
            }
        }
    }
}
