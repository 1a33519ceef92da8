/*
 * Shows a single feed post with its reply area. When the view is created it reads the post id from
 * the starting arguments, loads the post from the local feed table and builds its view with
 * PostViewFactory. It then attaches a ReplyController, sets the activity title and marks the post
 * and its comments read; if no view is produced the activity is closed. While resumed it handles
 * group data broadcasts: a finished feed download rebuilds the view in place, and a finished
 * upload requests the latest feed. The delete menu is offered only for the user's own posts.
 */
package com.solveren.android.groups.feed;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solveren.android.groups.GroupsDataController;
import com.solveren.android.groups.GroupsDataUpdateBroadcastReceiver;
import com.solveren.android.groups.GroupsNotificationController;
import com.solveren.android.groups.decorator.GroupPostDecorator;
import com.solveren.android.groups.feed.post.PostViewController;
import com.solveren.android.groups.feed.post.PostViewFactory;
import com.solveren.android.groups.model.GroupsFeedTable;
import com.solveren.android.groups.model.GroupsNotificationTable;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

public class GroupExpandedPostViewFragment extends BaseFragment implements
		GroupsDataUpdateBroadcastReceiver.GroupsDataUpdateListener
{

	/**
	 * Read from the "POSTID" argument and reused for reloading, deletion and marking as read.
	 */
	private int postId;
	private GroupsFeedTable feedTable;
	private PostViewController postViewController;
	
	private static final String TAG = "GroupExpandedPostViewFragment";
	/**
	 * Kept so later refreshes can hand it back to the factory.
	 */
	private View postView;
	private PostViewFactory postViewFactory;

	private FragmentContext context;
	
	private GroupsDataUpdateBroadcastReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.groups_feed_post_expanded_layout, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		context = new FragmentContext(this);
		feedTable = new GroupsFeedTable(context);
		postViewController = new PostViewController(this);
		postViewFactory = new PostViewFactory(context);
		receiver = new GroupsDataUpdateBroadcastReceiver(this);

		Bundle arguments = context.getStartingArguments();
		postId = arguments.getInt("POSTID");
		GroupPostDecorator post = feedTable.getPostById(postId);
		// A null first argument means there is no existing view to reuse; a null result is treated
		// as the post not being found.
		postView = postViewFactory.getPostView(null, post, postViewController, false);
		if (postView == null)
		{
			Log.e(TAG, "Cannot find the post with id " + postId);
			// Closes the host activity and skips the rest of the setup.
			getActivity().finish();
		}
		else
		{
			LinearLayout container = (LinearLayout) view
					.findViewById(R.id.groups_feed_post_expanded_container);

			container.addView(postView);

			// The instance is not kept, so anything it does has to be set up from its constructor.
			new ReplyController(context, view, post);

			// The default title uses the poster's name; meal transparency and green foods posts
			// use a fixed "Your Group" title instead. The host activity must implement
			// OnFragmentUiListener for the cast that follows.
			String title = context.getString(R.string.groups_post_title, post.getPostedByName());
			switch (post.getType())
			{
				case MEAL_TRANSPARENCY:
					title = "Your Group";
					break;
				case GREEN_FOODS:
					title = "Your Group";
					break;
				default:
					break;
			}
			((FragmentContext.OnFragmentUiListener) getActivity()).setTitle(this, title);
			// Only the poster gets the options menu, so only they can reach delete.
			setHasOptionsMenu(post.postIsFromMe());
			
			new GroupsNotificationTable(context).markPostAndCommentsRead(this.postId);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Registered on resume and unregistered on pause, so events arrive only while the fragment
		// is in the foreground.
		receiver.register(context);
		
		GroupsNotificationController notificationController = new GroupsNotificationController(context);
		notificationController.clearFeedNotifications();
		notificationController.clearNewMemberNotifications();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		receiver.unregister(context);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.post_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		boolean returnValue = false;
		if (id == R.id.groups_menu_delete)
		{
			// The confirmation dialog carries out the deletion; returning true marks the item as
			// handled.
			postViewController.showDeletePostConfirmationDialog(this.postId);
			returnValue = true;
		}
		return returnValue;
	}
	
	@Override
	public void onGroupEvent(GroupsDataUpdateBroadcastReceiver.GroupDataType groupDataType,
			GroupsDataUpdateBroadcastReceiver.GroupEvent groupEvent)
	{
		// Events for any data type other than the feed are ignored.
		if (groupDataType == GroupsDataUpdateBroadcastReceiver.GroupDataType.FEED)
		{
			switch (groupEvent)
			{
				case DOWNLOAD_COMPLETE_SUCCESS:
					
					GroupPostDecorator post = feedTable.getPostById(postId);
					// Passes the current view so the factory can update it. A null result means
					// the post is no longer in the table, and the activity closes.
					postView = postViewFactory.getPostView(postView, post, postViewController, false);
					if(postView == null)
					{
						Log.e(TAG, "Cannot find the post with id " + postId);
						getActivity().finish();
					}
					break;
				case UPLOAD_COMPLETE_SUCCESS:
					// After a successful upload it requests the latest feed, so a later download
					// success can rebuild the view.
					new GroupsDataController(context).getLatestFeedFromServer();
					break;
				default:
					break;
			}
		}
	}
		
}
