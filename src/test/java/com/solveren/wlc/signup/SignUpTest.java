/*
 * Robolectric tests of the sign-up and log-in screens build each activity directly, with no server
 * running. startedBy takes the next intent an activity started and resolves its class by name, so
 * each call reads one start. Tests cover the welcome and log-in navigation, the Korean consent
 * gate, form validation and its order, and a log-in that cannot reach a server. They also cover a
 * single start from the enter key and how the feet-and-inches height field handles typing.
 */
package com.solveren.wlc.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.host.AppStart;
import com.lorbebex.resources.R;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.wlc.signuphealth.SignUpFlowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up and log-in: the welcome screen's ways in, the email form's checks and a log-in that cannot reach the server. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * getNextStartedActivity consumes the intent, so two taps followed by two calls read the two
     * starts in order. If nothing was started, the intent is null and getComponent throws.
     */
    private static Class<?> startedBy(Activity activity) throws ClassNotFoundException {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return Class.forName(next.getComponent().getClassName());
    }

    @Test
    public void welcomeButtonsLeadToSignUpAndLogInAndLogInToTheEmailForm() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        AppStart.tap(welcome.findViewById(R.id.welcome_sign_up_button));
        assertEquals(SignUpForkActivity.class, startedBy(welcome));
        // The first call has already consumed the sign-up intent, so this call sees only the
        // log-in start.
        AppStart.tap(welcome.findViewById(R.id.welcome_log_in_button));
        assertEquals(LogInActivity.class, startedBy(welcome));

        Activity logIn = Robolectric.buildActivity(LogInActivity.class).setup().get();
        AppStart.tap(logIn.findViewById(R.id.log_in_email_button));
        assertEquals(EmailLogInActivity.class, startedBy(logIn));
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanCreateAccountWaitsForBothConsentBoxes() throws Exception {
        // Under the "ko" resource qualifier the create-account button starts disabled. Ticking the
        // terms box alone keeps it disabled, and only after the research box is ticked as well
        // does it enable and start the email form.
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        View createAccount = signUp.findViewById(R.id.sign_up_email_button);
        assertFalse(createAccount.isEnabled());

        AppStart.tap(signUp.findViewById(R.id.korea_terms_of_service_checkbox));
        assertFalse(createAccount.isEnabled());
        AppStart.tap(signUp.findViewById(R.id.korea_research_policy_checkbox));
        assertTrue(createAccount.isEnabled());
        AppStart.tap(createAccount);
        assertEquals(EmailSignUpActivity.class, startedBy(signUp));
    }

    @Test
    public void forksWhatsThisCardClosesByItsButton() {
        Activity fork = Robolectric.buildActivity(SignUpForkActivity.class).setup().get();
        // The explanation button opens a card dialog, which is closed here by its positive button.
        AppStart.tap(fork.findViewById(R.id.sign_up_upid_explanation_button));
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue("no card", card != null && card.isShowing());

        AppStart.tap(card.findViewById(R.id.stacked_button_positive));
        assertFalse(card.isShowing());
    }

    @Test
    public void signUpFormRejectsABadEmailBeforeThePassword() {
        Activity signUp = Robolectric.buildActivity(EmailSignUpActivity.class).setup().get();
        EditText email = signUp.findViewById(R.id.email_sign_in_email);
        EditText password = signUp.findViewById(R.id.email_sign_in_password);
        // The password field masks its input with a password transformation.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        email.setText("not-an-email");
        password.setText("ab");

        // Both fields are bad ("ab" is short too), yet only the email gets an error. Checking
        // stops at the email, and no dialog or request follows.
        shadowOf(signUp).clickMenuItem(R.id.action_next);

        assertEquals(signUp.getString(R.string.email_sign_in_required_real_email), String.valueOf(email.getError()));
        assertNull(password.getError());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void logInFormRejectsAPasswordShorterThanFour() {
        Activity logIn = Robolectric.buildActivity(EmailLogInActivity.class).setup().get();
        ((EditText) logIn.findViewById(R.id.email_sign_in_email)).setText("user@example.com");
        EditText password = logIn.findViewById(R.id.email_sign_in_password);
        password.setText("abc");

        shadowOf(logIn).clickMenuItem(R.id.action_next);

        // The format argument 4 is the minimum length in the message, and "abc" is one character
        // short. The form then shows no dialog.
        assertEquals(logIn.getString(R.string.email_sign_in_required_real_password, 4), String.valueOf(password.getError()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void logInWithNoServerShowsTheErrorAndStoresNoAccount() throws Exception {
        Activity logIn = Robolectric.buildActivity(EmailLogInActivity.class).setup().get();
        ((EditText) logIn.findViewById(R.id.email_sign_in_email)).setText("user@example.com");
        ((EditText) logIn.findViewById(R.id.email_sign_in_password)).setText("secret");

        shadowOf(logIn).clickMenuItem(R.id.action_next);

        Dialog shown = ShadowDialog.getLatestDialog();
        // Up to 200 turns of a 50 ms real sleep, about 10 s, give the failing request time to
        // finish. Each turn idles the looper so the error dialog can be posted.
        for (int i = 0; i < 200 && !(shown instanceof SimpleDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = ShadowDialog.getLatestDialog();
        }
        assertTrue("no error dialog", shown instanceof SimpleDialog && shown.isShowing());
        String text = String.valueOf(((TextView) shown.findViewById(R.id.simple_dialog_text)).getText());
        assertEquals(logIn.getString(R.string.account_unknown_error), text);
        // A failed log-in stores no account.
        assertNull(new AccountSettings(logIn).getAccount());
    }

    @Test
    public void profileEnterKeySavesAndMovesOnOnce() throws Exception {
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        AppStart.tap(profile.findViewById(R.id.profile_male_button));
        ((EditText) profile.findViewById(R.id.profile_name)).setText("Sam");
        ((EditText) profile.findViewById(R.id.profile_age)).setText("30");
        AppStart.tap(profile.findViewById(R.id.height_cm));
        EditText height = profile.findViewById(R.id.profile_height);
        height.setText("170");
        height.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A full enter press sends both key down and key up. After startedBy takes the one start,
        // the second read is null, so the press moved on only once.
        height.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        assertEquals(SignUpActivity.class, startedBy(profile));
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void healthProfileHeightTypedBeforeTheFeetMarkIsTrimmedNotACrash() {
        Activity flow = Robolectric.buildActivity(SignUpFlowActivity.class).setup().get();
        // Feet-and-inches mode is selected before typing, so the height field holds the feet and
        // inch marks.
        AppStart.tap(flow.findViewById(R.id.height_ft_in));
        EditText height = flow.findViewById(R.id.profile_height);
        height.getText().append("5");
        // A digit typed before the feet mark, then one after the inch mark.
        height.getText().insert(1, "7");
        height.getText().append("1");
        // The 7 inserted before the feet mark is kept after the 5, and the 1 appended after the
        // inch mark is dropped. The text ends as "57 '\"" without an exception.
        assertEquals("57 '\"", height.getText().toString());
    }
}
