/*
 * Static helpers fill in a group feed post's header, footer and inline comment list from decorator
 * objects, and store the post id, poster name and poster access code as view tags so a shared
 * click listener passed in by the caller can tell what was tapped. Heart buttons get their own
 * listeners. These check connectivity, toggle the current user's heart through
 * GroupsDataController, and then redraw the heart icon and like count in place. Two static id sets
 * remember hearts the user just added. A later render of a decorator that lacks that heart still
 * shows it filled, because the user's access code is added to the decorator before drawing.
 */
package com.solveren.android.groups.feed.post;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.android.common.InternetUtils;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.android.groups.GroupsDataController;
import com.solveren.android.groups.decorator.GroupPostCommentDecorator;
import com.solveren.android.groups.decorator.GroupPostDecorator;
import com.solveren.android.groups.feed.GroupMemberProfileFragment;
import com.solveren.common.utils.CollectionUtils;
import com.solveren.shared.groups.model.GroupMemberList;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.lorbebex.resources.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every member is static, so the heart sets below are shared by all posts and views for as long as
 * the class stays loaded.
 */
public class PostViewRendererHelper {

	// This set serves as a way to show the heart as filled when a user
	// presses the button even before a [re]new
	// GroupPost
	// object is present.
	private static Set<Integer> userJustHeartedPosts = new HashSet<Integer>();
	/**
	 * Comment ids are kept apart from post ids, so a comment and a post with the same number never
	 * affect each other's heart state. Ids leave either set only when the user un-hearts through a
	 * listener.
	 */
	private static Set<Integer> userJustHeartedComments = new HashSet<Integer>();

	/**
	 * The poster photo is scaled to the small profile size and center-cropped, with the default
	 * photo shown until it loads. The whole header becomes clickable.
	 */
	public static void renderHeader(Context context, View postHeaderView, GroupPostDecorator groupPost, OnClickListener onClickListener) {
		// fields
		ImageView profilePicture = (ImageView) postHeaderView.findViewById(R.id.groups_feed_post_header_profile_picture);
		TextView nameAndRecipient = (TextView) postHeaderView.findViewById(R.id.groups_feed_post_header_heading);
		TextView timestamp = (TextView) postHeaderView.findViewById(R.id.groups_feed_post_header_timestamp);

		// fill in fields
		PicassoImageLoader.getPicasso(context).load(groupPost.getPostedByProfileImageURL()).resizeDimen(R.dimen.profile_image_size_small, R.dimen.profile_image_size_small).centerCrop().placeholder(R.drawable.default_profile_photo).into(profilePicture);

		// Comment headers use the same poster_access_code_key, so one listener can open the
		// profile of either a poster or a commenter.
		postHeaderView.setTag(R.id.poster_access_code_key, groupPost.getPostedByAccessCode());
		postHeaderView.setClickable(true);
		postHeaderView.setOnClickListener(onClickListener);

		nameAndRecipient.setText(groupPost.getPostedByName());

		timestamp.setText(groupPost.getTimeCreated());

	}

	/**
	 * The inline list is hidden on the full feed and when a post has no comments. Otherwise it is
	 * shown and extended with any new comments.
	 */
	public static void renderComments(Context context, ViewGroup commentListView, GroupPostDecorator groupPost, OnClickListener onClickListener, boolean showFullFeed) {
		if (showFullFeed || groupPost.getComments().size() == 0) {
			commentListView.setVisibility(View.GONE);
			return;
		}
		commentListView.setVisibility(View.VISIBLE);
		renderExpandedComments(context, commentListView, groupPost, onClickListener);
	}

	private static void renderExpandedComments(Context context, ViewGroup commentListView, GroupPostDecorator groupPost, OnClickListener onClickListener) {
		// create new items or reuse previous ones
		List<GroupPostCommentDecorator> comments = groupPost.getComments();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The loop starts at the current child count, so existing comment views are reused
		// untouched and only the extra comments are inflated. For example, with 2 children and 5
		// comments it inflates indexes 2, 3 and 4. It never removes children.
		for (int i = commentListView.getChildCount(); i < comments.size(); ++i) {
			GroupPostCommentDecorator comment = comments.get(i);
			// Passing the parent with attachToRoot false gives the layout the list's layout params
			// without attaching it; addView below attaches it exactly once.
			ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.groups_feed_post_comment_view, commentListView, false);

			View commentHeaderLayout = layout.findViewById(R.id.groups_feed_comment_header_layout);
			commentHeaderLayout.setOnClickListener(onClickListener);
			// The commenter's access code goes on the header only, so tapping the name or photo
			// opens that member, not the whole comment row.
			commentHeaderLayout.setTag(R.id.poster_access_code_key, comment.getCommentedByAccessCode());

			populateComment(context, layout, comment);
			commentListView.addView(layout);
		}
	}

	private static void populateComment(Context context, ViewGroup commentView, GroupPostCommentDecorator comment) {
		// fields
		TextView userNameField = (TextView) commentView.findViewById(R.id.groups_feed_post_comment_heading);
		TextView timestampField = (TextView) commentView.findViewById(R.id.groups_feed_post_comment_timestamp);
		TextView commentTextField = (TextView) commentView.findViewById(R.id.groups_feed_post_comment);
		ImageView profilePhotoField = (ImageView) commentView.findViewById(R.id.groups_feed_post_comment_profile_picture);

		userNameField.setText(comment.getCommentedByName());
		timestampField.setText(comment.getTimeCreated());
		commentTextField.setText(comment.getMessage());
		// Linkify scans the text already set, so it must run after setText. It makes web URLs in
		// the comment clickable.
		Linkify.addLinks(commentTextField, Linkify.WEB_URLS);

		PicassoImageLoader.getPicasso(context).load(comment.getCommentedByPictureURL()).resizeDimen(R.dimen.profile_image_size_small, R.dimen.profile_image_size_small).centerCrop().placeholder(R.drawable.default_profile_photo).into(profilePhotoField);

		// Hearts are settled before the count text, so a just-added heart is already in the
		// decorator when likes are counted.
		renderCommentHearts(context, commentView, comment);

		renderCommentCountText(context, commentView, comment);
	}

	public static void renderFooter(Context context, View footerView, GroupPostDecorator groupPost, OnClickListener onClickListener, boolean showFullFeed) {

		// Only on the full feed does the footer carry the post id and take clicks, letting the
		// listener know which post to expand.
		if (showFullFeed) {
			makeClickableAndSetPostIdTag(footerView, groupPost.getId(), onClickListener);
		}
		View commentButton = footerView.findViewById(R.id.groups_feed_post_footer_comment_button);
		if (showFullFeed) {
			commentButton.setVisibility(View.VISIBLE);
			setupCommentButton(commentButton, groupPost, onClickListener);
		} else {
			// if we're not on the Full Feed, don't show the comment button
			commentButton.setVisibility(View.GONE);
		}

		// Same order as for comments: the decorator may gain the user's heart here before
		// renderCountText counts hearts.
		renderHearts(context, footerView, groupPost);
		renderCountText(context, footerView, groupPost);
	}

	/**
	 * Counts use plural resources. One heart picks the singular form and 3 comments the plural,
	 * each with the number filled in.
	 */
	private static void renderCountText(final Context context, final View containerView, final GroupPostDecorator groupPost) {

		Resources res = context.getResources();
		int numberOfHearts = groupPost.getHeartedByEntries().size();
		int numberOfComments = groupPost.getComments().size();
		TextView likesTextView = (TextView) containerView.findViewById(R.id.groups_feed_post_footer_likes);
		TextView commentsTextView = (TextView) containerView.findViewById(R.id.groups_feed_post_footer_comments);
		if (numberOfHearts == 0) {
			// With no hearts the likes text is GONE, which frees its space. With no comments the
			// comments text is INVISIBLE, which keeps its space.
			likesTextView.setVisibility(View.GONE);
		} else {
			likesTextView.setVisibility(View.VISIBLE);
			setupWhoHeartedDialog(context, likesTextView, groupPost.getHeartedByEntries());
			String likeText = res.getQuantityString(R.plurals.groups_post_like_count, numberOfHearts, numberOfHearts);
			likesTextView.setText(likeText);
		}

		if (numberOfComments == 0) {
			commentsTextView.setVisibility(View.INVISIBLE);
		} else {
			commentsTextView.setVisibility(View.VISIBLE);
			String commentsText = res.getQuantityString(R.plurals.groups_post_comment_count, numberOfComments, numberOfComments);
			commentsTextView.setText(commentsText);
		}
	}

	/**
	 * Like renderCountText but for a single comment, which shows only a like count.
	 */
	private static void renderCommentCountText(final Context context, View containerView, final GroupPostCommentDecorator groupPostComment) {

		Resources res = context.getResources();
		int numberOfHearts = groupPostComment.getHeartedByEntries().size();
		TextView likesTextView = (TextView) containerView.findViewById(R.id.groups_feed_comment_likes);
		if (numberOfHearts == 0) {
			likesTextView.setVisibility(View.GONE);
		} else {
			likesTextView.setVisibility(View.VISIBLE);
			setupWhoHeartedDialog(context, likesTextView, groupPostComment.getHeartedByEntries());
			String likeText = res.getQuantityString(R.plurals.groups_post_like_count, numberOfHearts, numberOfHearts);
			likesTextView.setText(likeText);
		}
	}

	/**
	 * If the decorator does not yet hold the user's heart but the post id is in
	 * userJustHeartedPosts, the user's access code is added to the decorator. This changes the
	 * decorator itself, so the icon and count now include that heart.
	 */
	public static void renderHearts(Context context, View footerView, GroupPostDecorator groupPost) {
		if (!groupPost.userHeartedThisPost() && userJustHeartedPosts.contains(groupPost.getId())) {
			groupPost.addHeartedby(new AccessCodeSettings(context).getAccessCode());
		}
		setupHeartButton(context, footerView, groupPost);
	}

	/**
	 * Comment version of renderHearts, checked against userJustHeartedComments.
	 */
	public static void renderCommentHearts(Context context, View commentView, GroupPostCommentDecorator comment) {
		if (!comment.userHeartedThisComment() && userJustHeartedComments.contains(comment.getId())) {
			comment.addHeartedBy(new AccessCodeSettings(context).getAccessCode());
		}
		setupCommentHeartButton(context, commentView, comment);
	}

	private static void setupWhoHeartedDialog(final Context context, final View likesTextView, final List<GroupMemberList.GroupMemberEntry> heartedByEntries) {
		// An empty or missing list clears the listener, so no click handler set by an earlier
		// render stays on the view.
		if (CollectionUtils.isEmpty(heartedByEntries)) {
			likesTextView.setOnClickListener(null);
		} else {
			likesTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The adapter is rebuilt from the captured list on every tap, so it lists
					// whatever entries that list holds at that moment.
					LikeListAdapter adapter = new LikeListAdapter(context, R.layout.groups_like_list_element);
					for (GroupMemberList.GroupMemberEntry entry : heartedByEntries) {
						adapter.add(entry);
					}

					OnItemClickListener onItemClickListener = new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
							// The row position indexes heartedByEntries directly. This depends on
							// the adapter holding the same entries in the order they were added
							// above.
							if (heartedByEntries.get(position) != null) {
								// The intent opens SimpleModalCardActivity hosting
								// GroupMemberProfileFragment, with the tapped member's access code
								// as an extra.
								Intent intent = ActivityDataUtils.getActivityStarter(context, SimpleModalCardActivity.class).extendFromExistingBundle(SimpleModalCardActivity.createExtras(GroupMemberProfileFragment.class)).getIntent();
								intent.putExtra(GroupMemberProfileFragment.MEMBER_ACCESS_CODE, heartedByEntries.get(position).accessCode);

								context.startActivity(intent);
							}
						}

					};

					SimpleDialog dialog = SimpleDialog.getDialogWithList(context, R.string.groups_hearted_by_title, R.string.ok, adapter, onItemClickListener);
					dialog.show();
				}
			});
		}
	}

	/**
	 * Each render installs a new HeartListener bound to this container view and decorator, and the
	 * button also gets the post id tag. The icon comes only from the decorator's state, so
	 * renderHearts must merge any just-hearted state first.
	 */
	private static void setupHeartButton(Context context, View containerView, GroupPostDecorator groupPost) {
		ImageView heartButton = (ImageView) containerView.findViewById(R.id.groups_feed_post_footer_heart_button);
		makeClickableAndSetPostIdTag(heartButton, groupPost.getId(), new HeartListener(context, containerView, groupPost));
		if (groupPost.userHeartedThisPost()) {
			heartButton.setImageDrawable(context.getResources().getDrawable(R.drawable.groups_heart_liked));
		} else {
			heartButton.setImageDrawable(context.getResources().getDrawable(R.drawable.groups_heart_unliked));
		}
	}

	private static void setupCommentHeartButton(Context context, View commentView, GroupPostCommentDecorator comment) {
		ImageView heartButton = (ImageView) commentView.findViewById(R.id.groups_feed_comment_heart_button);
		// Unlike the post button, this one gets its listener directly, without the clickable flag
		// or post id tag.
		heartButton.setOnClickListener(new CommentHeartListener(context, commentView, comment));
		if (comment.userHeartedThisComment()) {
			heartButton.setImageDrawable(context.getResources().getDrawable(R.drawable.groups_heart_liked));
		} else {
			heartButton.setImageDrawable(context.getResources().getDrawable(R.drawable.groups_heart_unliked));
		}
	}

	private static void setupCommentButton(View commentButton, GroupPostDecorator groupPost, OnClickListener onClickListener) {
		makeClickableAndSetPostIdTag(commentButton, groupPost.getId(), onClickListener);
		// The poster's name is stored under poster_key next to the post id tag, so the comment
		// listener knows the post and whom it replies to.
		commentButton.setTag(R.id.poster_key, groupPost.getPostedByName());
	}

	public static void setupNewMemberView(CustomFontView newMemberView, boolean showSmall, Context context) {
		int regular_padding = context.getResources().getDimensionPixelSize(R.dimen.groups_padding);
		int smaller_padding = context.getResources().getDimensionPixelSize(R.dimen.spacing_small);
		// The small style uses white text on the primary color with equal top and bottom padding.
		// The other style inverts the colors and drops the bottom padding.
		if (showSmall) {
			newMemberView.setTextColorId(R.color.white);
			newMemberView.setBackgroundResource(R.color.primary_color);
			newMemberView.setPadding(regular_padding, smaller_padding, regular_padding, smaller_padding);
		} else {
			newMemberView.setTextColorId(R.color.primary_color);
			newMemberView.setBackgroundResource(R.color.white);
			newMemberView.setPadding(regular_padding, smaller_padding, regular_padding, 0);
		}
	}

	public static void makeClickableAndSetPostIdTag(View view, int postIdTag, OnClickListener onClickListener) {
		view.setClickable(true);
		view.setOnClickListener(onClickListener);
		view.setTag(R.id.post_id_key, postIdTag);
	}

	/**
	 * When offline this shows an upload error dialog and returns false. Both heart listeners then
	 * skip every server call and redraw.
	 */
	public static boolean isOnline(Context context) {
		boolean isOnline = true;
		if (!InternetUtils.isOnline(context)) {
			SimpleDialog.createSimpleDialog(context).withTitle(R.string.groups_post_upload_error_header).withText(R.string.groups_post_upload_error_content).show();
			isOnline = false;
		}
		return isOnline;
	}

	/**
	 * Holds the comment view and decorator it was made for, so a click redraws that same view.
	 */
	static class CommentHeartListener implements OnClickListener {

		private Context context;
		private View view;
		private GroupPostCommentDecorator comment;

		CommentHeartListener(Context context, View view, GroupPostCommentDecorator comment) {
			this.context = context;
			this.view = view;
			this.comment = comment;
		}

		@Override
		public void onClick(View v) {
			if (isOnline(context)) {
				int commentId = comment.getId();
				GroupsDataController groupsDataController = new GroupsDataController(context);
				// A comment counts as hearted if the decorator says so or its id is in the set.
				// Unliking clears both before sending the delete. Liking only adds the id and
				// sends the heart; renderCommentHearts below then copies it into the decorator.
				// For example, tapping an unhearted comment 7 adds 7 to the set, sends a new
				// heart, and the redraw adds the user's access code and shows the filled icon.
				if (comment.userHeartedThisComment() || userJustHeartedComments.contains(commentId)) {
					// user is unliking a comment
					userJustHeartedComments.remove(commentId);
					comment.removeHeartedBy(new AccessCodeSettings(context).getAccessCode());
					groupsDataController.sendDeleteHeartToServer(commentId, false);
				} else {
					// user is liking a comment
					userJustHeartedComments.add(commentId);
					groupsDataController.sendNewHeartToServer(commentId, false);
				}
				// The icon and like count are redrawn right away, without waiting for the server.
				renderCommentHearts(context, view, comment);
				renderCommentCountText(context, view, comment);
			}
		}
	}

	/**
	 * Post counterpart of CommentHeartListener. It passes true as the second argument to both
	 * server calls where the comment listener passes false.
	 */
	static class HeartListener implements OnClickListener {

		private Context context;
		private View view;
		private GroupPostDecorator groupPost;

		HeartListener(Context context, View view, GroupPostDecorator groupPost) {
			this.context = context;
			this.view = view;
			this.groupPost = groupPost;
		}

		@Override
		public void onClick(View v) {
			if (isOnline(context)) {
				int postId = groupPost.getId();
				GroupsDataController groupsDataController = new GroupsDataController(context);
				// Same toggle rule as for comments, using userJustHeartedPosts and removeHeartedby
				// on the post decorator.
				if (groupPost.userHeartedThisPost() || userJustHeartedPosts.contains(postId)) {
					// user is unliking a post
					userJustHeartedPosts.remove(postId);
					groupPost.removeHeartedby(new AccessCodeSettings(context).getAccessCode());
					groupsDataController.sendDeleteHeartToServer(postId, true);
				} else {
					// user is liking a post
					userJustHeartedPosts.add(postId);
					groupsDataController.sendNewHeartToServer(postId, true);
				}
				// Redrawing both icon and counts here updates the footer in place after the tap.
				renderHearts(context, view, groupPost);
				renderCountText(context, view, groupPost);
			}
		}
	}
}
