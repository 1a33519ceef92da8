/*
 * Renders one task as a row in a frame view. The constructor inflates a shared layout and looks up
 * each child view once. updateView then copies the task's title, secondary text, icon, feedback
 * text, done-state colors and progress into those views. Subclasses narrow the task type through
 * the type parameter and may override updateView, getFeedbackText or hasExtraCredit. Each refresh
 * reads the task again, so the row keeps no task state beyond the looked-up views.
 */
package com.solveren.wlc.ui.tasklist.taskviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.android.common.ViewUtils;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.pedometer.TaskProgressBar;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.resources.R;

public class BaseTaskView<T extends TaskDecorator> extends TypedTaskView<T> {

    private final ViewGroup frontLayout;
    protected final CustomFontView titleTextView;
    protected final CustomFontView secondaryTextView;
    private final ImageView iconView;
    private final ImageView checkmarkView;
    private final View feedbackView;

    private final TextView feedbackCommentView;
    private final TextView feedbackScoreView;

    private TaskProgressBar progressBar;

    public BaseTaskView(Context context, T task) {
        super(context, task);

        // The layout is inflated with this view as its root, which is why findViewById below can
        // resolve the child views directly on this instance.
        final LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflator.inflate(R.layout.task_view_layout, this);
        this.frontLayout = (ViewGroup) findViewById(R.id.task_view_front_layout);
        this.titleTextView = (CustomFontView) findViewById(R.id.task_view_title);
        this.secondaryTextView = (CustomFontView) findViewById(R.id.task_view_secondary_text);
        this.iconView = (ImageView) findViewById(R.id.task_view_icon);
        this.checkmarkView = (ImageView) findViewById(R.id.task_feedback_checkmark_icon);
        this.feedbackView = findViewById(R.id.task_feedback_view);
        this.feedbackCommentView = (TextView) findViewById(R.id.task_feedback_message);
        this.feedbackScoreView = (TextView) findViewById(R.id.task_feedback_score);
        this.progressBar = (TaskProgressBar) findViewById(R.id.task_view_progress_bar);

        // The progress bar is made visible here only when the task asks for one; otherwise its
        // visibility comes from the layout. updateView writes progress under the same condition.
        if (task.showProgressBar()) {
            progressBar.setVisibility(VISIBLE);
        }
    }

    protected void updateTitleAndIcon() {
        this.titleTextView.setText(task.getTitle());
        updateSecondaryText();
        titleTextView.requestLayout();
        // A task without an action intent gets a disabled front layout and its icon is left
        // untouched. A task with one gets its icon set, and the icon is shown only for a resource
        // id above zero.
        if (task.getActionIntent() == null) {
            frontLayout.setEnabled(false);
        } else {
            int icon = task.getIconResId();
            iconView.setImageResource(icon);
            ViewUtils.setVisibilityIfChanged(iconView, icon > 0);
        }
    }

    private void updateSecondaryText() {
        String secondaryText = task.getSecondaryText();
        ViewUtils.setVisibilityIfChanged(this.secondaryTextView, !StringUtils.isEmpty(secondaryText));
        secondaryTextView.setText(secondaryText);
    }

    @Override
    public boolean updateView(boolean animateForChangeReason) {
        updateTitleAndIcon();
        updateFeedbackText();

        // Colors are refreshed unless this is an animated change for a task that is now done. In
        // that case the title and secondary text keep their previous colors until
        // updateAndAnimateDoneState is called.
        if (!animateForChangeReason || !task.isDone()) {
            updateAndAnimateDoneState();
        }

        if (task.showProgressBar()) {
            progressBar.setProgress(task.getProgress(), task.getMaxProgress(), task.getProgressBarMessageId(),
                                    task.isDone());
        }

        // The base row never asks the caller to add or remove points; DoScheduledWorkoutTaskView
        // passes this value on unchanged.
        return false;
    }

    @Override
    public void showPointsAndFeedbackView(boolean show) {
        // INVISIBLE is used rather than GONE, so hidden views keep their space in the layout. The
        // checkmark follows the task's done state whatever the value of show.
        setVisibilityForView(feedbackView, show);
        setVisibilityForView(checkmarkView, task.isDone());
    }

    @Override
    public void updateAndAnimateDoneState() {
        int textColor = task.isDone() ? R.color.grey_light : R.color.grey_dark;
        titleTextView.setTextColorId(textColor);
        secondaryTextView.setTextColorId(textColor);
    }

    protected void updateFeedbackText() {
        Context context = getContext();
        int pointDifference = getTask().getPointDifference();
        // A positive difference, for example 5, puts the formatted points text in the score and
        // the trainer message in the comment, or hides the score when levels and points are
        // switched off. Zero or a negative difference shows two fixed strings and makes the score
        // visible again.
        if (pointDifference > 0) {
            if (AppConfiguration.get().showLevelsAndPoints()) {
                feedbackScoreView.setText(getFeedbackText(pointDifference));
            } else {
                feedbackScoreView.setVisibility(View.GONE);
            }
            feedbackCommentView.setText(task.getTrainerMessage());
        } else {
            feedbackCommentView.setText(context.getString(R.string.noom_task_feedback_text_great));
            feedbackScoreView.setText(context.getString(R.string.noom_task_feedback_text_saved));
            feedbackScoreView.setVisibility(View.VISIBLE);
        }
    }

    protected CharSequence getFeedbackText(int pointDifference) {
        String extraCreditString = "";
        // Only extra tasks insert the extra-credit string as the first format argument; the point
        // difference is always the second.
        if (hasExtraCredit()) {
            extraCreditString = getContext().getString(R.string.noom_task_complete_extra_credit);
        }
        return getContext().getString(R.string.noom_task_feedback_text, extraCreditString, pointDifference);
    }

    protected boolean hasExtraCredit() {
        return task.isExtraTask();
    }

    protected static void setVisibilityForView(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

}
