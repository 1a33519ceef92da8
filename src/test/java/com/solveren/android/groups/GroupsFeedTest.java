package com.solveren.android.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.host.AppStart;
import com.lorbebex.noom.trainer.database.NoomDatabase;
import com.lorbebex.resources.R;
import com.solveren.android.groups.decorator.GroupPostDecorator;
import com.solveren.android.groups.feed.GroupFeedAdapter;
import com.solveren.android.groups.model.GroupsFeedTable;
import com.solveren.android.groups.model.GroupsNotificationTable;
import com.solveren.common.utils.JsonUtils;
import com.solveren.shared.groups.model.GroupMembership;
import com.solveren.shared.groups.model.GroupsCloudMessage;
import com.solveren.shared.groups.model.post.GroupPost;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The group feed: posts the server sends are stored and listed newest first; viewed posts mark their notifications read. */
@RunWith(RobolectricTestRunner.class)
public class GroupsFeedTest {

    private static final String MESSAGE_POST = "{\"id\":1,\"groupId\":7,\"timeCreatedTimestamp\":1000,\"timestamp\":1000,\"postedBy\":\"anna\",\"postData\":{\"type\":\"MESSAGE\",\"message\":\"Walked 5k today\"}}";
    /** A message, a member-joined post, and an article, which the feed cannot draw. */
    private static final String FEED_JSON = "[" + MESSAGE_POST + ","
            + "{\"id\":2,\"groupId\":7,\"timeCreatedTimestamp\":2000,\"timestamp\":2000,\"postedBy\":\"ben\",\"postData\":{\"type\":\"MEMBER_JOINED\",\"message\":\"\"}},"
            + "{\"id\":3,\"groupId\":7,\"timeCreatedTimestamp\":3000,\"timestamp\":3000,\"postedBy\":\"cat\",\"postData\":{\"type\":\"ARTICLE\",\"message\":\"Read this\"}}]";

    private Context context;

    @Before
    public void memberOfGroupSeven() {
        context = RuntimeEnvironment.getApplication();
        // The database helper is a process-wide singleton holding the first test's context.
        ReflectionHelpers.setStaticField(NoomDatabase.class, "theDatabase", null);
        new AccessCodeSettings(context).setAccessCode("me");
        new NoomGroupsLocalSettings(context).setGroupMembership(new GroupMembership(7, "me", null));
    }

    private static List<GroupPost> posts(String json) {
        return JsonUtils.listFromJson(json, GroupPost.class);
    }

    private int isRead(int postId, String itemType) {
        Cursor row = NoomDatabase.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT isRead FROM " + GroupsNotificationTable.TABLE_NAME + " WHERE postId = ? AND itemType = ?",
                new String[] {Integer.toString(postId), itemType});
        row.moveToFirst();
        int result = row.getInt(0);
        row.close();
        return result;
    }

    @Test
    public void receivedPostsAreListedNewestFirstAndViewingMarksTheirNotificationRead() throws Exception {
        Activity screen = Robolectric.buildActivity(SimpleModalCardActivity.class,
                SimpleModalCardActivity.getIntentToStartActivity(context, GroupsMultiModeFragment.class)).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // The download on opening goes to this machine, where nothing answers.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(screen.getString(R.string.download_feed_error), ShadowToast.getTextOfLatestToast());

        new GroupsDataController(context).onFeedDownloadComplete(posts(FEED_JSON));
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter feed = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(2, feed.getCount());
        assertEquals(2, ((GroupPostDecorator) feed.getItem(0)).getId());
        assertEquals("Walked 5k today", ((GroupPostDecorator) feed.getItem(1)).getMessage());
        assertTrue(AppStart.visibleText(feed.getView(1, null, list)).contains("Walked 5k today"));

        // A post and a comment on it notified; scrolling the post into view reads the post's only.
        GroupsNotificationTable notifications = new GroupsNotificationTable(context);
        GroupPostDecorator post = new GroupsFeedTable(context).getPostById(1);
        notifications.insertNotificationFromGCM(post, new GroupsCloudMessage(GroupsCloudMessage.Event.POST, "anna", 1, null));
        notifications.insertNotificationFromGCM(post, new GroupsCloudMessage(GroupsCloudMessage.Event.COMMENT, "ben", 1, null));
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener")).onScroll(list, 0, 2, 3);

        assertEquals(1, isRead(1, "POST"));
        assertEquals(0, isRead(1, "COMMENT"));
    }

    @Test
    public void firstDownloadReplacesStoredPostsLaterOnesMerge() {
        GroupsDataController controller = new GroupsDataController(context);
        GroupsFeedTable table = new GroupsFeedTable(context);
        GroupFeedAdapter.setHaveDownloadedOnce(false);
        controller.onFeedDownloadComplete(posts("[" + MESSAGE_POST + "]"));
        assertEquals(1, table.getLatestPosts().size());

        GroupFeedAdapter.setHaveDownloadedOnce(false);
        controller.onFeedDownloadComplete(posts(FEED_JSON));
        controller.onFeedDownloadComplete(posts("[{\"id\":4,\"groupId\":7,\"timeCreatedTimestamp\":500,\"timestamp\":500,\"postedBy\":\"dan\",\"postData\":{\"type\":\"MESSAGE\",\"message\":\"Older\"}}]"));

        List<Integer> ids = new ArrayList<Integer>();
        for (GroupPostDecorator stored : table.getLatestPosts()) {
            ids.add(stored.getId());
        }
        assertEquals("[2, 1, 4]", ids.toString());
    }
}
