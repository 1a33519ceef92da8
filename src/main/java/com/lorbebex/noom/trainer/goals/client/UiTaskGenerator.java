/*
 * Hands a day's task list to two decorator generators in turn, Google Fit first and then weekly
 * exercise, each given the same context and deciding itself whether to add tasks.
 */
package com.lorbebex.noom.trainer.goals.client;

import android.content.Context;

import com.lorbebex.noom.trainer.goals.DailyTasks;
import com.lorbebex.noom.trainer.goals.decorator.generator.GoogleFitTaskDecoratorGenerator;
import com.lorbebex.noom.trainer.goals.decorator.generator.WeeklyExerciseTaskDecoratorGenerator;

public class UiTaskGenerator {

    public static void addTasksIfNeeded(DailyTasks dailyTasks, Context context) {
        GoogleFitTaskDecoratorGenerator.addTasksIfNeeded(dailyTasks, context);
        WeeklyExerciseTaskDecoratorGenerator.addTasksIfNeeded(dailyTasks, context);
    }
}
