/*
 * Drives the four screens that accept an activation code against LocalServer and checks two
 * things: a blank code puts up no dialog, and a real-looking code comes back with the app's
 * code-not-available dialog. The four screens are the programme code page, the health welcome
 * screen, the redemption screen and the update screen. The submit helper counts shown dialogs
 * before the tap, so it can tell a code that was never sent from a request that went out. It then
 * waits past the progress dialog for the answer. The screens run in a fixed order in one test: the
 * first two before any account exists, then an email sign-up stores one, and the last two run
 * signed in.
 */
package com.solveren.wlc.signuphealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbebex.common.android.ui.simpledialog.ProgressDialog;
import com.lorbebex.host.AppStart;
import com.lorbebex.noom.preferences.UpidActivationFragment;
import com.lorbebex.noom.preferences.UpidRedemptionActivity;
import com.lorbebex.noom.preferences.UpidSignUpActivity;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.resources.R;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.health.HealthWelcomeActivity;
import com.solveren.wlc.curriculum.CurriculumSettings;
import com.solveren.wlc.programpermission.ActivationCodeUpdateActivity;
import com.solveren.wlc.programpermission.ProgramPermissionSettings;
import com.solveren.wlc.signup.EmailSignUpActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.LocalServer;

/** Activation codes, typed on each screen that takes one, against the server stand-in, which knows no code. */
@RunWith(RobolectricTestRunner.class)
public class ActivationCodeTest {

    /**
     * Started once for the whole class, before any activity is built, so every screen's request in
     * the test has a server to reach.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    /** Types the code and taps the button; returns the text of the dialog the screen then shows, or null. */
    private static String submit(Activity screen, int input, View button, String code) throws Exception {
        // The count before the tap is the baseline: if the tap adds no dialog, the code was not
        // sent and submit returns null.
        int shown = ShadowDialog.getShownDialogs().size();
        ((EditText) screen.findViewById(input)).setText(code);
        AppStart.tap(button);
        // A code that goes out puts up the progress dialog at once.
        if (ShadowDialog.getShownDialogs().size() == shown) {
            return null;
        }
        // While the request runs, the progress dialog is the latest one; waiting until the latest
        // showing dialog is something else skips past it to the answer.
        AppStart.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // String.valueOf turns the dialog's CharSequence into a String, so it compares equal to
        // the expected message.
        return String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_text)).getText());
    }

    /**
     * Both UPID screens place their submit button inside a stacked-button layout, so the positive
     * button is looked up under that container.
     */
    private static View upidButton(FragmentActivity flow) {
        return flow.findViewById(R.id.upid_activation_stacked_button).findViewById(R.id.stacked_button_positive);
    }

    @Test
    public void everyCodeIsRefusedWithTheAppsMessageAndABlankCodeDoesNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The expected text is built the way the app builds its error dialog text, so the
        // assertions compare the exact string the dialog shows rather than the bare resource.
        String refused = LoginSignUpUtils.getErrorDialogText(context, R.string.activation_error_code_not_available).toString();

        // Before sign-up: the programme code page validates, the health welcome screen claims through sign-in.
        UpidSignUpActivity upidSignUp = Robolectric.buildActivity(UpidSignUpActivity.class).setup().get();
        // Two spaces count as blank here: no dialog appears, so nothing was submitted.
        assertNull(submit(upidSignUp, R.id.upid_activation_input, upidButton(upidSignUp), "  "));
        assertEquals(refused, submit(upidSignUp, R.id.upid_activation_input, upidButton(upidSignUp), "UPID-1234"));
        // After the refusal the page stays on the activation fragment, and no code is kept in the
        // curriculum settings.
        assertTrue(upidSignUp.getSupportFragmentManager().findFragmentById(R.id.page_container) instanceof UpidActivationFragment);
        assertNull(new CurriculumSettings(context).getInputActivationCode());

        HealthWelcomeActivity welcome = Robolectric.buildActivity(HealthWelcomeActivity.class).setup().get();
        assertNull(submit(welcome, R.id.activation_code, welcome.findViewById(R.id.activation_code_go), ""));
        assertEquals(refused, submit(welcome, R.id.activation_code, welcome.findViewById(R.id.activation_code_go), "UPID-1234"));
        // A refused code starts no activity and leaves no account stored.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertNull(new AccountSettings(context).getAccount());

        // Signed in: redemption claims and enrolls, the update screen claims and refreshes permissions.
        Activity signUp = Robolectric.buildActivity(EmailSignUpActivity.class).setup().get();
        ((TextView) signUp.findViewById(R.id.email_sign_in_email)).setText("new.user@example.com");
        ((TextView) signUp.findViewById(R.id.email_sign_in_password)).setText("secret");
        // Signing up through the menu's next action stores an account, which the redemption and
        // update screens need; the wait below polls until it is written.
        shadowOf(signUp).clickMenuItem(R.id.action_next);
        AppStart.waitUntil(() -> new AccountSettings(context).getAccount() != null);
        assertNotNull(new AccountSettings(context).getAccount());
        // Its "done" card closes itself after 3 s, and the app goes on to its launcher.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(shadowOf(signUp).getNextStartedActivity());

        UpidRedemptionActivity redemption = Robolectric.buildActivity(UpidRedemptionActivity.class).setup().get();
        assertNull(submit(redemption, R.id.upid_activation_input, upidButton(redemption), " "));
        assertEquals(refused, submit(redemption, R.id.upid_activation_input, upidButton(redemption), "UPID-1234"));
        assertTrue(redemption.getSupportFragmentManager().findFragmentById(R.id.page_container) instanceof UpidActivationFragment);
        // The just-signed-up-for-programs flag stays false, so the refusal enrolled the user in
        // nothing.
        assertFalse(new NoomTrainerSettings(context).getJustSignedUpForPrograms());

        // The update screen is opened with the same intent the app uses for an expired code.
        Activity update = Robolectric.buildActivity(ActivationCodeUpdateActivity.class,
                ActivationCodeUpdateActivity.getIntentForExpiredActivationCode(context)).setup().get();
        assertNull(submit(update, R.id.activation_code_input, update.findViewById(R.id.activation_code_button), ""));
        assertEquals(refused, submit(update, R.id.activation_code_input, update.findViewById(R.id.activation_code_button), "UPID-1234"));
        assertNull(shadowOf(update).getNextStartedActivity());
        // Permissions are refreshed in the background after the refusal, so the test waits for
        // getProductCanUse to turn false before asserting it.
        AppStart.waitUntil(() -> !new ProgramPermissionSettings(context).getProductCanUse());
        assertEquals(Boolean.FALSE, new ProgramPermissionSettings(context).getProductCanUse());
    }
}
