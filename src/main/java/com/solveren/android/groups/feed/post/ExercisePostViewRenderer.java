/*
 * Fills a post container with an exercise entry. It inflates the exercise layout, then sets the
 * icon and description from the post. It adds the poster's own text only when that text says
 * something beyond the exercise description. Posts with any other data type are left untouched.
 */
package com.solveren.android.groups.feed.post;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.android.groups.decorator.GroupPostDecorator;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.groups.model.post.ExerciseGroupPostData;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

public class ExercisePostViewRenderer implements Renderer {
    private final FragmentContext context;

    public ExercisePostViewRenderer(FragmentContext context) {
        this.context = context;
    }

    @Override
    public void renderPost(ViewGroup container, GroupPostDecorator post, boolean collapsePictures) {
        // Other post types return here with nothing inflated, so a different renderer can draw
        // them.
        if (!(post.getPostData() instanceof ExerciseGroupPostData)) {
            return;
        }

        ViewGroup.inflate(context, R.layout.groups_post_exercise_layout, container);
        renderWorkoutInfo(container, post);
        renderUserMessage(container, post);
    }

    private void renderWorkoutInfo(ViewGroup container, GroupPostDecorator post) {
        Drawable iconDrawable = context.getResources().getDrawable(post.getExerciseIconResource());
        ImageView iconView = (ImageView)container.findViewById(R.id.groups_post_exercise_icon);
        iconView.setImageDrawable(iconDrawable);

        TextView descriptionView = (TextView)container.findViewById(R.id.groups_post_exercise_description);
        descriptionView.setText(post.getExerciseMessage());
    }

    private void renderUserMessage(ViewGroup container, GroupPostDecorator post) {
        boolean hasMessage = !StringUtils.isEmpty(post.getMessage());
        // A message equal to the generated exercise text would show the same words twice, so it
        // only counts when it differs.
        boolean hasUniqueMessage = hasMessage && !post.getMessage().equals(post.getExerciseMessage());
        if (hasUniqueMessage) {
            container.findViewById(R.id.groups_post_user_message).setVisibility(View.VISIBLE);
            ((TextView)container.findViewById(R.id.groups_post_user_message_text)).setText(post.getMessage());
        }
    }
}
