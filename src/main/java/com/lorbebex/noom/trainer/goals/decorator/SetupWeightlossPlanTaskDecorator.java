/*
 * Marks the weight-loss-plan setup task done once the weight-loss settings report a plan that is
 * available and in progress. The base class receives the setup screen intent, the title and
 * feedback strings, and both icons, so only the score is worked out here.
 */
package com.lorbebex.noom.trainer.goals.decorator;

import android.content.Context;
import android.content.Intent;

import com.solveren.wlc.ui.tasklist.taskviews.fourdayramp.SetupWeightLossActivity;
import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.resources.R;

public class SetupWeightlossPlanTaskDecorator extends BaseTaskDecorator<Task>
{
    private WeightlossSettings settings;

    public SetupWeightlossPlanTaskDecorator(Context appContext, Task task)
    {
        super(appContext, task, new Intent(appContext, SetupWeightLossActivity.class), R.string.setup_wl_flow_task_title,
                R.string.setup_wl_flow_task_feedback, R.drawable.task_icon_weigh_in, R.drawable.task_icon_weigh_in_done);

        this.settings = new WeightlossSettings(appContext);
    }

    @Override
    public float computeScore()
    {
        // The score is either 1 or 0, with no partial progress.
        return settings.isWeightLossAvailableAndInProgress() ? 1f : 0f;
    }
}
