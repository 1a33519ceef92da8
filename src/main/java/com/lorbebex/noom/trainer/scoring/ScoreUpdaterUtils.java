/*
 * Recomputes the daily task scores in a background task, saves them to the tasks table and
 * schedules a delayed server sync, then notifies a listener once that work finishes.
 */
package com.lorbebex.noom.trainer.scoring;

import android.content.Context;

import com.solveren.android.common.async.NoomAsyncTask;
import com.lorbebex.calorific.replication.CalorificReplicationService;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.DailyTasks;

public class ScoreUpdaterUtils {

    /**
     * scoreUpdateListener is called without a null check in onPostExecute, so it must not be null.
     */
    public static void updateAndStoreScoreAsync(final Context appContext,
                                                final DailyTasks dailyTasks,
                                                final ScoreUpdateListener scoreUpdateListener) {
        new NoomAsyncTask<Void, Void, Void>(appContext) {
            @Override
            protected Void performInBackground(Void... params) {
                computeAndStoreScore(appContext, dailyTasks);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                scoreUpdateListener.onScoreUpdateFinished();
            }
        }.executeInParallel();
    }

    /**
     * Order matters here: scores are updated before they are saved, and saved before the sync is
     * scheduled, so the sync has the new scores to send.
     */
    private static void computeAndStoreScore(final Context context, DailyTasks dailyTasks) {
        dailyTasks.updateScores();
        TasksTable.saveScoresFromDailyTasks(context, dailyTasks);
        CalorificReplicationService.scheduleDelayedSyncToServer(context);
    }

    public interface ScoreUpdateListener {
        void onScoreUpdateFinished();
    }

}
