/*
 * Presents the coach introduction task, whose action and texts depend on whether a coach is
 * assigned. With no coach the action intent is null and the message is formatted without a coach
 * name; with one, the coach profile's name fills the message. Once the task is done its title
 * becomes that same message, and its score is read from the tasks table by task UUID.
 */
package com.lorbebex.noom.trainer.goals.decorator;

import android.content.Context;
import android.content.Intent;

import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.coaching.data.CoachingDataAccess;
import com.lorbebex.noom.trainer.NoomCoachFlowUtils;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.CoachIntroductionTask;
import com.lorbebex.noom.trainer.goals.CoachIntroductionTaskActivity;
import com.lorbebex.resources.R;

public class CoachIntroductionTaskDecorator extends TaskWrappingTaskDecorator<CoachIntroductionTask> {

    public CoachIntroductionTaskDecorator(CoachIntroductionTask task, Context appContext) {
        super(task, appContext);
    }

    @Override
    public Intent getActionIntent() {
        // With a coach, the intent opens the introduction screen and is set up to return to the
        // trainer afterwards.
        return !CoachingDataAccess.hasCoach(appContext) ? null : NoomCoachFlowUtils.getIntentForActivityThatReturnsToTrainer(appContext, CoachIntroductionTaskActivity.class);
    }

    @Override
    public int getIconResId() {
        return task.isDone() ? R.drawable.task_icon_profile_setup_done : R.drawable.task_icon_profile_setup;
    }

    @Override
    public String getTrainerMessage() {
        // Stays null unless a coach exists, and is passed to the format string either way.
        String coachName = null;
        if (CoachingDataAccess.hasCoach(appContext)){
            NoomProfile coachProfile = new CoachingDataAccess(appContext).getCoachProfile();
            coachName = coachProfile.name;
        }
        return appContext.getString(R.string.coach_introduction_task_feedback, coachName);
    }

    @Override
    public String getTitle() {
        return task.isDone() ? getTrainerMessage() : appContext.getString(R.string.coach_introduction_task_title);
    }

    @Override
    public float computeScore() {
        TasksTable tasksTable = TasksTable.getInstance(appContext);
        return tasksTable.getScoreForTask(task.getUuid());
    }
}
