package com.solveren.wlc.signuphealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Health log-in: the user's name and password go to the server; only in Korean must the user first tick both consents. */
@RunWith(RobolectricTestRunner.class)
public class HealthLogInTest {

    /** Logs in from the screen's form and returns the text of the dialog it ends on. */
    private static String logIn(Activity screen) throws InterruptedException {
        ShadowDialog.reset();
        ((EditText) screen.findViewById(R.id.sign_up_username)).setText("user@example.com");
        ((EditText) screen.findViewById(R.id.sign_up_password)).setText("secret");
        shadowOf(screen).clickMenuItem(R.id.action_next);
        Dialog shown = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200 && !(shown instanceof SimpleDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = ShadowDialog.getLatestDialog();
        }
        assertTrue("no dialog", shown instanceof SimpleDialog && shown.isShowing());
        return String.valueOf(((TextView) shown.findViewById(R.id.simple_dialog_text)).getText());
    }

    @Test
    public void logInWithNoServerReachesTheServerAndConsentIsAskedInKoreanOnly() throws Exception {
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No server answers: the log-in fails as a network failure does, with no consent asked.
        String noServer = screen.getString(R.string.activation_error_unknown);
        assertEquals(noServer, logIn(screen));

        RuntimeEnvironment.setQualifiers("ko");
        Activity korean = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(korean.getString(R.string.korea_tos_resarch_dialog_text), logIn(korean));
        ((CheckBox) korean.findViewById(R.id.korea_terms_of_service_checkbox)).setChecked(true);
        ((CheckBox) korean.findViewById(R.id.korea_research_policy_checkbox)).setChecked(true);
        assertEquals(noServer, logIn(korean));
    }
}
