/*
 * Robolectric tests of email accounts run against LocalServer, which is started once for the
 * class. The first test launches the app with no target and walks the sign-up path screen by
 * screen. Each next call takes the intent the current screen started and lands it as a live
 * activity. The test then checks the stored account, the home screen's task, and that a second
 * sign-up with the same email is refused. The second test opens password reset from the log-in
 * screen and waits for the success dialog. awaitSimpleDialog and textOf read the message of
 * whichever dialog appeared last.
 */
package com.solveren.wlc.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.host.AppStart;
import com.lorbebex.resources.R;
import com.solveren.android.accounts.Account;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.wlc.ui.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import server.LocalServer;

/** Email accounts with the app's servers (their stand-in) running: sign-up from the welcome screen to home, and the password-reset link. */
@RunWith(RobolectricTestRunner.class)
public class EmailAccountTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    /** Follows the screen the activity started. */
    private static Activity next(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call follows
        // the next screen started.
        return AppStart.land(shadowOf(activity).getNextStartedActivity());
    }

    private static SimpleDialog awaitSimpleDialog() throws Exception {
        // Waits until the latest dialog is a SimpleDialog, so the cast below cannot fail, and then
        // requires that dialog to be showing.
        AppStart.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SimpleDialog);
        SimpleDialog dialog = (SimpleDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String textOf(Dialog dialog) {
        // String.valueOf turns the view's CharSequence into a String for comparison with resource
        // strings.
        return String.valueOf(((TextView) dialog.findViewById(R.id.simple_dialog_text)).getText());
    }

    /**
     * Fills both fields and submits with the next menu item, the same way for the first and the
     * repeated sign-up.
     */
    private static void signUp(Activity emailSignUp, String email, String password) {
        ((EditText) emailSignUp.findViewById(R.id.email_sign_in_email)).setText(email);
        ((EditText) emailSignUp.findViewById(R.id.email_sign_in_password)).setText(password);
        shadowOf(emailSignUp).clickMenuItem(R.id.action_next);
    }

    @Test
    public void signUpByEmailLandsOnHomeWithTheDaysTasksAndTheSameEmailAgainIsRefused() throws Exception {
        AppStart.giveTheDeviceFreeStorage();
        AppStart.giveTheDeviceAPhoneId();
        AppStart.letTheAppBindItsServices();
        // With no class given, startIntent opens the app's entry screen, which the test treats as
        // the welcome screen.
        Activity welcome = AppStart.land(AppStart.startIntent(null, null));
        AppStart.tap(welcome.findViewById(R.id.welcome_sign_up_button));
        Activity fork = next(welcome);
        // The coach option on the fork screen leads to the profile screen.
        AppStart.tap(fork.findViewById(R.id.sign_up_method_coach_option));
        Activity profile = next(fork);
        AppStart.tap(profile.findViewById(R.id.profile_male_button));
        ((EditText) profile.findViewById(R.id.profile_name)).setText("Sam");
        ((EditText) profile.findViewById(R.id.profile_age)).setText("35");
        // Centimetres are selected before the height is typed, so 175 is entered in that unit.
        AppStart.tap(profile.findViewById(R.id.height_cm));
        ((EditText) profile.findViewById(R.id.profile_height)).setText("175");
        shadowOf(profile).clickMenuItem(R.id.action_next);
        Activity signUpChoice = next(profile);
        AppStart.tap(signUpChoice.findViewById(R.id.sign_up_email_button));
        Activity emailSignUp = next(signUpChoice);

        signUp(emailSignUp, "sam@example.com", "secret1");
        // The sign-in dialog shows its done view, then leaves for the launcher after 3 s.
        AppStart.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AccountTasksDialog && ShadowDialog.getLatestDialog()
                .findViewById(R.id.account_tasks_dialog_next_text).getVisibility() == View.VISIBLE);
        // idleFor moves the looper clock forward without real waiting, which fires the delayed
        // move to the launcher.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity home = next(emailSignUp);

        Account account = new AccountSettings(RuntimeEnvironment.getApplication()).getAccount();
        assertEquals("sam@example.com", account.principal);
        // The stored account's access code must equal the one kept in AccessCodeSettings.
        assertEquals(new AccessCodeSettings(RuntimeEnvironment.getApplication()).getAccessCode(), account.accessCode);
        assertEquals(HomeActivity.class, home.getClass());
        List<String> texts = AppStart.visibleText(home.getWindow().getDecorView());
        // The profile was set up in sign-up: the day's task is now the weight-loss plan.
        assertTrue(texts.toString(), texts.contains(home.getString(R.string.setup_wl_flow_task_title)));

        Activity again = Robolectric.buildActivity(EmailSignUpActivity.class).setup().get();
        // The email is the one already signed up, so the server refuses it whatever the password.
        signUp(again, "sam@example.com", "other22");
        assertEquals(again.getString(R.string.account_already_exists), textOf(awaitSimpleDialog()));
    }

    @Test
    public void resetPasswordFromTheLogInScreenShowsTheConfirmation() throws Exception {
        Activity logIn = Robolectric.buildActivity(EmailLogInActivity.class).setup().get();
        AppStart.tap(logIn.findViewById(R.id.forgot_password));
        Activity reset = next(logIn);
        ((EditText) reset.findViewById(R.id.reset_password_email)).setText("sam@example.com");

        // The send button posts the email entered above. The assertion below waits on the server's
        // answer through awaitSimpleDialog.
        AppStart.tap(reset.findViewById(R.id.reset_password_send_button));

        // Shown only when the server answers that it sent the link.
        assertEquals(reset.getString(R.string.reset_password_success_text), textOf(awaitSimpleDialog()));
    }
}
