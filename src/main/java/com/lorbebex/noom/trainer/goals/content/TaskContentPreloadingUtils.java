/*
 * Gathers the prompt URI of each of today's tasks, plus the task URI of web tasks, and hands the
 * list to WebContentPreloader. Today's DailyTasks are read from the tasks table, and the method
 * returns without doing anything if there are none. The database read runs on the calling thread,
 * while the preload call is posted to the main looper, so this method returns before preloading
 * starts.
 */
package com.lorbebex.noom.trainer.goals.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorbebex.noom.trainer.WebContentPreloader;
import com.lorbebex.noom.trainer.database.NoomDatabase;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.DailyTasks;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.WebTaskDecorator;

import java.util.ArrayList;
import java.util.Calendar;

public class TaskContentPreloadingUtils {

    public static void preloadCoachContent(Context context) {
        NoomDatabase db = NoomDatabase.getInstance(context);
        TasksTable goalsTable = new TasksTable(context, db);

        DailyTasks dailyTasks = goalsTable.getTasksForDay(Calendar.getInstance());
        if (dailyTasks == null) {
            return;
        }

        // Filled completely before the Runnable is posted; nothing changes it afterwards.
        final ArrayList<String> preloadUrls = new ArrayList<>();

        for (final TaskDecorator task : dailyTasks.getAllTasks()) {
            addApplicableGoalContentUrls(preloadUrls, task);
        }

        // Preloading has to run on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WebContentPreloader.preloadUrls(context, preloadUrls);
            }
        });
    }

    private static void addApplicableGoalContentUrls(ArrayList<String> preloadUrls, TaskDecorator task) {
        // Null URIs are skipped, but duplicates across tasks are kept.
        addUrlIfNotNull(preloadUrls, task.getPromptUri());

        // The type check guards the cast: only WEB tasks are treated as WebTaskDecorator.
        if (task.getType() == Task.TaskType.WEB) {
            addUrlIfNotNull(preloadUrls, ((WebTaskDecorator)task).getTaskUri());
        }
    }

    private static void addUrlIfNotNull(ArrayList<String> preloadUrls, String url) {
        if (url != null) {
            preloadUrls.add(url);
        }
    }
}
