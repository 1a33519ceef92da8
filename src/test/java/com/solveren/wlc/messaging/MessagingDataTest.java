/*
 * Tests MessagingDataAccess against a fake Retrofit client that returns canned JSON by URL path
 * and records every URL requested. Each test starts with free storage, a cleared static database
 * instance and the user's access code set. A refresh runs asynchronously and reports updated and
 * new feed items through a callback, which refreshCoachConversation collects. The tests then read
 * the local message tables to check what was stored, and check the query or path the app sent. A
 * JSON round trip for CoachAction is checked on its own.
 */
package com.solveren.wlc.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.host.AppStart;
import com.lorbebex.noom.trainer.database.NoomDatabase;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.JsonUtils;
import com.solveren.shared.coaching.model.CoachAction;
import com.solveren.shared.coaching.model.CoachActionType;
import com.solveren.shared.messaging.model.UserNormalMessage;
import com.solveren.wlc.messaging.data.MessagingDataAccess;
import com.solveren.wlc.messaging.data.net.MessagingApi;
import com.solveren.wlc.messaging.data.storage.UserMessagesTable;
import com.solveren.wlc.ui.messaging.MessagingFeedModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.threeten.bp.ZonedDateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/** Messaging data: what a refresh asks the server for and reports to a conversation; read state follows the server. */
@RunWith(RobolectricTestRunner.class)
public class MessagingDataTest {

    /**
     * Access codes for the signed-in user, the coach and a group member; they appear in messages
     * and in request paths.
     */
    static final String USER = "USER0001";
    static final String COACH = "COACH001";
    static final String MEMBER = "MEMBER01";
    static final String COACH_MESSAGE_UUID = "00000000-0000-0000-0000-0000000000a1";

    private Application app;

    @Before
    public void signedInUser() {
        AppStart.giveTheDeviceFreeStorage();
        app = RuntimeEnvironment.getApplication();
        // Clears the static NoomDatabase instance so this test does not reuse one left by an
        // earlier test.
        ReflectionHelpers.setStaticField(NoomDatabase.class, "theDatabase", null);
        // Sets the signed-in user, whose access code the messaging requests use in their path.
        new AccessCodeSettings(app).setAccessCode(USER);
    }

    /**
     * The messaging API as the app builds it, with a server that answers each path by the longest key it ends
     * with ("messages", "messages/comments", "messages/read") and notes each URL asked for.
     */
    public static MessagingApi server(final Map<String, String> answers, final List<String> asked) {
        Client client = request -> {
            String url = request.getUrl();
            asked.add(url);
            // The query string is cut off first, so ".../messages?afterUuid=x" still matches the
            // "messages" key.
            String path = url.split("\\?")[0];
            String body = null;
            for (Map.Entry<String, String> answer : answers.entrySet()) {
                // A key containing a slash wins over an earlier match, while a plain key is used
                // only when nothing has matched yet. Every path the app requests must match some
                // key.
                if (path.endsWith(answer.getKey()) && (body == null || answer.getKey().contains("/"))) {
                    body = answer.getValue();
                }
            }
            List<Header> headers = Collections.emptyList();
            // Every answer is a 200 with a JSON body and no headers.
            return new Response(url, 200, "OK", headers, new TypedByteArray("application/json", body.getBytes("UTF-8")));
        };
        // Uses the app's own adapter builder with the fake client swapped in, so real JSON parsing
        // reads the canned bodies.
        return CoachBaseApi.unsecureRestAdapter().setClient(client).build().create(MessagingApi.class);
    }

    /**
     * Builds one unread MESSAGE with no comments; the text is inserted without escaping, so it
     * must contain no quotes.
     */
    private static String message(String uuid, String from, String to, String text, long time) {
        return "{\"messageType\":\"MESSAGE\",\"uuid\":\"" + uuid + "\",\"fromAccessCode\":\"" + from + "\",\"toAccessCode\":\""
                + to + "\",\"message\":\"" + text + "\",\"isRead\":false,\"serverTimestamp\":" + time + ",\"comments\":[]}";
    }

    /** Refreshes the coach conversation; returns [updated, new] as the conversation gets them. */
    private List<List<MessagingFeedModel>> refreshCoachConversation(MessagingApi api) throws Exception {
        // The callback adds updated items and then new ones, so index 0 holds updated items and
        // index 1 new ones.
        final List<List<MessagingFeedModel>> reported = new ArrayList<>();
        new MessagingDataAccess(app, api).refreshMessages(new MessagingDataAccess.RefreshMessagesCallback() {
            public void onSuccess(List<MessagingFeedModel> updated, List<MessagingFeedModel> added) {
                reported.add(updated);
                reported.add(added);
            }

            public void onFailure() {
            }
        }, COACH);
        // Blocks until the success callback has filled the list.
        AppStart.waitUntil(() -> !reported.isEmpty());
        return reported;
    }

    @Test
    public void refreshAsksForWhatIsNewerAndReportsOnlyTheConversationsOwnMessages() throws Exception {
        Map<String, String> answers = new LinkedHashMap<>();
        // The member's message is 50 seconds newer (1500000050000 - 1500000000000 = 50000 ms), so
        // it becomes the newest stored message.
        answers.put("messages", "[" + message(COACH_MESSAGE_UUID, COACH, USER, "From the coach", 1500000000000L) + ","
                + message("00000000-0000-0000-0000-0000000000a2", MEMBER, USER, "From the group", 1500000050000L) + "]");
        answers.put("messages/comments", "[]");
        List<String> asked = new ArrayList<>();

        List<List<MessagingFeedModel>> reported = refreshCoachConversation(server(answers, asked));

        // Only the coach's message is reported as new, although the refresh received both.
        assertEquals(1, reported.get(1).size());
        assertEquals(UUID.fromString(COACH_MESSAGE_UUID), reported.get(1).get(0).getUuid());
        // Both are stored, each in its own conversation.
        MessagingDataAccess data = new MessagingDataAccess(app, null);
        assertEquals(1, data.getMessagesWith(COACH).size());
        assertEquals(1, data.getMessagesWith(MEMBER).size());

        // The next refresh asks only for what came after the newest stored message; a comment on a
        // stored message reports that message as updated, with the comment.
        answers.put("messages", "[]");
        answers.put("messages/comments", "[{\"uuid\":\"00000000-0000-0000-0000-0000000000c1\",\"userMessageUuid\":\"" + COACH_MESSAGE_UUID
                + "\",\"fromAccessCode\":\"" + USER + "\",\"message\":\"Thanks\",\"isRead\":false,\"serverTimestamp\":1500000090000}]");
        // Cleared so that asked.get(0) is the second refresh's first request.
        asked.clear();
        reported = refreshCoachConversation(server(answers, asked));

        // afterUuid names the member's message, the newest stored overall, even though this
        // refresh is for the coach conversation.
        assertTrue(asked.toString(), asked.get(0).contains("afterUuid=00000000-0000-0000-0000-0000000000a2"));
        assertEquals(0, reported.get(1).size());
        // There are no new messages and one updated one: the coach message, now with one comment
        // stored.
        assertEquals(1, reported.get(0).size());
        assertEquals(1, data.getMessageWithUuid(UUID.fromString(COACH_MESSAGE_UUID)).getComments().size());
    }

    @Test
    public void conversationBecomesReadOnlyWhenTheServerConfirms() throws Exception {
        UserMessagesTable table = new UserMessagesTable(app);
        // One message from the coach to the user and the user's reply, both created unread.
        table.insertNewMessages(new ArrayList<>(Arrays.asList(
                new UserNormalMessage(UUID.randomUUID(), COACH, USER, "Hi", null, false, Calendar.getInstance()),
                new UserNormalMessage(UUID.randomUUID(), USER, COACH, "Hello", null, false, Calendar.getInstance()))));
        // The user's own message is stored as read.
        assertEquals(0, table.getNumUnreadMessagesFromAccessCode(USER));
        assertEquals(1, table.getNumUnreadMessagesFromAccessCode(COACH));

        // The server is this machine: the call fails and the message stays unread.
        new MessagingDataAccess(app).markMessagesAsReadWith(COACH);
        // A fixed half second (20 × 25 ms) of idling, since a failure leaves no change to wait
        // for.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, table.getNumUnreadMessagesFromAccessCode(COACH));

        Map<String, String> answers = Collections.singletonMap("messages/read", "true");
        List<String> asked = new ArrayList<>();
        // With a server that answers "true" on the read path, the unread count drops to zero once
        // the call returns.
        new MessagingDataAccess(app, server(answers, asked)).markMessagesAsReadWith(COACH);
        AppStart.waitUntil(() -> table.getNumUnreadMessagesFromAccessCode(COACH) == 0);
        // The request names the user in the path and the coach as the with parameter.
        assertTrue(asked.toString(), asked.get(0).contains("/users/" + USER + "/messages/read?with=" + COACH));
    }

    @Test
    public void coachActionReadsBackWithItsActionType() {
        // Serializes a SEND_MSG action with a fixed timestamp and a null last argument.
        String json = JsonUtils.toJson(new CoachAction(USER, COACH, CoachActionType.SEND_MSG,
                ZonedDateTime.parse("2017-07-14T09:30:00Z"), null));

        CoachAction readBack = JsonUtils.fromJson(json, CoachAction.class);
        // The JSON serves as the assertion message, so a failure shows what was written.
        assertEquals(json, CoachActionType.SEND_MSG, readBack.actionType);
        assertEquals(COACH, readBack.coachAccessCode);
    }
}
