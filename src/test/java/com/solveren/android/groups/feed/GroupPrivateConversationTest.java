package com.solveren.android.groups.feed;

import static com.lorbebex.host.AppStart.waitUntil;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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

import server.LocalServer;

/** A private message to a group member through the app's servers (their stand-in). */
@RunWith(RobolectricTestRunner.class)
public class GroupPrivateConversationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    private static Activity conversationWith(Application app, String accessCode) {
        Intent intent = new Intent(app, PrivateConversationActivity.class)
                .putExtra(PrivateConversationActivity.CONVERSATION_WITH_ACCESS_CODE, accessCode);
        return Robolectric.buildActivity(PrivateConversationActivity.class, intent).setup().get();
    }

    @Test
    public void privateMessageReachesTheMembersInbox() throws Exception {
        AppStart.giveTheDeviceFreeStorage();
        AppStart.giveTheDeviceAPhoneId();
        Application app = RuntimeEnvironment.getApplication();
        AccessCodeSettings accessCode = new AccessCodeSettings(app);
        AuthenticationHelper.signup(app, AuthenticationRequestHelper.createEmailAndPasswordSignUpRequest("lee@example.com",
                "secret1", AuthenticationClientInformationHelper.getClientInformation(app)), null);
        waitUntil(() -> accessCode.getAccessCode() != null);
        String member = accessCode.getAccessCode();
        // The member signed up on another phone: this one has no account yet.
        accessCode.setAccessCode(null);
        AuthenticationHelper.signup(app, AuthenticationRequestHelper.createEmailAndPasswordSignUpRequest("kim@example.com",
                "secret2", AuthenticationClientInformationHelper.getClientInformation(app)), null);
        waitUntil(() -> accessCode.getAccessCode() != null);
        String user = accessCode.getAccessCode();

        Activity conversation = conversationWith(app, member);
        ((EditText) conversation.findViewById(R.id.message_reply_input)).setText("Walk on Sunday?");
        AppStart.tap(conversation.findViewById(R.id.message_reply));
        // Sent: the conversation fetches it back from the server.
        waitUntil(() -> new MessagingDataAccess(app).getMessagesWith(member).size() == 1);

        // On the member's phone, which holds no messages, the member logs in and opens the conversation.
        AuthenticationHelper.login(app, AuthenticationRequestHelper.createEmailAndPasswordLoginRequest("lee@example.com",
                "secret1", AuthenticationClientInformationHelper.getClientInformation(app)), null);
        waitUntil(() -> member.equals(accessCode.getAccessCode()));
        SQLiteDatabase database = NoomDatabase.getInstance(app).getWritableDatabase();
        database.delete("UserMessages", null, null);
        Activity inbox = conversationWith(app, user);
        waitUntil(() -> AppStart.visibleText(inbox.getWindow().getDecorView()).contains("Walk on Sunday?"));
    }
}
