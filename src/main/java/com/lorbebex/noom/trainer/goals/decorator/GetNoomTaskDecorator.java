/*
 * Presents a fixed task that leads to the buy screen: its score is always 0, its action opens the
 * buy screen tagged with the source "get_noom_goal", and it shows the same bubble text as both its
 * title and its trainer message.
 */
package com.lorbebex.noom.trainer.goals.decorator;

import android.content.Context;
import android.content.Intent;

import com.lorbebex.noom.pro.ProBuyScreenActivity;
import com.lorbebex.noom.trainer.goals.GetNoomTask;
import com.lorbebex.resources.R;

public class GetNoomTaskDecorator extends TaskWrappingTaskDecorator<GetNoomTask> {

    public GetNoomTaskDecorator(GetNoomTask task, Context appContext) {
        super(task, appContext);
    }

    @Override
    public float computeScore() {
        return 0;
    }

    @Override
    public Intent getActionIntent() {
        return ProBuyScreenActivity.getBuyScreenIntent(appContext, "get_noom_goal");
    }

    @Override
    public int getIconResId() {
        return R.drawable.task_icon_article;
    }

    @Override
    public String getTrainerMessage() {
        return appContext.getString(R.string.noom_trainer_get_noom_bubble_text);
    }

    @Override
    public String getTitle() {
        return appContext.getString(R.string.noom_trainer_get_noom_bubble_text);
    }
}
