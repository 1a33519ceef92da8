package com.solveren.android.common.async;

import android.content.Context;
import android.os.AsyncTask;

/**
 * The app's AsyncTask base. Subclasses do their work in performInBackground; the context they were
 * made with is kept in {@link #context}.
 */
public abstract class NoomAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected final Context context;

    public NoomAsyncTask(Context context) {
        this.context = context;
    }

    protected abstract Result performInBackground(Params... params);

    @Override
    protected final Result doInBackground(Params... params) {
        return performInBackground(params);
    }

    /**
     * Runs on the thread pool, so it does not wait behind other tasks as execute() does.
     */
    public AsyncTask<Params, Progress, Result> executeInParallel(Params... params) {
        return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Runs the runnable on the thread pool.
     */
    public static void simpleExecuteInParallel(Context context, final Runnable runnable) {
        new NoomAsyncTask<Void, Void, Void>(context) {
            @Override
            protected Void performInBackground(Void... params) {
                runnable.run();
                return null;
            }
        }.executeInParallel();
    }
}
