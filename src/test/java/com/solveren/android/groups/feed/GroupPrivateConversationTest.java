/*
 * Checks private messaging through the local server. One test signs two users up in the same
 * Robolectric application, sends a message as the second, then logs in as the first and, after
 * emptying the local messages table, sees the message fetched back. The other test sends to an
 * access code the server refuses and counts the messages the conversation marks as failed, across
 * a retry. signUp blocks until an access code is stored, conversationWith opens the conversation
 * screen on a peer's access code, and waitUntil does all the polling.
 */
package com.solveren.android.groups.feed;

import static com.lorbebex.host.AppStart.waitUntil;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.host.AppStart;
import com.lorbebex.noom.trainer.database.NoomDatabase;
import com.lorbebex.resources.R;
import com.solveren.coachbase.AuthenticationClientInformationHelper;
import com.solveren.coachbase.signup.AuthenticationHelper;
import com.solveren.shared.security.AuthenticationRequestHelper;
import com.solveren.wlc.messaging.data.MessagingDataAccess;
import com.solveren.wlc.ui.common.PrivateConversationActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.LocalServer;

/** A private message to a group member through the app's servers (their stand-in). */
@RunWith(RobolectricTestRunner.class)
public class GroupPrivateConversationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, so both tests sign up and send against the same server.
        LocalServer.start();
    }

    private static Activity conversationWith(Application app, String accessCode) {
        // The extra names the peer; setup() brings the activity to resumed, so the conversation is
        // already loading when it returns.
        Intent intent = new Intent(app, PrivateConversationActivity.class)
                .putExtra(PrivateConversationActivity.CONVERSATION_WITH_ACCESS_CODE, accessCode);
        return Robolectric.buildActivity(PrivateConversationActivity.class, intent).setup().get();
    }

    /** Signs a new user up with the app's servers; gives the user's access code. */
    private static String signUp(Application app, String email, String password) throws Exception {
        AccessCodeSettings accessCode = new AccessCodeSettings(app);
        // signup returns before the server answers; waiting for a stored access code is how the
        // caller knows it finished, and that code is the new user's.
        AuthenticationHelper.signup(app, AuthenticationRequestHelper.createEmailAndPasswordSignUpRequest(email,
                password, AuthenticationClientInformationHelper.getClientInformation(app)), null);
        waitUntil(() -> accessCode.getAccessCode() != null);
        return accessCode.getAccessCode();
    }

    @Test
    public void privateMessageReachesTheMembersInbox() throws Exception {
        AppStart.giveTheDeviceFreeStorage();
        AppStart.giveTheDeviceAPhoneId();
        Application app = RuntimeEnvironment.getApplication();
        AccessCodeSettings accessCode = new AccessCodeSettings(app);
        // The first account's code is kept as the member's; the next line clears it so the second
        // sign-up starts from a phone with no account.
        String member = signUp(app, "lee@example.com", "secret1");
        // The member signed up on another phone: this one has no account yet.
        accessCode.setAccessCode(null);
        // The phone is now signed in as the sender, and messages go from this code to the
        // member's.
        String user = signUp(app, "kim@example.com", "secret2");

        Activity conversation = conversationWith(app, member);
        send(conversation, "Walk on Sunday?");
        // Sent: the conversation fetches it back from the server.
        waitUntil(() -> new MessagingDataAccess(app).getMessagesWith(member).size() == 1);

        // On the member's phone, which holds no messages, the member logs in and opens the conversation.
        AuthenticationHelper.login(app, AuthenticationRequestHelper.createEmailAndPasswordLoginRequest("lee@example.com",
                "secret1", AuthenticationClientInformationHelper.getClientInformation(app)), null);
        // Login swaps the stored code back to the member's; waiting on it makes sure login
        // finished before the database is touched.
        waitUntil(() -> member.equals(accessCode.getAccessCode()));
        SQLiteDatabase database = NoomDatabase.getInstance(app).getWritableDatabase();
        // Deleting every row makes the local store empty, so the message can only appear by being
        // fetched from the server.
        database.delete("UserMessages", null, null);
        // The member's side of the conversation is opened on the sender's code.
        Activity inbox = conversationWith(app, user);
        waitUntil(() -> AppStart.visibleText(inbox.getWindow().getDecorView()).contains("Walk on Sunday?"));
    }

    private static void send(Activity conversation, String text) {
        ((EditText) conversation.findViewById(R.id.message_reply_input)).setText(text);
        // Sending is asynchronous; callers wait on what the screen shows afterwards.
        AppStart.tap(conversation.findViewById(R.id.message_reply));
    }

    /** The conversation's messages that show they could not be sent. */
    private static List<String> failed(Activity conversation) {
        // The list's visible texts come in order, a message followed by its status line.
        List<String> shown = AppStart.visibleText(conversation.findViewById(android.R.id.list));
        List<String> failed = new ArrayList<String>();
        // A failure label at index i marks the message at i - 1; starting at 1 keeps i - 1 in
        // range. Example: [Walk, failed, Or Saturday, failed] gives [Walk, Or Saturday].
        for (int i = 1; i < shown.size(); i++) {
            if (shown.get(i).equals(conversation.getString(R.string.message_failed_to_send))) {
                failed.add(shown.get(i - 1));
            }
        }
        return failed;
    }

    @Test
    public void aRetriedMessageThatFailsAgainLeavesTheNextFailureShown() throws Exception {
        AppStart.giveTheDeviceFreeStorage();
        AppStart.giveTheDeviceAPhoneId();
        Application app = RuntimeEnvironment.getApplication();
        // Only the sender signs up here; the peer code below has no account.
        signUp(app, "max@example.com", "secret3");

        // The member has left: the server refuses each message to them.
        Activity conversation = conversationWith(app, "gone");
        send(conversation, "Walk on Sunday?");
        send(conversation, "Or Saturday?");
        // Both messages must show as failed before the retry.
        waitUntil(() -> failed(conversation).size() == 2);
        // The user taps the second failed message to send it again; it fails again.
        ArrayList<View> second = new ArrayList<View>();
        conversation.getWindow().getDecorView().findViewsWithText(second, "Or Saturday?", View.FIND_VIEWS_WITH_TEXT);
        // Tapping the message's text view is the retry gesture.
        AppStart.tap(second.get(0));
        // After the retry the count must still be two: the retried message shows as failed again,
        // once.
        waitUntil(() -> failed(conversation).size() == 2);

        send(conversation, "Bring water");
        // A message sent after the failed retry must itself be marked failed, so the failure
        // display keeps working.
        waitUntil(() -> failed(conversation).contains("Bring water"));
    }
}
