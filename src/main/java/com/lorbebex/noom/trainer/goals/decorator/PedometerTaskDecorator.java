/*
 * Turns a one-day step goal into a score, points, progress-bar values and trainer text.
 * computeScore first copies the day's step total from the activity cache into the task.
 * getProgress, getTrainerMessage and the step getters therefore report the count from the latest
 * score computation. Days other than today always count as done, and their action shows a dialog
 * instead of the base action. Points grow linearly below the target and logarithmically above it.
 */
package com.lorbebex.noom.trainer.goals.decorator;

import android.content.Context;
import android.content.Intent;

import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.pedometer.PedometerActivity;
import com.solveren.wlc.ui.tasklist.taskviews.fourdayramp.LearnAboutPedometerActivity;
import com.lorbebex.activitymonitor.database.ActivityCache;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.noom.trainer.NoomCoachFlowUtils;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.PedometerTask;
import com.lorbebex.noom.trainer.goals.generation.generator.FourDayRampTaskGenerator;
import com.lorbebex.resources.R;

public class PedometerTaskDecorator extends TaskWrappingTaskDecorator<PedometerTask>
{
    private final ActivityCache activityCache;

    public PedometerTaskDecorator(PedometerTask task, Context appContext)
    {
        super(task, appContext);

        ActivityMonitorDatabase db = ActivityMonitorDatabase.getInstance(appContext);
        // Cache obtained through the monitor database singleton; it supplies the per-day step
        // totals.
        activityCache = ActivityCache.getInstance(db);
    }

    @Override
    public void doAction(Context context)
    {
        // Only today's task runs the base action. A past day shows a dialog with the past-day
        // title, text and a single positive button.
        if (DateUtils.isToday(getTime()))
        {
            super.doAction(context);
        }
        else
        {
            SimpleDialog.createSimpleDialog(context)
                    .withTitle(R.string.past_pedometer_day_title)
                    .withText(R.string.past_pedometer_day_text)
                    .withPositiveButton(R.string.past_pedometer_day_button)
                    .show();
        }
    }

    @Override
    public boolean showProgressBar()
    {
        return true;
    }

    @Override
    public int getProgressBarMessageId()
    {
        return R.string.walk_goal_step_count;
    }

    @Override
    public int getProgress()
    {
        return getActualSteps();
    }

    @Override
    public int getMaxProgress()
    {
        return getTargetSteps();
    }

    @Override
    public Intent getActionIntent()
    {
        Class<?> activityToStart = PedometerActivity.class;
        // In intro mode an unfinished task opens the learn-about screen. Once the task is done, or
        // outside intro mode, the pedometer screen opens.
        if (task.isIntroModeEnabled() && !task.isDone())
            activityToStart = LearnAboutPedometerActivity.class;

        return NoomCoachFlowUtils.getIntentForActivityThatReturnsToTrainer(appContext, activityToStart);
    }

    @Override
    public int getIconResId()
    {
        return isDone() ? R.drawable.task_icon_pedometer_done : R.drawable.task_icon_pedometer;
    }

    @Override
    public float computeScore()
    {
        // The latest step total is stored on the task before scoring, so later reads of actual
        // steps use it.
        task.setActualSteps(getStepCount());

        float score;

        // In intro mode the score is whatever the tasks table holds for this task's id, not a step
        // ratio, although the steps are still refreshed above.
        if (task.isIntroModeEnabled())
        {
            TasksTable tasksTable = TasksTable.getInstance(appContext);
            score = tasksTable.getScoreForTask(task.getUuid());
        }
        else
        {
            // The ratio can exceed 1: 12,000 steps against a 10,000 target gives 1.2. A zero
            // target gives 0 instead of dividing by zero.
            score = task.getTargetSteps() == 0 ? 0f : (float)task.getActualSteps() / (float)task.getTargetSteps();
        }

        return score;
    }

    @Override
    public int getNoomPoints()
    {
        return getNoomPointsFromScore(getScore());
    }

    /**
     * Below the target, points are linear and truncated: a max of 100 at score 0.57 gives 57. At
     * or above the target, the max is added to max * ln(score), rounded and floored at 0. Score 1
     * gives 100, and score 2 gives 100 + 69 = 169.
     */
    private int getNoomPointsFromScore(float score)
    {
        int points;
        if (score < 1f)
        {
            points =  (int)(task.getMaxNoomPoints() * score);
        }
        else
        {
            int pointsForTarget = task.getMaxNoomPoints();
            int additionalPoints = (int)Math.max(0, Math.round((double)pointsForTarget * Math.log(score)));
            points = pointsForTarget + additionalPoints;
        }

        return points;
    }

    @Override
    public int getPointDifference()
    {
        // Both scores go through the same point curve and the results are subtracted, so any
        // logarithmic bonus shows up in the difference.
        return getNoomPointsFromScore(getScore()) - getNoomPointsFromScore(getPreviousScore());
    }

    private int getStepCount()
    {
        return activityCache.getTotalStepsOnDay(getTime());
    }

    @Override
    public String getTrainerMessage()
    {
        String msg;
        // During ramp days one to four a fixed message replaces step feedback. Otherwise the
        // message shows actual versus target steps while short, or the surplus once the target is
        // reached.
        if (FourDayRampTaskGenerator.isFourDayRampDayOneToFour(appContext))
        {
            msg = appContext.getResources().getString(R.string.pedometer_first_four_days_trainer_message);
        }

        else if (task.getActualSteps() < task.getTargetSteps())
        {
            msg = String.format(appContext.getResources().getString(R.string.noomwalk_bubble_msg1),
                    task.getActualSteps(), task.getTargetSteps());
        }
        else
        {
            msg = String.format(appContext.getResources().getString(R.string.noomwalk_bubble_msg2),
                    task.getActualSteps() - task.getTargetSteps());
        }

        return msg;
    }

    @Override
    public String getTitle()
    {
        return task.isIntroModeEnabled() ? appContext.getString(R.string.play_with_pedometer) :
                appContext.getString(R.string.walk_goal_text, task.getTargetSteps());
    }

    /**
     * Writes a fresh score onto the task; this includes the step refresh done by computeScore.
     */
    public void updateCurrentScore()
    {
        task.setScore(computeScore());
    }

    @Override
    public boolean isDone()
    {
        // Any day other than today reports done regardless of its score.
        if (!DateUtils.isToday(getTime()))
            return true;
        else
            return super.isDone();
    }

    public int getTargetSteps()
    {
        return task.getTargetSteps();
    }

    public void setTargetSteps(int targetSteps)
    {
        task.setTargetSteps(targetSteps);
    }

    public int getActualSteps()
    {
        return task.getActualSteps();
    }

    public boolean isIntroModeEnabled()
    {
        return task.isIntroModeEnabled();
    }

}
