/*
 * Shows a group's posts from the local feed table in a list view and keeps them in step with the
 * feed's download and upload broadcasts. GroupFeedFragment builds the adapter, calls
 * registerReceiver on resume and unregisterReceiver on pause, and passes scroll positions to
 * onScroll and maybeLoadFeeds. Server requests go through GroupsDataController, and their progress
 * comes back through onGroupEvent. That callback drives the fragment's refresh spinner and, after
 * a successful download, reloads the posts and decides whether the end of the feed is reached. The
 * posts list, the isLoading flag and the two end-of-feed flags are shared across all of these
 * paths.
 */
package com.solveren.android.groups.feed;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.solveren.android.groups.GroupsDataController;
import com.solveren.android.groups.GroupsDataUpdateBroadcastReceiver;
import com.solveren.android.groups.NoomGroupsLocalSettings;
import com.solveren.android.groups.decorator.GroupPostDecorator;
import com.solveren.android.groups.feed.post.PostViewController;
import com.solveren.android.groups.feed.post.PostViewFactory;
import com.solveren.android.groups.model.GroupsFeedTable;
import com.solveren.android.groups.model.GroupsNotificationTable;
import com.solveren.wlc.messaging.data.MessagingDataAccess;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

import java.util.List;

public class GroupFeedAdapter extends BaseAdapter implements GroupsDataUpdateBroadcastReceiver.GroupsDataUpdateListener {

    /**
     * Log tag for every lifecycle message written by the event handlers below.
     */
    private static final String GROUPS_TAG = "Noom groups";

    private final GroupFeedFragment fragment;

    private final FragmentContext context;
    /**
     * Replaced as a whole by each loadPosts call; loadPosts treats the last element as the oldest
     * post currently shown.
     */
    private List<GroupPostDecorator> posts;
    private final PostViewFactory postViewFactory;
    private final PostViewController postViewController;
    private final GroupsDataUpdateBroadcastReceiver receiver;
    private final GroupsFeedTable groupsFeedTable;
    private final GroupsNotificationTable notificationTable;
    private final NoomGroupsLocalSettings localSettings;

    /**
     * Set when maybeLoadFeeds asks for older posts and cleared by loadPosts whenever the shown
     * list does not end at the earliest stored post; when it and isAtEnd are both true, the
     * older-posts request returned nothing new.
     */
    private boolean haveRetriedLoadingFromEnd;
    /**
     * True between a start event and its completion event; maybeLoadFeeds sends no request while
     * it is set.
     */
    private boolean isLoading;
    private boolean isAtEnd;
    /**
     * Static, so it is shared by every adapter instance, and it is reset to false each time an
     * adapter is constructed.
     */
    private static boolean haveDownloadedOnce = false;
    /**
     * First visible position from the previous onScroll call, used as one bound of the range of
     * posts marked read.
     */
    private int prevFirstVisible;

    public GroupFeedAdapter(GroupFeedFragment fragment) {
        haveDownloadedOnce = false;
        this.fragment = fragment;
        context = new FragmentContext(fragment);
        postViewFactory = new PostViewFactory(context);
        postViewController = new PostViewController(fragment);
        receiver = new GroupsDataUpdateBroadcastReceiver(this);
        groupsFeedTable = new GroupsFeedTable(context);
        notificationTable = new GroupsNotificationTable(context);
        localSettings = new NoomGroupsLocalSettings(context);
        prevFirstVisible = 0;

        // Loading here fills posts before the list view first asks for getCount.
        loadPosts();
    }

    public void registerReceiver() {
        // The receiver is registered before the downloads start, so their start and completion
        // broadcasts reach onGroupEvent.
        receiver.register(context);
        startFeedDownload();
        startMessagesDownload();
    }

    public void unregisterReceiver() {
        receiver.unregister(context);
    }

    @Override
    public View getView(int index, View reuseableView, ViewGroup parent) {
        GroupPostDecorator post = getItem(index);
        // Passes the recycled view on so the factory can reuse it for a post of the same layout
        // type.
        return postViewFactory.getPostView(reuseableView, post, postViewController, true);
    }

    public void loadPosts() {
        GroupPostDecorator earliestPost = groupsFeedTable.getEarliestPost();
        // The test uses the old list, before it is replaced. Example: the previous list ends with
        // post id 40 and the table's earliest post is 40, so isAtEnd is true and
        // haveRetriedLoadingFromEnd is kept.
        isAtEnd = posts != null && posts.size() > 0 && earliestPost != null
                && earliestPost.getId() == posts.get(posts.size() - 1).getId();
        if (!isAtEnd) {
            haveRetriedLoadingFromEnd = false;
        }
        posts = groupsFeedTable.getLatestPosts();
    }

    public void startFeedDownload() {
        new GroupsDataController(context).getLatestFeedFromServer();
    }

    public void startMessagesDownload() {
        new MessagingDataAccess(context).refreshMessages(null);
    }

    @Override
    public int getCount() {
        return posts != null ? posts.size() : 0;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per LayoutType value, so the ordinals returned by getItemViewType always
        // fall inside 0..count-1.
        return PostViewFactory.LayoutType.values().length;
    }

    @Override
    public int getItemViewType(int pos) {
        return PostViewFactory.LayoutType.getLayoutType(posts.get(pos)).ordinal();
    }

    @Override
    public GroupPostDecorator getItem(int index) {
        return posts.get(index);
    }

    private void onUploadStart() {
        setIsLoading(true);
        Log.i(GROUPS_TAG, "onUploadStart");
    }

    private void onUploadCompleteSuccess() {
        setIsLoading(false);
        // An empty table triggers a fresh feed download. Otherwise the posts are reloaded from the
        // table, unless the user has hearted the earliest post.
        if (groupsFeedTable.getEarliestPost() == null) {
            startFeedDownload();
        } else if (!groupsFeedTable.getEarliestPost().userHeartedThisPost()) {
            loadPosts();
        }
        Log.i(GROUPS_TAG, "onUploadCompleteSuccess");
    }

    private void onUploadCompleteError() {
        setIsLoading(false);
        Toast.makeText(context, context.getString(R.string.upload_feed_error), Toast.LENGTH_SHORT).show();
        Log.i(GROUPS_TAG, "onUploadCompleteError");
    }

    private void onDownloadStart() {
        setIsLoading(true);
        Log.i(GROUPS_TAG, "onDownloadStart");
    }

    private void onDownloadCompleteSuccess() {
        setIsLoading(false);
        // The posts are reloaded first, because isAtEnd is recomputed there and the end test below
        // depends on it.
        loadPosts();
        for (GroupPostDecorator post : posts) {
            post.preCachePostMembers();
        }
        // The fragment hides its footer spinner only when a request for older posts was already
        // made and the list still ends at the earliest stored post.
        fragment.setIsEnd(isAtEnd && haveRetriedLoadingFromEnd ? true : false);
        notifyDataSetChanged();
        Log.i(GROUPS_TAG, "onDownloadCompleteSuccess");
    }

    private void onDownloadCompleteError() {
        setIsLoading(false);
        Toast.makeText(context, context.getString(R.string.download_feed_error), Toast.LENGTH_SHORT).show();
        Log.i(GROUPS_TAG, "onDownloadCompleteError");
    }

    private void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
        // The fragment shows the swipe spinner only while its footer progress bar is not visible.
        fragment.setRefreshing(isLoading);
    }

    @Override
    public void onGroupEvent(GroupsDataUpdateBroadcastReceiver.GroupDataType type,
            GroupsDataUpdateBroadcastReceiver.GroupEvent event) {
        // Events for other data types are ignored.
        if (type == GroupsDataUpdateBroadcastReceiver.GroupDataType.FEED) {
            switch (event) {
            case DOWNLOAD_START:
                onDownloadStart();
                break;
            case DOWNLOAD_COMPLETE_SUCCESS:
                onDownloadCompleteSuccess();
                break;
            case DOWNLOAD_COMPLETE_ERROR:
                onDownloadCompleteError();
                break;
            case UPLOAD_START:
                onUploadStart();
                break;
            case UPLOAD_COMPLETE_SUCCESS:
                onUploadCompleteSuccess();
                break;
            case UPLOAD_COMPLETE_ERROR:
                onUploadCompleteError();
                break;
            default:
                break;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return posts.get(position).getId();
    }

    public void maybeLoadFeeds() {
        // When posts are shown, older posts are requested from the modified time of the last one.
        // The flag is set first, so the next reload can tell whether anything older arrived. With
        // no posts, the latest feed is requested instead.
        if(!isLoading) {
            if (getCount() > 0) {
                if (isAtEnd && haveRetriedLoadingFromEnd) {
                    // Do nothing
                } else {
                    haveRetriedLoadingFromEnd = true;
                    new GroupsDataController(context).getOlderPostsFromServer(posts.get(getCount() - 1).getUTCTimeModified());
                }
            } else {
                new GroupsDataController(context).getLatestFeedFromServer();
            }
        }
    }

    public void onScroll(int firstVisible, int visibleCount) {
        // The fragment adds only a footer, so list positions 0..size-1 match post indices;
        // clamping to posts.size() keeps the footer position out of subList.
        int lastIndexOfPostsList = posts.size();
        int adjustedStart = Math.min(prevFirstVisible, lastIndexOfPostsList);
        int adjustedEnd = Math.min(firstVisible + visibleCount, lastIndexOfPostsList);
        // The min/max ordering covers upward scrolling. Example with 20 posts: previous first 3,
        // now first 5 with 4 visible gives start 3, end 9, so posts 3..8 are marked read. Previous
        // first 10, now first 2 with 4 visible gives subList(6,10).
        int firstVisibleIndex = Math.min(adjustedStart, adjustedEnd);
        int lastVisibleIndex = Math.max(adjustedStart, adjustedEnd);
        List<GroupPostDecorator> viewedPosts = posts.subList(firstVisibleIndex, lastVisibleIndex);
        prevFirstVisible = firstVisible;
        for (GroupPostDecorator post: viewedPosts) {
            notificationTable.markPostRead(post.getId());
        }
    }

    /**
     * Static accessors for the flag that is reset in the constructor.
     */
    public static boolean getHaveDownloadedOnce() {
        return haveDownloadedOnce;
    }

    public static void setHaveDownloadedOnce(boolean haveDownloadedOnce) {
        GroupFeedAdapter.haveDownloadedOnce = haveDownloadedOnce;
    }


}
