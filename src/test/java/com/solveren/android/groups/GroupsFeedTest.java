/*
 * Tests the group feed at two levels. Offline tests pass JSON posts straight to
 * GroupsDataController.onFeedDownloadComplete and inspect the stored feed table and the list
 * adapter. Server tests use joinAfter to sign two users up against the LocalServer started once
 * for the class and place them in one group, then drive real screens whose uploads and downloads
 * go to that server. Before each test, memberOfGroupSeven clears static singletons left by earlier
 * tests and makes the user a member of group 7, the groupId every inline post carries. Background
 * results are awaited either by idling the main looper or by polling with UserSteps.waitFor.
 */
package com.solveren.android.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.common.android.uiutils.WebViewActivity;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.host.AppStart;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.communication.NoomGroupsDataRefresher;
import com.lorbebex.noom.trainer.database.NoomDatabase;
import com.lorbebex.resources.R;
import com.solveren.android.common.CallbackAdapter;
import com.solveren.android.foodlogging.FoodLoggingUtils;
import com.solveren.android.foodlogging.ShareMealWithGroupActivity;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.android.groups.decorator.GroupPostDecorator;
import com.solveren.android.groups.feed.GroupExpandedPostViewActivity;
import com.solveren.android.groups.feed.GroupFeedAdapter;
import com.solveren.android.groups.feed.GroupMemberListActivity;
import com.solveren.android.groups.feed.GroupWritePostActivity;
import com.solveren.android.groups.feed.MealTransparencyExpandedViewActivity;
import com.solveren.android.groups.model.GroupsFeedTable;
import com.solveren.android.groups.model.GroupsNotificationTable;
import com.solveren.android.groups.signup.GroupsSignupPageFragment;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.JsonUtils;
import com.solveren.shared.groups.model.GroupMemberList;
import com.solveren.shared.groups.model.GroupMembership;
import com.solveren.shared.groups.model.GroupProfile;
import com.solveren.shared.groups.model.GroupProfileData;
import com.solveren.shared.groups.model.GroupsCloudMessage;
import com.solveren.shared.groups.model.post.GroupPost;
import com.solveren.shared.groups.model.post.GroupPostData;
import com.solveren.wlc.databases.AndroidDatabaseLocations;
import com.solveren.wlc.ui.HomeActivity;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.LocalServer;

/**
 * The group feed: posts the server sends are stored and listed newest first; viewed posts mark their notifications
 * read. With the server stand-in: posts, comments, hearts and a shared meal go to the server and come back into
 * the feed; the member list shows the group's members.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsFeedTest {

    /**
     * Post id 1 with timestamp 1000 is the oldest entry of FEED_JSON and the post the notification
     * test looks up. The comments test splices a comments array in by replacing its only closing
     * "}}".
     */
    private static final String MESSAGE_POST = "{\"id\":1,\"groupId\":7,\"timeCreatedTimestamp\":1000,\"timestamp\":1000,\"postedBy\":\"anna\",\"postData\":{\"type\":\"MESSAGE\",\"message\":\"Walked 5k today\"}}";
    /** A message, a member-joined post, and an article, which the feed cannot draw. */
    private static final String FEED_JSON = "[" + MESSAGE_POST + ","
            + "{\"id\":2,\"groupId\":7,\"timeCreatedTimestamp\":2000,\"timestamp\":2000,\"postedBy\":\"ben\",\"postData\":{\"type\":\"MEMBER_JOINED\",\"message\":\"\"}},"
            + "{\"id\":3,\"groupId\":7,\"timeCreatedTimestamp\":3000,\"timestamp\":3000,\"postedBy\":\"cat\",\"postData\":{\"type\":\"ARTICLE\",\"message\":\"Read this\"}}]";

    /**
     * Set again before each test from the Robolectric application, since each test gets a new one.
     */
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class. The tests built on joinAfter sign up, join and post
        // against it.
        LocalServer.start();
    }

    @Before
    public void memberOfGroupSeven() {
        context = RuntimeEnvironment.getApplication();
        // The database helper is a process-wide singleton holding the first test's context.
        ReflectionHelpers.setStaticField(NoomDatabase.class, "theDatabase", null);
        // So is the signed-in HTTP client, which reads the first test's account.
        ReflectionHelpers.setStaticField(CoachBaseApi.class, "secureClient", null);
        // The offline tests run as access code "me", a member of group 7, so the posts fed in
        // belong to the user's own group.
        new AccessCodeSettings(context).setAccessCode("me");
        new NoomGroupsLocalSettings(context).setGroupMembership(new GroupMembership(7, "me", null));
    }

    private static List<GroupPost> posts(String json) {
        // Turns a JSON array into the GroupPost list that onFeedDownloadComplete takes, as if the
        // server had sent it.
        return JsonUtils.listFromJson(json, GroupPost.class);
    }

    private int isRead(int postId, String itemType) {
        // Reads the notification row for one post and item type straight from the shared database.
        // The asserts treat 1 as read and 0 as unread.
        Cursor row = NoomDatabase.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT isRead FROM " + GroupsNotificationTable.TABLE_NAME + " WHERE postId = ? AND itemType = ?",
                new String[] {Integer.toString(postId), itemType});
        // A matching row must exist: with none, moveToFirst returns false and getInt fails. If
        // several rows match, only the first is read.
        row.moveToFirst();
        int result = row.getInt(0);
        row.close();
        return result;
    }

    @Test
    public void receivedPostsAreListedNewestFirstAndViewingMarksTheirNotificationRead() throws Exception {
        // The feed fragment is hosted in a modal card activity, and opening it starts a feed
        // download.
        Activity screen = Robolectric.buildActivity(SimpleModalCardActivity.class,
                SimpleModalCardActivity.getIntentToStartActivity(context, GroupsMultiModeFragment.class)).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // The user has no account here: the download on opening fails before it leaves the phone.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(screen.getString(R.string.download_feed_error), ShadowToast.getTextOfLatestToast());

        // Stores the three posts as a completed download. The idle below lets the list refresh
        // from the table.
        new GroupsDataController(context).onFeedDownloadComplete(posts(FEED_JSON));
        shadowOf(Looper.getMainLooper()).idle();

        // The list has header views, so its adapter is a HeaderViewListAdapter. The wrapped
        // adapter's positions count only posts.
        ListAdapter feed = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Of the three posts, the article is dropped. The member-joined post (id 2, timestamp
        // 2000) comes first, then the message (id 1, timestamp 1000).
        assertEquals(2, feed.getCount());
        assertEquals(2, ((GroupPostDecorator) feed.getItem(0)).getId());
        assertEquals("Walked 5k today", ((GroupPostDecorator) feed.getItem(1)).getMessage());
        // getView builds the row as the list would, so the message must appear in its visible text
        // and not just in the data.
        assertTrue(AppStart.visibleText(feed.getView(1, null, list)).contains("Walked 5k today"));

        // A post and a comment on it notified; scrolling the post into view reads the post's only.
        GroupsNotificationTable notifications = new GroupsNotificationTable(context);
        // Post 1 is read back from the feed table where the download above stored it.
        GroupPostDecorator post = new GroupsFeedTable(context).getPostById(1);
        // Two notifications for the same post that differ only by event, giving one POST row and
        // one COMMENT row.
        notifications.insertNotificationFromGCM(post, new GroupsCloudMessage(GroupsCloudMessage.Event.POST, "anna", 1, null));
        notifications.insertNotificationFromGCM(post, new GroupsCloudMessage(GroupsCloudMessage.Event.COMMENT, "ben", 1, null));
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener")).onScroll(list, 0, 2, 3);

        // The scroll reports first visible position 0 with two of three rows visible, which covers
        // post 1 at position 1. Only its POST row flips to 1.
        assertEquals(1, isRead(1, "POST"));
        assertEquals(0, isRead(1, "COMMENT"));
    }

    @Test
    public void firstDownloadReplacesStoredPostsLaterOnesMerge() {
        GroupsDataController controller = new GroupsDataController(context);
        GroupsFeedTable table = new GroupsFeedTable(context);
        // The flag is static and survives across tests, so it is reset here to make the next
        // download count as the first one.
        GroupFeedAdapter.setHaveDownloadedOnce(false);
        controller.onFeedDownloadComplete(posts("[" + MESSAGE_POST + "]"));
        // Only the single message was fed in, so the replacing download leaves exactly one post.
        assertEquals(1, table.getLatestPosts().size());

        GroupFeedAdapter.setHaveDownloadedOnce(false);
        // This first download replaces the stored post 1 with the FEED_JSON posts. The article, id
        // 3, is not among the latest posts asserted below.
        controller.onFeedDownloadComplete(posts(FEED_JSON));
        // No reset here: the previous call counted as the first download, so this older post is
        // merged in instead of replacing the others.
        controller.onFeedDownloadComplete(posts("[{\"id\":4,\"groupId\":7,\"timeCreatedTimestamp\":500,\"timestamp\":500,\"postedBy\":\"dan\",\"postData\":{\"type\":\"MESSAGE\",\"message\":\"Older\"}}]"));

        List<Integer> ids = new ArrayList<Integer>();
        for (GroupPostDecorator stored : table.getLatestPosts()) {
            ids.add(stored.getId());
        }
        // Newest first by timestamp: 2 (2000), 1 (1000), then the merged 4 (500).
        assertEquals("[2, 1, 4]", ids.toString());
    }

    @Test
    public void anOpenedPostShowsEachOfItsComments() {
        // Replacing "}}" closes postData and adds a comments array to post 1, with five comments,
        // ids 11 to 15, timestamped in order.
        new GroupsDataController(context).onFeedDownloadComplete(posts("[" + MESSAGE_POST.replace("}}", "},\"comments\":["
                + "{\"id\":11,\"postId\":1,\"message\":\"Great pace\",\"commentedBy\":\"ben\",\"serverTimestamp\":1100},"
                + "{\"id\":12,\"postId\":1,\"message\":\"Me too\",\"commentedBy\":\"cat\",\"serverTimestamp\":1200},"
                + "{\"id\":13,\"postId\":1,\"message\":\"Well done\",\"commentedBy\":\"dan\",\"serverTimestamp\":1300},"
                + "{\"id\":14,\"postId\":1,\"message\":\"Keep going\",\"commentedBy\":\"eve\",\"serverTimestamp\":1400},"
                + "{\"id\":15,\"postId\":1,\"message\":\"See you Sunday\",\"commentedBy\":\"fay\",\"serverTimestamp\":1500}]}") + "]"));
        // The expanded view finds its post by the POSTID extra, here the stored post 1.
        Activity post = Robolectric.buildActivity(GroupExpandedPostViewActivity.class,
                new Intent(context, GroupExpandedPostViewActivity.class).putExtra("POSTID", 1)).setup().get();

        // Each comment's text has room on the screen: the user can tap it.
        ViewGroup comments = post.findViewById(R.id.groups_feed_post_comment_list);
        // One child view per comment, all five, with none folded away.
        assertEquals(5, comments.getChildCount());
        for (int i = 0; i < 5; i++) {
            AppStart.tap(comments.getChildAt(i).findViewById(R.id.groups_feed_post_comment));
        }
        List<String> shown = AppStart.visibleText(comments);
        // The first and the last comment are both in the visible text, so neither end of the list
        // is cut off.
        assertTrue(shown.toString(), shown.contains("Great pace") && shown.contains("See you Sunday"));
    }

    @Test
    public void aMailLinkOnTheGuidelinesPageWithNoMailAppLeavesThePageOpen() {
        // The phone has no app that sends mail.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when no
        // activity resolves the intent, which is how the phone is given no mail app.
        Activity guidelines = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.getIntentForUrl(context, context.getString(R.string.help_guidelines_link), true)).setup().get();
        WebView page = guidelines.findViewById(R.id.webview);

        // The web view client is called directly with a mail link, as a tap on such a link in the
        // page would call it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:groups@example.com");
        // Still open means the failed mail launch was handled inside the page and did not close
        // the activity.
        assertFalse(guidelines.isFinishing());
    }

    @Test
    public void aTappedMealChartOpensItsOwnWeeks() {
        // Two weekly meal charts; the older one has no weeks yet.
        new GroupsDataController(context).onFeedDownloadComplete(posts("["
                + "{\"id\":5,\"groupId\":7,\"timeCreatedTimestamp\":4000,\"timestamp\":4000,\"postedBy\":\"anna\",\"postData\":{\"type\":\"MEAL_TRANSPARENCY\",\"mealData\":[]}},"
                + "{\"id\":6,\"groupId\":7,\"timeCreatedTimestamp\":5000,\"timestamp\":5000,\"postedBy\":\"ben\",\"postData\":{\"type\":\"MEAL_TRANSPARENCY\",\"mealData\":["
                + "{\"startDate\":\"2016-03-07\",\"members\":[{\"accessCode\":\"anna\",\"count\":3}],\"dayOfWeek\":[{\"day\":0,\"count\":3}]}]}}]"));
        // Both charts are already stored before the feed opens, so its first load lists them. The
        // idle below lets that load finish.
        Activity screen = Robolectric.buildActivity(SimpleModalCardActivity.class,
                SimpleModalCardActivity.getIntentToStartActivity(context, GroupsMultiModeFragment.class)).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter feed = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The list draws its rows top down: the newer chart, then the older one.
        View newer = feed.getView(0, null, list);
        // Both rows are built before either tap, each bound to its own position: 0 is post 6
        // (timestamp 5000), 1 is post 5 (timestamp 4000).
        View older = feed.getView(1, null, list);

        AppStart.tap(newer.findViewById(R.id.groups_feed_post_content));
        // The newer chart's weeks travel as the MEAL_DATA string extra. Its only week's start date
        // must be in it.
        String opened = shadowOf(screen).getNextStartedActivity().getStringExtra("MEAL_DATA");
        assertTrue(opened, opened.contains("2016-03-07"));

        AppStart.tap(older.findViewById(R.id.groups_feed_post_content));
        // The older chart's intent carries an empty week list. Here it is actually launched rather
        // than only inspected.
        Activity weeks = Robolectric.buildActivity(MealTransparencyExpandedViewActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // The weeks screen stays open with no weeks to show.
        assertFalse(weeks.isFinishing());
    }

    /** The signed-in user asks for a group as the groups tab's join button does: the group profile, then clustering. */
    private void join(String name) throws InterruptedException {
        // The access code is read once, before the callbacks run, so both server calls use the
        // same user.
        final String accessCode = new AccessCodeSettings(context).getAccessCode();
        // Starts from the profile data the sign-up page would build and changes only the name.
        GroupProfileData profile = GroupsSignupPageFragment.initProfileData(context);
        profile.name = name;
        final List<String> placed = new ArrayList<String>();
        // Clustering is requested only from the profile save's onSuccess, so the two server calls
        // run in that order.
        NoomGroupsUtilities.saveGroupProfileToServer(context, new GroupProfile(accessCode, profile), new CallbackAdapter() {
            @Override
            protected void onSuccess(String body) {
                NoomGroupsUtilities.cluster(context, accessCode, new CallbackAdapter() {
                    @Override
                    protected void onSuccess(String body) {
                        placed.add(body);
                    }
                });
            }
        });
        // placed stays empty unless both calls reach onSuccess, so the wait only ends once
        // clustering has answered.
        UserSteps.waitFor(() -> !placed.isEmpty());
    }

    /** Another member joins on a phone of their own, then this phone's user, a paid one; her app learns her group as at its start. */
    private void joinAfter(String other, String self) throws Exception {
        // The other member signs up and joins first, so a group already exists when this phone's
        // user joins.
        UserSteps.signUp(other.toLowerCase() + "@example.com");
        join(other);
        UserSteps.signUp(self.toLowerCase() + "@example.com");
        // This phone's user is made a pro, non-platinum user before she joins.
        NoomIntegrationUtils.setProAndPlatinum(context, true, false);
        join(self);
        final List<String> refreshed = new ArrayList<String>();
        // The refresher's callback marks completion. The wait keeps the test from opening screens
        // before the group data is stored.
        new NoomGroupsDataRefresher(context).refreshGroupsData(() -> refreshed.add("done"));
        UserSteps.waitFor(() -> !refreshed.isEmpty());
        // Runs only after the refresh, once the group data is stored.
        UserSteps.prepareThePhone();
    }

    private static ListAdapter feedOf(Activity home) {
        // Unwraps the header adapter so positions index posts only.
        return ((HeaderViewListAdapter) ((ListView) home.findViewById(android.R.id.list)).getAdapter()).getWrappedAdapter();
    }

    /**
     * Linear search for the first post whose message equals the text. It returns -1 when there is
     * none, which the callers poll on while the feed fills.
     */
    private static int indexOf(ListAdapter feed, String message) {
        for (int i = 0; i < feed.getCount(); i++) {
            if (((GroupPostDecorator) feed.getItem(i)).getMessage().equals(message)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the feed's share button and writes the post, with a photo if asked, on the screen it opens. */
    private static Activity writePost(Activity home, String message, boolean withPicture) throws Exception {
        // The share button starts the write screen. Robolectric only records the intent, so the
        // screen is built from it here.
        AppStart.tap(home.findViewById(R.id.groups_add_post_button));
        Activity writer = Robolectric.buildActivity(GroupWritePostActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        if (withPicture) {
            AppStart.tap(writer.findViewById(R.id.groups_feed_post_picture));
            // The picture is attached before the text, through the screen's own picture button.
            UserSteps.takePicture(writer);
        }
        ((EditText) writer.findViewById(R.id.message_input)).setText(message);
        // Taps send. Callers check whether the screen finishes to tell a sent post from a refused
        // one.
        AppStart.tap(writer.findViewById(R.id.groups_feed_post_message));
        return writer;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void postsACommentAndAHeartGoToTheServerAndAClearedFeedFetchesThemBack() throws Exception {
        // Anna is this phone's user, and Ben is already in the group she is placed in.
        joinAfter("Ben", "Anna");
        ActivityController<HomeActivity> homeScreen = UserSteps.openGroupsFromTheDrawer();
        Activity home = homeScreen.get();
        // Waits for the first feed load, so the share button works against a loaded feed.
        UserSteps.waitFor(() -> feedOf(home).getCount() > 0);

        // An empty post is refused on the spot; only the two others reach the server.
        Activity empty = writePost(home, "  ", false);
        // Idling runs any refusal posted to the main thread. The whitespace-only message leaves
        // the screen open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(empty.isFinishing());
        Activity text = writePost(home, "Walked 5k today", false);
        // The write screen finishes once its upload is done, so this also orders the photo post
        // after the text post.
        UserSteps.waitFor(text::isFinishing);
        Activity photo = writePost(home, "My lunch", true);
        UserSteps.waitFor(photo::isFinishing);

        // Back on the feed, which fetches the latest posts; the text post opens on its own screen.
        homeScreen.pause().resume();
        // Pausing and resuming the feed makes it fetch again, and this waits until the new text
        // post arrives.
        UserSteps.waitFor(() -> indexOf(feedOf(home), "Walked 5k today") >= 0);
        // The server-assigned id is read from the feed, since the post was created remotely.
        final int postId = ((GroupPostDecorator) feedOf(home).getItem(indexOf(feedOf(home), "Walked 5k today"))).getId();
        Activity post = Robolectric.buildActivity(GroupExpandedPostViewActivity.class,
                new Intent(context, GroupExpandedPostViewActivity.class).putExtra("POSTID", postId)).setup().get();
        final EditText reply = post.findViewById(R.id.groups_feed_post_reply_input);
        reply.setText("Well done");
        AppStart.tap(post.findViewById(R.id.groups_feed_post_reply_send));
        // The reply field is cleared once the comment is sent, which is the signal used to wait.
        UserSteps.waitFor(() -> reply.getText().length() == 0);
        // The heart is tapped only after the comment has gone, so each upload and its refetch
        // finish in turn.
        AppStart.tap(post.findViewById(R.id.groups_feed_post_footer_heart_button));
        // After each upload the screen fetches the feed again.
        UserSteps.waitFor(() -> new GroupsFeedTable(context).getPostById(postId).userHeartedThisPost());

        // Emptying the local table forces the next feed screen to download everything again from
        // the server.
        new GroupsFeedTable(context).deleteAllPosts();
        Activity again = UserSteps.openGroupsFromTheDrawer().get();
        // Waits for both new posts, since the download may land in more than one refresh.
        UserSteps.waitFor(() -> indexOf(feedOf(again), "My lunch") >= 0 && indexOf(feedOf(again), "Walked 5k today") >= 0);
        ListAdapter feed = feedOf(again);
        int messages = 0;
        for (int i = 0; i < feed.getCount(); i++) {
            // Only MESSAGE posts are counted, and both the text post and the photo post are of
            // that type. Other posts the group has, such as join notices, are left out.
            messages += ((GroupPostDecorator) feed.getItem(i)).getType() == GroupPostData.Type.MESSAGE ? 1 : 0;
        }
        assertEquals(2, messages);
        GroupPostDecorator walked = (GroupPostDecorator) feed.getItem(indexOf(feed, "Walked 5k today"));
        assertTrue(walked.userHeartedThisPost());
        // The comment written above is the post's first comment, as returned by the server.
        assertEquals("Well done", walked.getComments().get(0).getMessage());
        List<String> shown = AppStart.visibleText(feed.getView(indexOf(feed, "Walked 5k today"), null, (ListView) again.findViewById(android.R.id.list)));
        // The row must show the plural like-count text for one heart, formatted with 1.
        assertTrue(shown.toString(), shown.contains(again.getResources().getQuantityString(R.plurals.groups_post_like_count, 1, 1)));
        String picture = ((GroupPostDecorator) feed.getItem(indexOf(feed, "My lunch"))).getImageURL();
        // The picture was uploaded and its URL points under the server's post-pictures path. The
        // server address comes from the server.url system property.
        assertTrue(picture, picture.startsWith(System.getProperty("server.url") + "/noom-app/groups/post-pictures/"));
    }

    @Test
    public void memberListShowsTheGroupsMembers() throws Exception {
        // Carl joins first on his own phone, then Dora as this phone's user.
        joinAfter("Carl", "Dora");

        Activity screen = Robolectric.buildActivity(GroupMemberListActivity.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<String>();
        List<String> accessCodes = new ArrayList<String>();
        // Collects both what each row shows and the access code of each entry, so names are
        // checked as displayed and membership by code.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.addAll(AppStart.visibleText(list.getAdapter().getView(i, null, list)));
            accessCodes.add(((GroupMemberList.GroupMemberEntry) list.getAdapter().getItem(i)).accessCode);
        }
        // Carl appears by his profile name, and this phone's own access code is also in the list.
        assertTrue(rows.toString(), rows.contains("Carl"));
        assertTrue(accessCodes.contains(new AccessCodeSettings(context).getAccessCode()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMealSharedWithItsPictureAppearsInTheFeed() throws Exception {
        joinAfter("Eve", "Finn");
        Calendar today = DateUtils.getBeginningOfDay(Calendar.getInstance());
        // Logs one food into today's lunch, the meal the share screen below is opened for.
        FoodLoggingUtils.createFoodLoggingController(context, today, TimeSlot.LUNCH).logFoodEntry(
                FoodEntry.getFoodEntry(null, null, null, FoodType.GREEN, null, "fruits", null, 95, 1.0, null, null, null), null);
        // Robolectric's StatFs reports no free space until told; the foods database unpacks here.
        ShadowStatFs.registerStats(AndroidDatabaseLocations.getDatabaseFolder(context), 10000, 10000, 10000);
        // The activity starter carries today's date and the lunch slot, which select the meal to
        // share.
        Activity share = Robolectric.buildActivity(ShareMealWithGroupActivity.class, ActivityDataUtils.getActivityStarter(
                context, ShareMealWithGroupActivity.class).withCurrentDate(today).withTimeSlot(TimeSlot.LUNCH).getIntent()).setup().get();

        // The screen lists the meal's foods once the foods database is unpacked.
        final ViewGroup foods = share.findViewById(R.id.food_entries_container);
        // Polls until the foods are listed, which needs the foods database unpacked first.
        UserSteps.waitFor(() -> foods.getChildCount() > 0);
        final ImageView picture = share.findViewById(R.id.meal_image);
        AppStart.tap(picture);
        // After the tap opens the picker, a picture is taken through the share screen.
        UserSteps.takePicture(share);
        // Uploaded, then shown from the server.
        UserSteps.waitFor(() -> picture.getPaddingLeft() == 2);
        ((EditText) share.findViewById(R.id.post_text)).setText("Fruit for lunch");
        // Shares through the menu item. The screen finishes once the post has been sent.
        shadowOf(share).clickMenuItem(R.id.sharing_share);
        UserSteps.waitFor(share::isFinishing);

        Activity home = UserSteps.openGroupsFromTheDrawer().get();
        // A fresh feed screen is opened and polled until the shared post arrives from the server.
        UserSteps.waitFor(() -> indexOf(feedOf(home), "Fruit for lunch") >= 0);
        ListAdapter feed = feedOf(home);
        GroupPostDecorator meal = (GroupPostDecorator) feed.getItem(indexOf(feed, "Fruit for lunch"));
        // A shared meal comes back as an AUTO_POST_FOOD post, not a MESSAGE.
        assertEquals(GroupPostData.Type.AUTO_POST_FOOD, meal.getType());
        // Meal pictures are stored under the meal-pictures path, separate from the post-pictures
        // path that written posts use.
        assertTrue(meal.getImageURL(), meal.getImageURL().startsWith(System.getProperty("server.url") + "/noom-app/groups/meal-pictures/"));
        // The post's foods come back with it.
        List<String> shown = AppStart.visibleText(feed.getView(indexOf(feed, "Fruit for lunch"), null, (ListView) home.findViewById(android.R.id.list)));
        assertTrue(shown.toString(), shown.contains("Fruit"));
    }
}
