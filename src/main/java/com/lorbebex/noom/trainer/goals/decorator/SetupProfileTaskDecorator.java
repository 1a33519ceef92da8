/*
 * Scores profile setup as done when trainer settings say setup was completed or a user profile
 * exists. isDone recomputes the score on every call, so it reflects those two sources as they are
 * now. The action takes the base class's intent and adds an extra that asks the profile screen to
 * restore its temporary values.
 */
package com.lorbebex.noom.trainer.goals.decorator;

import android.content.Context;
import android.content.Intent;

import com.solveren.android.foodlogging.userprofiles.UserProfileTable;
import com.solveren.wlc.signup.ProfileActivity;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.resources.R;

public class SetupProfileTaskDecorator<T extends Task> extends BaseTaskDecorator<T>
{
    private NoomTrainerSettings settings;
    private UserProfileTable userProfiletable;

    public SetupProfileTaskDecorator(Context appContext, T task, Intent intent)
    {
        super(appContext, task, intent, R.string.setup_profile_task_title, R.string.setup_profile_task_feedback,
                R.drawable.task_icon_profile_setup, R.drawable.task_icon_profile_setup_done);

        this.settings = new NoomTrainerSettings(appContext);
        this.userProfiletable = new UserProfileTable(appContext);
    }

    @Override
    public boolean isDone()
    {
        // The score is refreshed first so the base check sees the current profile state.
        updateScore();
        return super.isDone();
    }

    @Override
    public float computeScore()
    {
        // Either source alone is enough; the score is 0 only when both are false.
        return (settings.getHasCompletedSetupProfile() || userProfiletable.hasUserProfile()) ? 1f : 0f;
    }

    @Override
    public Intent getActionIntent()
    {
        Intent intent =  super.getActionIntent();
        intent.putExtra(ProfileActivity.RESTORE_TEMPORARY_PROFILE_VALUES, true);
        return intent;
    }
}
