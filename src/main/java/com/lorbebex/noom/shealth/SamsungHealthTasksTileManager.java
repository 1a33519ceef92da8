/*
 * Supplies a Samsung Health tracker tile that shows today's task progress, or a welcome tile when
 * there are no tasks for today; both tiles open the coach screen. onApplicationCreated initializes
 * the Shealth SDK, and the SDK's TrackerEventListener callbacks then drive the tile. onCreate
 * builds the TrackerTileManager and reads the tile id from resources, and onTileRequested builds
 * and posts the tile. If onCreate failed, tileManager stays null and nothing is posted.
 */
package com.lorbebex.noom.shealth;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solveren.common.crashlogging.CrashLogger;
import com.solveren.wlc.ui.HomeActivityLauncher;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.shealth.Shealth;
import com.samsung.android.sdk.shealth.tracker.TrackerEventListener;
import com.samsung.android.sdk.shealth.tracker.TrackerTile;
import com.samsung.android.sdk.shealth.tracker.TrackerTileManager;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.DailyTasks;
import com.lorbebex.resources.R;

import java.util.Calendar;
import java.util.Date;

public class SamsungHealthTasksTileManager implements TrackerEventListener {
    private String tasksTileId;
    private TrackerTileManager tileManager;

    /**
     * Initialization failures are never rethrown. An unsupported device is only logged as a
     * warning, and any other exception is also sent to CrashLogger.
     */
    public static void onApplicationCreated(Context context) {
        try {
            Shealth sHealth = new Shealth();
            sHealth.initialize(context);
        } catch (SsdkUnsupportedException e) {
            Log.w("SHEALTH_FAILED", "Failed to initialize S-Health service since it's not available.", e);
        } catch (Exception e) {
            Log.w("SHEALTH_FAILED", "Failed to initialize S-Health service", e);
            CrashLogger.logException(e);
        }
    }

    @Override
    public void onCreate(Context context, String trackerId) {
        try {
            // The manager is kept across repeated onCreate calls. An IllegalArgumentException is
            // treated as the SDK not being initialized and is only logged.
            if (tileManager == null) {
                tileManager = new TrackerTileManager(context);
            }
            tasksTileId = context.getString(R.string.shealth_tasks_tile_id);
        } catch (IllegalArgumentException e){
            Log.w("SHEALTH_FAILED", "Failed to initialize TrackerTileManager since SHealth is not initialized");
        } catch (Exception e) {
            Log.w("SHEALTH_FAILED", "Failed to initialize TrackerTileManager.");
            CrashLogger.logException(e);
        }
    }

    @Override
    public void onSubscribed(Context context,String trackerId) {
    }

    @Override
    public void onUnsubscribed(Context context, String trackerId) {
    }

    @Override
    public void onTileRequested(Context context, String trackerId, String tileId) {
        // tileId might be null
        if (tileId == null || tileId.equals(tasksTileId)){
            updateTile(context, trackerId, tileId);
        }
    }

    @Override
    public void onTileRemoved(Context context, String trackerId, String tileId) {
    }

    @Override
    public void onPaused(Context context, String trackerId) {
    }

    private void updateTile(Context context, String trackerId, String tileId) {
        if (tileManager != null) {
            // A null tileId means the tracker did not name a tile, so the tile is posted under the
            // tasks tile id.
            if (tileId == null) {
                tileId = tasksTileId;
            }

            DailyTasks todaysTasks = TasksTable.getInstance(context).getTasksForDay(Calendar.getInstance());
            // A null DailyTasks and a zero task count both fall back to the welcome tile.
            boolean hasTasksForDay = todaysTasks != null && todaysTasks.getTaskCount() > 0;

            TrackerTile tile;
            if (hasTasksForDay){
                tile = getTodaysTasksTile(context, trackerId, tileId, todaysTasks);
            } else {
                tile = getTasksWelcomeTile(context, trackerId, tileId);
            }

            tileManager.post(tile);
        }
    }

    private TrackerTile getTodaysTasksTile(Context context, String trackerId, String tileId, DailyTasks dailyTasks){
        Intent intentToLaunchCoach = HomeActivityLauncher.getIntentToLaunchCoach(context, false);

        // The format receives the completed count and then the total, for example 3 and 5 for
        // three of five tasks done.
        String dailyTasksSummary = context.getString(R.string.shealth_tasks_tile_tasks_done_format, dailyTasks.getNumberOfCompleteTasks(), dailyTasks.getTaskCount());
        String buttonLabel = context.getString(R.string.shealth_tasks_tile_tasks_done_button);

        // Constructed with 2 as the last argument, while the welcome tile uses 0 and sets no
        // content value or date.
        TrackerTile tile = new TrackerTile(context, trackerId, tileId, 2)
            .setTitle(R.string.shealth_tasks_tile_title)
            .setIcon(R.drawable.icon_for_shealth)
            .setContentValue(dailyTasksSummary)
            .setDate(new Date())
            .setContentColor(context.getResources().getColor(R.color.primary_color))
            .setContentIntent(0, intentToLaunchCoach)
            .setButtonIntent(buttonLabel, 0, intentToLaunchCoach)
        ;
        return tile;
    }

    private TrackerTile getTasksWelcomeTile(Context context, String trackerId, String tileId){
        Intent intentToLaunchCoach = HomeActivityLauncher.getIntentToLaunchCoach(context, false);

        String buttonLabel = context.getString(R.string.shealth_tasks_tile_no_tasks_button);
        // The body and the button both open the same coach intent, as in the tasks tile.
        TrackerTile tile = new TrackerTile(context, trackerId, tileId, 0)
                .setTitle(R.string.shealth_tasks_tile_title)
                .setIcon(R.drawable.icon_for_shealth)
                .setContentColor(context.getResources().getColor(R.color.primary_color))
                .setContentIntent(0, intentToLaunchCoach)
                .setButtonIntent(buttonLabel, 0, intentToLaunchCoach)
        ;
        return tile;
    }
}
