package com.solveren.android.groups.feed.post;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.android.groups.decorator.GroupPostDecorator;
import com.solveren.android.groups.feed.FullscreenImageViewActivity;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.groups.model.post.ExerciseGroupPostData;
import com.solveren.shared.groups.model.post.GreenFoodsPostData;
import com.solveren.shared.groups.model.post.GroupPostData;
import com.solveren.shared.groups.model.post.MealGroupPostData;
import com.solveren.shared.groups.model.post.MealTransparencyPostData;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.lorbebex.resources.R;

/**
 * Builds or refreshes the view of one post: header, the body drawn by the renderer of its type,
 * footer and comments. In the full feed (showFullFeed) bodies are collapsed, comments are hidden
 * and the post opens on a click; otherwise the post is drawn expanded with its comments.
 */
public class PostViewFactory {

    /**
     * The post types the feed can draw. The ordinal is the adapter's view type; posts of any
     * other type are UNKNOWN and are not kept.
     */
    public enum LayoutType {
        MESSAGE,
        EXERCISE,
        MEAL,
        NEW_MEMBER,
        GREEN_FOODS,
        MEAL_TRANSPARENCY,
        UNKNOWN;

        public static LayoutType getLayoutType(GroupPostDecorator post) {
            GroupPostData postData = post.getPostData();
            if (postData == null || postData.getType() == null) {
                return UNKNOWN;
            }
            switch (postData.getType()) {
                case MESSAGE:
                    return MESSAGE;
                case AUTO_POST_EXERCISE:
                    return postData instanceof ExerciseGroupPostData ? EXERCISE : UNKNOWN;
                case AUTO_POST_FOOD:
                    return postData instanceof MealGroupPostData ? MEAL : UNKNOWN;
                case MEMBER_JOINED:
                    return NEW_MEMBER;
                case GREEN_FOODS:
                    return postData instanceof GreenFoodsPostData ? GREEN_FOODS : UNKNOWN;
                case MEAL_TRANSPARENCY:
                    return postData instanceof MealTransparencyPostData ? MEAL_TRANSPARENCY : UNKNOWN;
                default:
                    return UNKNOWN;
            }
        }
    }

    private final FragmentContext context;
    private final Renderer[] renderers;

    public PostViewFactory(FragmentContext context) {
        this.context = context;
        // Each renderer draws only its own post data, so all of them are offered every post.
        this.renderers = new Renderer[] {
                new ExercisePostViewRenderer(context),
                new MealPostViewRenderer(context),
                new GreenFoodsPostRenderer(context),
                new MealTransparencyPostRenderer(context)
        };
    }

    /**
     * Returns null for a null post. A reusable view is filled again and returned, so a view already
     * on screen is refreshed in place; without one a new view is inflated.
     */
    public View getPostView(View reusableView, GroupPostDecorator post, PostViewController controller, boolean showFullFeed) {
        if (post == null) {
            return null;
        }
        LayoutType layoutType = LayoutType.getLayoutType(post);

        View postView = reusableView;
        if (postView == null) {
            postView = LayoutInflater.from(context).inflate(R.layout.groups_feed_post_layout, null, false);
        }

        ViewGroup commentList = (ViewGroup) postView.findViewById(R.id.groups_feed_post_comment_list);
        // Comment views are only appended, so the ones of another post are dropped first.
        Object previousPostId = postView.getTag(R.id.post_id_key);
        if (previousPostId == null || (Integer) previousPostId != post.getId()) {
            commentList.removeAllViews();
        }
        postView.setTag(R.id.post_id_key, post.getId());

        PostViewRendererHelper.renderHeader(context, postView.findViewById(R.id.groups_feed_post_header), post, controller);

        ViewGroup content = (ViewGroup) postView.findViewById(R.id.groups_feed_post_content);
        content.removeAllViews();
        switch (layoutType) {
            case MESSAGE:
                renderMessage(content, post, showFullFeed);
                break;
            case NEW_MEMBER:
                renderNewMember(content, post, showFullFeed);
                break;
            default:
                for (Renderer renderer : renderers) {
                    renderer.renderPost(content, post, showFullFeed);
                }
                break;
        }
        // In the full feed the body opens the post as well.
        if (showFullFeed && layoutType != LayoutType.MEAL_TRANSPARENCY) {
            PostViewRendererHelper.makeClickableAndSetPostIdTag(content, post.getId(), controller);
        }

        PostViewRendererHelper.renderFooter(context, postView.findViewById(R.id.groups_feed_post_footer), post, controller, showFullFeed);
        PostViewRendererHelper.renderComments(context, commentList, post, controller, showFullFeed);

        return postView;
    }

    private void renderMessage(ViewGroup container, GroupPostDecorator post, boolean showFullFeed) {
        LayoutInflater.from(context).inflate(R.layout.groups_post_message_layout, container);

        TextView messageView = (TextView) container.findViewById(R.id.groups_post_user_message_text);
        if (StringUtils.isEmpty(post.getMessage())) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(post.getMessage());
            if (showFullFeed) {
                messageView.setMaxLines(context.getResources().getInteger(R.integer.groups_small_post_lines));
            }
        }

        ImageView imageView = (ImageView) container.findViewById(R.id.groups_post_image);
        if (StringUtils.isEmpty(post.getImageURL())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            PicassoImageLoader.getPicasso(context).load(post.getImageURL()).into(imageView);
            // Only the expanded post opens the picture full screen.
            if (!showFullFeed) {
                final String imageURL = post.getImageURL();
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, FullscreenImageViewActivity.class);
                        intent.putExtra(FullscreenImageViewActivity.INTENT_EXTRA_URL, imageURL);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    private void renderNewMember(ViewGroup container, GroupPostDecorator post, boolean showFullFeed) {
        LayoutInflater.from(context).inflate(R.layout.groups_post_new_member_layout, container);

        CustomFontView newMemberView = (CustomFontView) container.findViewById(R.id.groups_post_new_member_text);
        String message = post.getMessage();
        if (StringUtils.isEmpty(message)) {
            message = context.getString(R.string.groups_new_member_notification_ticker, post.getPostedByName());
        }
        newMemberView.setText(message);
        PostViewRendererHelper.setupNewMemberView(newMemberView, showFullFeed, context);
    }
}
