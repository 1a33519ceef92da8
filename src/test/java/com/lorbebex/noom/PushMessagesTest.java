/*
 * Drives the push-message intent service under Robolectric and judges its handlers by their side
 * effects, not by return values. The first test stores a signed-in account, a group membership and
 * a coach, and points the data, groups and storage server flags at a local HTTP server that
 * records each requested path. It then delivers one intent holding four message kinds and polls
 * until every expected path has been requested. The second test points the groups server at an
 * address that does not answer and waits for the download-error broadcast. It then feeds a
 * successful download by hand and checks that no unread notification was counted.
 */
package com.lorbebex.noom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.ServerFlags;
import com.solveren.android.accounts.AccessToken;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.android.groups.GroupsDataController;
import com.solveren.android.groups.GroupsDataUpdateBroadcastReceiver;
import com.solveren.android.groups.NoomGroupsLocalSettings;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.Flag;
import com.solveren.common.utils.JsonUtils;
import com.solveren.shared.groups.model.GroupMembership;
import com.solveren.shared.groups.model.GroupsCloudMessage;
import com.solveren.shared.groups.model.post.GroupPost;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.shared.pushMessaging.GCMMessageType;
import com.solveren.wlc.coaching.data.storage.CoachingSettings;
import com.solveren.wlc.coaching.model.CoachCustomContentScheduleChangeCloudMessage;
import com.solveren.wlc.privatemessage.model.CoachPrivateMessageCloudMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** Push messages: the service hands each message it carries to that message's handler. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * Clearing the static field makes the next groups call build its client from the flag the
     * running test has just set, so the two tests do not depend on their order.
     */
    @Before
    public void forgetTheGroupsServer() {
        // The groups client keeps the server it was first built with; each test names its own.
        ReflectionHelpers.setStaticField(CoachBaseApi.class, "groupsApi", null);
    }

    @Test
    public void eachMessageOfAPushReachesItsHandler() throws Exception {
        // A signed-in member of group 7 with a coach.
        Application app = RuntimeEnvironment.getApplication();
        // The access code set here reappears as the user segment of the expected paths, as in
        // /users/me/messages.
        new AccessCodeSettings(app).setAccessCode("me");
        new AccountSettings(app).setAccessToken(new AccessToken("token"));
        // Group 7 here is what puts 7 into the expected feed path /groups/7/getFeed.
        new NoomGroupsLocalSettings(app).setGroupMembership(new GroupMembership(7, "me", null));
        // The profile's first argument, COACH, is the coach segment expected in
        // /users/me/coach/COACH/customContentSchedule.
        new CoachingSettings(app).setCoachProfile(new NoomProfile("COACH", "Anna", 35, null, "Your coach", null));
        // The servers are one on this machine that notes each path asked for and has nothing.
        final List<String> asked = new CopyOnWriteArrayList<String>();
        // Port 0 lets the system pick a free port, which is read back two steps later to build the
        // address; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request records only its path, without any query string, then gets a 404 with no
        // body (length -1); the handlers see a failure, but the request has already been counted.
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        // All three flags name the same local server, so a request to any of them lands in the
        // asked list.
        ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL = Flag.setValue(address);
        ServerFlags.NOOM_GROUPS_SERVER_URL = Flag.setValue(address);
        ServerFlags.AMAZON_S3_SERVER_URL = Flag.setValue(address);

        // One intent carries four extras, each under its message type's data key; the local-data
        // upload request carries an empty JSON object as its payload.
        Intent push = new Intent(app, GCMIntentService.class)
                .putExtra(GCMMessageType.GROUPS_MESSAGE.dataKey,
                        new GroupsCloudMessage(GroupsCloudMessage.Event.POST, "anna", 1, null).toJson())
                .putExtra(GCMMessageType.COACH_PRIVATE_MESSAGE.dataKey,
                        new CoachPrivateMessageCloudMessage(UUID.randomUUID()).toJson())
                .putExtra(GCMMessageType.COACH_CUSTOM_CONTENT_SCHEDULE_CHANGE.dataKey,
                        new CoachCustomContentScheduleChangeCloudMessage(UUID.randomUUID()).toJson())
                .putExtra(GCMMessageType.CLIENT_LOCAL_DATA_UPLOAD_REQUEST.dataKey, "{}");
        // The service handles the intent on this thread, and the work its handlers start may
        // finish later, which is why the test polls below.
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();

        // Each handler asks its server for what the message announced.
        String[] expected = {"/groups/7/getFeed", "/users/me/messages", "/users/me/coach/COACH/customContentSchedule",
                "/noom-app/local-data/me/me-"};
        // Polls at most 400 times with a 25 ms sleep, about ten seconds in all, idling the main
        // looper each round so that posted callbacks run; the loop stops as soon as every expected
        // path has been seen.
        for (int i = 0; i < 400 && !askedForAll(asked, expected); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server is stopped before the assertion, so it is closed even when the assertion
        // fails; stop(0) does not wait for exchanges still in progress.
        server.stop(0);
        // The message lists every path that was asked for, which shows which handler never called
        // out.
        assertTrue(asked.toString(), askedForAll(asked, expected));
    }

    @Test
    public void aGroupsPushWhoseFeedDownloadFailedNotifiesNothingWhenALaterDownloadSucceeds() throws Exception {
        // A signed-in, paid member of group 7; the groups server does not answer.
        Application app = RuntimeEnvironment.getApplication();
        new AccessCodeSettings(app).setAccessCode("me");
        new AccountSettings(app).setAccessToken(new AccessToken("token"));
        new NoomGroupsLocalSettings(app).setGroupMembership(new GroupMembership(7, "me", null));
        NoomIntegrationUtils.setProAndPlatinum(app, true, false);
        // Nothing answers at this address, so the feed download that the push starts has to fail.
        ServerFlags.NOOM_GROUPS_SERVER_URL = Flag.setValue("http://127.0.0.1:9");
        final List<GroupsDataUpdateBroadcastReceiver.GroupEvent> feedEvents = new CopyOnWriteArrayList<GroupsDataUpdateBroadcastReceiver.GroupEvent>();
        // The listener records only the event and ignores its type; it is registered before the
        // push so that the error broadcast cannot be missed.
        new GroupsDataUpdateBroadcastReceiver((type, event) -> feedEvents.add(event)).register(app);

        Intent push = new Intent(app, GCMIntentService.class).putExtra(GCMMessageType.GROUPS_MESSAGE.dataKey,
                new GroupsCloudMessage(GroupsCloudMessage.Event.POST, "anna", 1, null).toJson());
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        // Same ten-second polling as above, stopping once DOWNLOAD_COMPLETE_ERROR has been
        // broadcast.
        for (int i = 0; i < 400 && !feedEvents.contains(GroupsDataUpdateBroadcastReceiver.GroupEvent.DOWNLOAD_COMPLETE_ERROR); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(feedEvents.toString(), feedEvents.contains(GroupsDataUpdateBroadcastReceiver.GroupEvent.DOWNLOAD_COMPLETE_ERROR));

        // Later the feed downloads, with anna's post; the failed push is over and shows nothing.
        new GroupsDataController(app).onFeedDownloadComplete(JsonUtils.listFromJson("[{\"id\":1,\"groupId\":7,\"timeCreatedTimestamp\":1000,"
                + "\"timestamp\":1000,\"postedBy\":\"anna\",\"postData\":{\"type\":\"MESSAGE\",\"message\":\"Walked 5k today\"}}]", GroupPost.class));
        // Idling runs anything the completed download posted to the main looper before the counter
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A count of zero means the earlier failed push left nothing pending for this later
        // success to notify.
        assertEquals(0, new NoomGroupsLocalSettings(app).getUnreadNotificationsCounter());
    }

    /**
     * Returns true only if each path is a substring of at least one recorded path; an empty paths
     * array gives true, while an empty record with any path gives false.
     */
    private static boolean askedForAll(List<String> asked, String[] paths) {
        for (String path : paths) {
            boolean found = false;
            for (String url : asked) {
                // The or-assignment keeps scanning after a match, but one hit is enough for the
                // path to count.
                found |= url.contains(path);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
