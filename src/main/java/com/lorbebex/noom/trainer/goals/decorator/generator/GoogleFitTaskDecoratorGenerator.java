package com.lorbebex.noom.trainer.goals.decorator.generator;

import android.content.Context;

import com.lorbebex.noom.google.fit.GoogleFitManager;
import com.lorbebex.noom.trainer.goals.DailyTasks;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.decorator.ConnectToGoogleFitTaskDecorator;

public class GoogleFitTaskDecoratorGenerator {

    /**
     * Adds at most one Google Fit connect task per DailyTasks, so a repeat call for the same day
     * does nothing.
     */
    public static void addTasksIfNeeded(DailyTasks dailyTasks, Context appContext) {

        if (dailyTasks.hasTaskByType(Task.TaskType.CONNECT_TO_GOOGLE_FIT)) {
            // this daily tasks object already contains a Google Fit integration task, nothing to do here
            return;
        }

        GoogleFitManager googleFitManager = GoogleFitManager.getInstance(appContext);
        if (googleFitManager.shouldShowConnectToFitTaskForDate(dailyTasks.getDay())) {
            // The decorator always gets the application context, whatever context the caller
            // passed.
            ConnectToGoogleFitTaskDecorator googleFitDecorator = new ConnectToGoogleFitTaskDecorator(appContext.getApplicationContext());
            dailyTasks.addTask(googleFitDecorator);


            // Make sure we record the previous score
            googleFitDecorator.updatePreviousScore();
        }
    }

}
