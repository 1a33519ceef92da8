/*
 * Robolectric tests of the coach conversation screen and of the expanded meal-post screen it
 * opens. Before each test, setup resets the cached database and stores the signed-in user's access
 * code and the coach's profile. receiveFromServer stores the canned messages and comments through
 * MessagingDataAccess, answered by the fake server from MessagingDataTest. openCoachConversation
 * then builds the conversation screen and waits until its loading spinner is hidden. Each test
 * checks the screen by the strings texts finds on it, so the order of calls decides whether stored
 * messages exist before a screen loads.
 */
package com.solveren.wlc.ui.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lorbebex.host.AppStart.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.host.AppStart;
import com.lorbebex.noom.trainer.database.NoomDatabase;
import com.lorbebex.resources.R;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.coaching.data.storage.CoachingSettings;
import com.solveren.wlc.messaging.MessagingDataTest;
import com.solveren.wlc.messaging.data.MessagingDataAccess;
import com.solveren.wlc.ui.common.PrivateConversationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Messaging with the coach: the conversation shows what the server sent; a send with no server is flagged failed; a meal post opens expanded. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    static final String USER = "USER0001";
    static final String COACH = "COACH001";
    /**
     * The meal post's uuid. COMMENTS_JSON points back to it through userMessageUuid, and
     * sendTappedWithNoTextShowsNoSendProgress passes it as the extra that opens the expanded post.
     */
    static final String MEAL_UUID = "00000000-0000-0000-0000-0000000000b2";
    /** What the server answers for the user's messages: one from the coach, one meal post, one null entry. */
    static final String MESSAGES_JSON = "[{\"messageType\":\"MESSAGE\",\"uuid\":\"00000000-0000-0000-0000-0000000000a1\","
            + "\"fromAccessCode\":\"" + COACH + "\",\"toAccessCode\":\"" + USER + "\",\"message\":\"Hello from your coach\","
            + "\"isRead\":false,\"serverTimestamp\":1500000000000,\"comments\":[]},"
            + "{\"messageType\":\"MEAL_MESSAGE\",\"uuid\":\"" + MEAL_UUID + "\",\"fromAccessCode\":\"" + USER + "\","
            + "\"toAccessCode\":\"" + COACH + "\",\"message\":\"My lunch\",\"isRead\":false,\"serverTimestamp\":1500000100000,"
            + "\"mealDate\":\"2017-07-14\",\"timeSlot\":\"LUNCH\",\"mealAccessCode\":\"" + USER + "\",\"comments\":[]},null]";
    /**
     * A single coach comment on the meal post. The expanded-post test expects its text, "Nice
     * salad", under "My lunch".
     */
    static final String COMMENTS_JSON = "[{\"uuid\":\"00000000-0000-0000-0000-0000000000c3\",\"userMessageUuid\":\"" + MEAL_UUID + "\","
            + "\"fromAccessCode\":\"" + COACH + "\",\"message\":\"Nice salad\",\"isRead\":false,\"serverTimestamp\":1500000200000}]";

    private Application app;

    @Before
    public void signedInUserWithCoach() {
        AppStart.giveTheDeviceFreeStorage();
        AppStart.giveTheDeviceAPhoneId();
        app = RuntimeEnvironment.getApplication();
        // The app's database is opened once a process; each test starts with a fresh one.
        ReflectionHelpers.setStaticField(NoomDatabase.class, "theDatabase", null);
        // The messages in MESSAGES_JSON pass between these two access codes, so both must be
        // stored before any screen or data access reads them.
        new AccessCodeSettings(app).setAccessCode(USER);
        new CoachingSettings(app).setCoachProfile(new NoomProfile(COACH, "Anna", 35, null, "Your coach", null));
    }

    /**
     * Collects every string AppStart.visibleText finds under the window's decor view, so
     * assertions see the title as well as the list rows.
     */
    static List<String> texts(Activity activity) {
        return AppStart.visibleText(activity.getWindow().getDecorView());
    }

    private Activity openCoachConversation() throws Exception {
        Intent intent = new Intent(app, PrivateConversationActivity.class)
                .putExtra(PrivateConversationActivity.CONVERSATION_WITH_ACCESS_CODE, COACH);
        // setup() drives the activity through its lifecycle up to visible, so its first load has
        // already started when this returns.
        final Activity screen = Robolectric.buildActivity(PrivateConversationActivity.class, intent).setup().get();
        // The screen's own refresh fails: the server is this machine.
        waitUntil(() -> !screen.findViewById(R.id.loading_view_progress).isShown());
        return screen;
    }

    private void receiveFromServer() throws Exception {
        // The anonymous callback can only add to an effectively final variable, so the list
        // records the result; waitUntil polls until an entry appears.
        final List<Boolean> done = new ArrayList<>();
        Map<String, String> answers = new HashMap<>();
        answers.put("messages", MESSAGES_JSON);
        answers.put("messages/comments", COMMENTS_JSON);
        // The fake server answers the paths messages and messages/comments with the canned JSON.
        new MessagingDataAccess(app, MessagingDataTest.server(answers, new ArrayList<String>())).refreshMessages(
                new MessagingDataAccess.RefreshMessagesCallback() {
                    public void onSuccess(List<MessagingFeedModel> updated, List<MessagingFeedModel> added) {
                        // Records success only when the refresh reports exactly two added messages
                        // and one updated message; any other counts record false, and the
                        // assertion below then fails.
                        done.add(added.size() == 2 && updated.size() == 1);
                    }

                    public void onFailure() {
                        done.add(false);
                    }
                });
        waitUntil(() -> !done.isEmpty());
        // Comparing with a one-element list checks that the callback reported exactly once, and
        // reported success.
        assertEquals(Collections.singletonList(true), done);
    }

    @Test
    public void messagesFromTheServerAreStoredAndShownInTheCoachConversation() throws Exception {
        // The messages are stored before the screen opens. The screen's own refresh then fails, so
        // it shows the stored message with the "failed to load new messages" notice, not the plain
        // load-failure notice.
        receiveFromServer();

        Activity screen = openCoachConversation();

        List<String> texts = texts(screen);
        assertTrue(texts.toString(), texts.contains("Hello from your coach"));
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.message_failed_to_load_new_messages)));
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.home_menu_coaching)));
    }

    @Test
    public void messageSentWithNoServerIsKeptAndFlaggedFailed() throws Exception {
        Activity screen = openCoachConversation();
        // With nothing stored, the failed refresh leaves the plain "failed to load messages"
        // notice.
        assertTrue(texts(screen).contains(screen.getString(R.string.message_failed_to_load_messages)));

        ((EditText) screen.findViewById(R.id.message_reply_input)).setText("Can I swap rice for pasta?");
        AppStart.tap(screen.findViewById(R.id.message_reply));
        final String failed = screen.getString(R.string.message_failed_to_send);
        // The send goes nowhere, so the test waits until the row's failed-to-send label appears.
        waitUntil(() -> texts(screen).contains(failed));

        List<String> texts = texts(screen);
        assertTrue(texts.toString(), texts.contains("Can I swap rice for pasta?"));
        // The input is cleared even though sending failed, while the text stays in the list as a
        // failed message.
        assertEquals("", ((EditText) screen.findViewById(R.id.message_reply_input)).getText().toString());
    }

    @Test
    public void mealPostOpensExpandedWithItsCommentsAndACommentSentWithNoServerIsFlaggedFailed() throws Exception {
        receiveFromServer();
        Activity conversation = openCoachConversation();
        ListView list = conversation.findViewById(android.R.id.list);
        View mealRow = null;
        // Only rows the ListView has laid out are children, so the meal post must be in view. When
        // several match, the last one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof MealPostRowView) {
                mealRow = list.getChildAt(i);
            }
        }
        assertTrue("no meal post row", mealRow != null);
        AppStart.tap(mealRow);

        // Robolectric records the started activity instead of launching it, so the test builds the
        // expanded screen from that same intent and keeps its extras.
        Intent expandedIntent = shadowOf(conversation).getNextStartedActivity();
        assertEquals(MessageExpandedPostViewActivity.class.getName(), expandedIntent.getComponent().getClassName());
        final Activity expanded = Robolectric.buildActivity(MessageExpandedPostViewActivity.class, expandedIntent).setup().get();
        // Runs the work the expanded screen posted to the main looper, so the post and its comment
        // are on screen before texts reads them.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(expanded).toString(), texts(expanded).containsAll(Arrays.asList("My lunch", "Nice salad")));

        ((EditText) expanded.findViewById(R.id.message_reply_input)).setText("Thanks!");
        AppStart.tap(expanded.findViewById(R.id.message_reply));
        final String failed = expanded.getString(R.string.message_failed_to_send);
        waitUntil(() -> texts(expanded).contains(failed));
        assertTrue(texts(expanded).toString(), texts(expanded).contains("Thanks!"));
    }

    @Test
    public void sendTappedWithNoTextShowsNoSendProgress() throws Exception {
        receiveFromServer();
        // This opens the expanded post directly by uuid. It works only because receiveFromServer
        // stored the meal post first.
        Intent intent = new Intent(app, MessageExpandedPostViewActivity.class).putExtra(MessageExpandedPostViewActivity.MESSAGE_UUID, MEAL_UUID);
        Activity expanded = Robolectric.buildActivity(MessageExpandedPostViewActivity.class, intent).setup().get();

        AppStart.tap(expanded.findViewById(R.id.message_reply));

        // Tapping send with an empty input leaves the reply progress bar at 0.
        assertEquals(0, ((ProgressBar) expanded.findViewById(R.id.message_reply_progress_bar)).getProgress());
    }
}
