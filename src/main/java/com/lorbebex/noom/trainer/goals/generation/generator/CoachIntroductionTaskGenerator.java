/*
 * Adds one coach introduction task when the user has a coach and the generation date is today. The
 * tasks table must also hold fewer than MAX_NUM_COACH_INTRODUCTION_TASK such tasks, and none of
 * them may have scored 0.8 or more.
 */
package com.lorbebex.noom.trainer.goals.generation.generator;

import android.content.Context;

import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.coaching.data.CoachingDataAccess;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.CoachIntroductionTask;
import com.lorbebex.noom.trainer.goals.Task;

import java.util.Calendar;
import java.util.List;

public class CoachIntroductionTaskGenerator {

  /**
   * Limit on stored coach introduction tasks; declared without final.
   */
  private static int MAX_NUM_COACH_INTRODUCTION_TASK = 4;

  public static void maybeGenerateCoachIntroductionTask(final Context context, final List<Task> tasks,
      final Calendar generationDate) {
    final TasksTable tasksTable = TasksTable.getInstance(context);
    // The checks short-circuit in this order, so the table is only queried when there is a coach
    // and the date is today.
    if (CoachingDataAccess.hasCoach(context)
        && DateUtils.isToday(generationDate)
        && tasksTable.getNumTasksOfType(Task.TaskType.COACH_INTRODUCTION) < MAX_NUM_COACH_INTRODUCTION_TASK
        && tasksTable.getHighestScoreForTasksOfType(Task.TaskType.COACH_INTRODUCTION) < 0.8f) {
      tasks.add(new CoachIntroductionTask());
    }
  }

}
