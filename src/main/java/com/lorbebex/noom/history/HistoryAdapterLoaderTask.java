/*
 * Builds a HistoryFeed in the background by loading exercise and food data, then hands the result
 * to its listener. Disconnecting clears the listener before cancelling, so any result that is
 * still produced gets dropped instead of delivered.
 */
package com.lorbebex.noom.history;

import android.content.Context;

import com.solveren.android.common.async.NoomAsyncTask;

public class HistoryAdapterLoaderTask extends NoomAsyncTask<Void, Void, HistoryFeed> {

    private OnHistoryFeedLoadedListener onLoadedListener;

    public HistoryAdapterLoaderTask(Context appContext, OnHistoryFeedLoadedListener onLoadedListener) {
        super(appContext);
        this.onLoadedListener = onLoadedListener;
    }

    @Override
    protected HistoryFeed performInBackground(Void... params) {
        return new HistoryFeed(context).loadExerciseAndFoodData();
    }

    @Override
    protected void onPostExecute(HistoryFeed result) {
        // This null check is what lets a disconnected task finish without reaching the adapter.
        if (onLoadedListener != null) {
            onLoadedListener.onHistoryFeedLoaded(result);
        }
    }

    public void disconnectOnLoadedListenerAndCancelTask() {
        onLoadedListener = null;
        cancel(true);
    }

    public static interface OnHistoryFeedLoadedListener {

        public void onHistoryFeedLoaded(HistoryFeed result);
    }

}
