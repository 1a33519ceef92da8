/*
 * Builds its own anonymous Task for weekly exercise instead of wrapping one passed in. It scores
 * that task as the minutes exercised from the start of the training week up to the given date,
 * divided by the target minutes. The constructor fetches the cached exercise history and settings
 * and then scores at once, so the title, icon and done state reflect the score from construction
 * or from the last updateScore. getTime returns the decorator's date, which anchors the week
 * range, the daily count and the summary screen it opens.
 */
package com.lorbebex.noom.trainer.goals.decorator;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;

import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManager;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.exercise.WeeklyExerciseSummaryFragment;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.resources.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class WeeklyExerciseTaskDecorator extends TaskDecorator {
  /**
   * Static, so every instance in a process shares one random UUID, which is generated again
   * whenever the class is loaded again.
   */
  private static final UUID EXERCISE_TASK_UUID = UUID.randomUUID();
  /**
   * Each instance holds its own task, so an updateScore call sets only the score that this
   * instance reads.
   */
  private final Task WEEKLY_EXERCISE_TASK = new Task() {
    @Override
    public int getMaxNoomPoints() {
      return 10;
    }

    @Override
    public TaskType getType() {
      return TaskType.WEEKLY_EXERCISE;
    }

    @Override
    public UUID getUuid() {
      return EXERCISE_TASK_UUID;
    }

    @Override
    public boolean isDone() {
      // Done once the fraction reaches 1; exercising past the target gives scores above 1 that
      // still count, e.g. 180 of 150 minutes scores 1.2.
      return getScore() >= 1;
    }
  };

  private Calendar date;
  private ExerciseHistoryManager exerciseHistoryManager;
  private int targetExerciseMinutes;
  private NoomTrainerSettings noomTrainerSettings;

  public WeeklyExerciseTaskDecorator(Context appContext, Calendar date, int targetExerciseMinutes) {
    super(appContext);
    this.date = date;
    this.exerciseHistoryManager = ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(appContext);
    this.targetExerciseMinutes = targetExerciseMinutes;
    noomTrainerSettings = new NoomTrainerSettings(appContext);
    // Must run after the fields above are set, since computeScore reads the history manager and
    // the target minutes.
    updateScore();
  }

  @Override
  protected Task getTask() {
    return WEEKLY_EXERCISE_TASK;
  }

  @Override
  public Intent getActionIntent() {
    // Passes the target to the summary screen and hands this decorator's date to the activity
    // starter.
    Intent intent = SimpleModalCardActivity.getIntentToStartActivity(appContext, WeeklyExerciseSummaryFragment.class)
        .putExtra("INTENT_EXTRA_WEEKLY_EXERCISE_MINUTES_TARGET", targetExerciseMinutes);
    return ActivityDataUtils.getActivityStarter(appContext, intent).withCurrentDate(date).getIntent();

  }

  @Override
  @DrawableRes
  public int getIconResId() {
    return isDone() ? R.drawable.task_icon_exercise_done : R.drawable.task_icon_exercise;
  }

  @Override
  public boolean showProgressBar() {
    return true;
  }

  @Override
  public int getProgressBarMessageId() {
    return R.string.weekly_exercise_progress_message;
  }

  @Override
  public int getProgress() {
    return getMinutesExercisedSoFar();
  }

  @Override
  public int getMaxProgress() {
    return getTargetExerciseMinutes();
  }

  @Override
  public String getTrainerMessage() {
    return appContext.getResources().getString(R.string.task_feedback_great_job);
  }

  @Override
  public String getSecondaryText() {
    return appContext.getString(R.string.weekly_exercise_target_min, getTargetExerciseMinutes());
  }

  @Override
  public String getTitle() {
    // A done title ignores the day. Otherwise today's titles show only the minutes, while past
    // days add the weekday name in the default locale's full form, such as "Tuesday".
    if (isDone()) {
      return appContext.getString(R.string.weekly_exercise_task_title_done);
    }

    SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
    int minutesExercised = getMinutesExercisedToday();
    String dayStr = dayFormat.format(date.getTime());
    if (DateUtils.isToday(date)) {
      return minutesExercised > 0
          ? appContext.getString(R.string.weekly_exercise_task_title_today_something, minutesExercised)
          : appContext.getString(R.string.weekly_exercise_task_title_today_nothing);
    }
    return minutesExercised > 0
        ? appContext.getString(R.string.weekly_exercise_task_title_past_something, minutesExercised, dayStr)
        : appContext.getString(R.string.weekly_exercise_task_title_past_nothing, dayStr);
  }

  @Override
  public float computeScore() {
    // Float division, e.g. 90 minutes so far against a 150-minute target gives 0.6; a target of 0
    // yields Infinity, or NaN when no minutes were logged either.
    return (float)getMinutesExercisedSoFar() / getTargetExerciseMinutes();
  }

  @Override
  public Calendar getTime() {
    // Returns the constructor's date instead of a time stored on the task, so the week range and
    // the daily count follow that date.
    return date;
  }

  public Calendar getStartTime() {
    // Start of the training week that contains the date, as the trainer settings define it.
    return noomTrainerSettings.getStartOfTrainingWeek(getTime());
  }

  public int getTargetExerciseMinutes() {
    return targetExerciseMinutes;
  }

  public int getMinutesExercisedSoFar() {
    // Counts from the week start to the date, so earlier days of the same week count toward the
    // target.
    return exerciseHistoryManager.getMinutesExercisedForDateRange(getStartTime(), getTime());
  }

  public int getMinutesExercisedToday() {
    return exerciseHistoryManager.getMinutesExercisedForDate(getTime());
  }
}
