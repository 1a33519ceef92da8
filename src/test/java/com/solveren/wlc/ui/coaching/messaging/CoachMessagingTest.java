/*
 * Signs a user up through LocalServer and seeds the server's store with a coach, the user-to-coach
 * link and an unread lunch post from the coach. It then drives the conversation screen and the
 * expanded meal post to send a comment and a message. Each step waits for the app's local copy, or
 * the store's JSON, to change, because requests finish off the main thread. Finally it deletes the
 * three local message tables and opens the conversation again, so anything shown afterwards must
 * have come back from the server.
 */
package com.solveren.wlc.ui.coaching.messaging;

import static com.lorbebex.host.AppStart.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.host.AppStart;
import com.lorbebex.noom.trainer.database.NoomDatabase;
import com.lorbebex.resources.R;
import com.solveren.coachbase.AuthenticationClientInformationHelper;
import com.solveren.coachbase.signup.AuthenticationHelper;
import com.solveren.shared.security.AuthenticationRequestHelper;
import com.solveren.wlc.coaching.data.CoachingDataAccess;
import com.solveren.wlc.messaging.data.MessagingDataAccess;
import com.solveren.wlc.ui.messaging.MealPostRowView;
import com.solveren.wlc.ui.messaging.MessageExpandedPostViewActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import server.LocalServer;
import server.Store;

/** Messaging with the coach through the app's servers (their stand-in): what is sent is kept there and fetched back. */
@RunWith(RobolectricTestRunner.class)
public class CoachMessagingTest {

    /**
     * One code serves as the coach's profile access code, the key the user is linked to, and the
     * sender and receiver codes on the seeded post, so all the seeded data agree.
     */
    static final String COACH = "COACH001";

    @BeforeClass
    public static void startServer() throws Exception {
        // Started before sign-up, which is the test's first request.
        LocalServer.start();
    }

    private static List<String> texts(Activity activity) {
        return AppStart.visibleText(activity.getWindow().getDecorView());
    }

    /** Opens the conversation's meal post, as a tap on its row does. */
    private static Activity openMealPost(Activity conversation) throws Exception {
        ListView list = conversation.findViewById(android.R.id.list);
        // Rows appear only after a background fetch, so the helper polls until the first row
        // exists and is a meal post row.
        waitUntil(() -> list.getChildCount() > 0 && list.getChildAt(0) instanceof MealPostRowView);
        AppStart.tap(list.getChildAt(0));
        // Robolectric only records the started intent; the expanded post activity is built from it
        // here.
        Intent intent = shadowOf(conversation).getNextStartedActivity();
        return Robolectric.buildActivity(MessageExpandedPostViewActivity.class, intent).setup().get();
    }

    private static void send(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.message_reply_input)).setText(text);
        // The helper does not wait for the send; each caller polls for its own result.
        AppStart.tap(screen.findViewById(R.id.message_reply));
    }

    @Test
    public void messageAndCommentReachTheServerAndComeBackAfterTheAppsCopyIsClearedAndReadMarksReachIt() throws Exception {
        AppStart.giveTheDeviceFreeStorage();
        AppStart.giveTheDeviceAPhoneId();
        Application app = RuntimeEnvironment.getApplication();
        AuthenticationHelper.signup(app, AuthenticationRequestHelper.createEmailAndPasswordSignUpRequest("kim@example.com",
                "secret1", AuthenticationClientInformationHelper.getClientInformation(app)), null);
        // Sign-up finishes asynchronously; the access code it stores becomes the user's id both in
        // the seeded store and on the post.
        waitUntil(() -> new AccessCodeSettings(app).getAccessCode() != null);
        String user = new AccessCodeSettings(app).getAccessCode();
        // The server knows the user's coach, who wrote on the user's lunch; the app fetches the coach as at its start.
        Store store = LocalServer.start().store;
        store.profiles.put(COACH, new JSONObject().put("accessCode", COACH).put("name", "Anna"));
        store.coachOf.put(user, COACH);
        // The post is from the coach to the user for today's lunch and is unread, so opening the
        // conversation has something to mark read.
        JSONObject post = new JSONObject().put("messageType", "MEAL_MESSAGE").put("uuid", UUID.randomUUID().toString())
                .put("fromAccessCode", COACH).put("toAccessCode", user).put("message", "How was lunch?").put("isRead", false)
                .put("serverTimestamp", System.currentTimeMillis()).put("mealDate", LocalDate.now().toString())
                .put("timeSlot", "LUNCH").put("mealAccessCode", user);
        // The same JSONObject is kept in the store, so the later isRead wait reads the server's
        // own record of the post.
        store.messages.add(post);
        // The coach fetch runs in the background, so hasCoach is polled until it holds.
        new CoachingDataAccess(app).refreshUserCoachData(null);
        waitUntil(() -> CoachingDataAccess.hasCoach(app));

        Activity conversation = Robolectric.buildActivity(CoachMessagingActivity.class).setup().get();
        Activity expanded = openMealPost(conversation);
        send(expanded, "Rice, mostly");
        MessagingDataAccess messages = new MessagingDataAccess(app);
        // The post is looked up by its uuid in the local copy; exactly one comment means the reply
        // was stored once.
        waitUntil(() -> messages.getMessageWithUuid(UUID.fromString(post.getString("uuid"))).getComments().size() == 1);
        send(conversation, "Can I swap rice for pasta?");
        // Two messages with the coach are expected: the seeded post and the user's new message.
        waitUntil(() -> messages.getMessagesWith(COACH).size() == 2);
        // Opening the conversation marks the coach's post read on the server.
        waitUntil(() -> post.getBoolean("isRead"));

        // The app's copy is gone: the conversation fetches all from the server again.
        SQLiteDatabase database = NoomDatabase.getInstance(app).getWritableDatabase();
        // Deleting every row of the messages, meal messages and comments tables empties the app's
        // local copy while the server keeps its own.
        for (String table : Arrays.asList("UserMessages", "UserMealMessages", "UserMessageComments")) {
            database.delete(table, null, null);
        }
        Activity again = Robolectric.buildActivity(CoachMessagingActivity.class).setup().get();
        expanded = openMealPost(again);
        // The user's message shows only once the refetch is done, so the expanded post built above
        // is read after that point.
        waitUntil(() -> texts(again).contains("Can I swap rice for pasta?"));

        List<String> texts = texts(expanded);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("How was lunch?", "Rice, mostly")));
        // With messages loaded, the conversation's info text view is expected to be gone.
        assertEquals(View.GONE, again.findViewById(R.id.message_info_text_view).getVisibility());
    }
}
