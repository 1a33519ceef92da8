/*
 * Shows the email sign-in screen by reusing the sign-up layout with its headline changed to sign
 * in. A login starts either from the keyboard's done or enter action on the password field or from
 * the menu's next item. Both routes go through validateAndLogin, which first requires both Korean
 * consent checkboxes when the layout has them, then runs username and password validation, and
 * skips the request while a login is already running. When an account is already stored, a relogin
 * dialog is shown and the username field is filled from it. The login controller is notified in
 * onDestroy.
 */
package com.solveren.wlc.signuphealth;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solveren.android.accounts.Account;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.common.crashlogging.CrashLogger;
import com.solveren.wlc.signup.ReloginDialogController;
import com.solveren.wlc.signup.ResetPasswordActivity;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.resources.R;

public class LoginActivity extends BaseFragmentActivity {

    private UsernamePasswordController usernamePasswordController;
    private LoginController loginController;

    /**
     * Null unless the inflated layout contains these views. The consent check in validateAndLogin
     * runs only when both are present.
     */
    private CheckBox koreaResearchCheckbox;
    private CheckBox koreaTermsCheckbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new ActivityDecorator(this).showBackButtonWithoutTitle();
        setContentView(R.layout.sign_up_layout);

        TextView usernamePasswordViewHeadline = (TextView) findViewById(R.id.username_password_headline);
        usernamePasswordViewHeadline.setText(R.string.email_sign_in_sign_in);

        TextView resetPasswordLoginButton = (TextView)findViewById(R.id.reset_password_login_button);
        resetPasswordLoginButton.setText(Html.fromHtml(getString(R.string.forgot_password)));
        resetPasswordLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
            }
        });

        FragmentContext fragmentContext = new FragmentContext(this);
        usernamePasswordController = new UsernamePasswordController(fragmentContext, UsernamePasswordController.Mode.LOGIN);
        loginController = new LoginController(fragmentContext);

        // Returning true marks the editor action as handled. A false result, for example when
        // validation failed or the consent dialog was shown, leaves the event to the default
        // handling.
        usernamePasswordController.getPasswordField().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE)
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    return validateAndLogin();
                }
                return false;
            }
        });

        AccountSettings accountSettings = new AccountSettings(this);
        Account account = accountSettings.getAccount();
        // A stored account means the user is signing in again. The event is logged, the relogin
        // dialog is shown, and the username field is filled with the account's principal.
        if (account != null) {
            CrashLogger.logException(new RuntimeException("relogin page launched"));
            new ReloginDialogController(fragmentContext, null).show();
            usernamePasswordController.getUsernameField().setText(account.principal);
        }

        TextView termsAndConditions = (TextView) findViewById(R.id.terms_and_conditions);
        if (termsAndConditions != null) {
            termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Must run after setContentView, because it looks up views that only some layouts contain.
        initializeKoreanFields();
    }

    // We only try to login after the checkboxes are verified.
    private boolean validateAndLogin() {
        boolean result = false;
        // Applies only when both checkboxes exist. If either one is unchecked, the consent dialog
        // is shown and nothing is submitted. Example: terms checked and research unchecked shows
        // the dialog and returns false.
        if (koreaTermsCheckbox != null && koreaResearchCheckbox != null &&
                (!koreaTermsCheckbox.isChecked() || !koreaResearchCheckbox.isChecked())) {
            showTOSDialog();
        } else if (usernamePasswordController.validate() && !loginController.isLoginInProgress()) {
            loginController.login(usernamePasswordController.getUsername(), usernamePasswordController.getPassword());
            result = true;
        }
        return result;
    }

    private void showTOSDialog() {
        // The dialog text can contain links. Auto-linking is turned off and the links already in
        // the text are made clickable instead.
        SimpleDialog dialog = SimpleDialog.createSimpleDialog(this)
                .withTitle(R.string.sign_up_error_headline)
                .withText(R.string.korea_tos_resarch_dialog_text)
                .withPositiveButton(R.string.text_retry)
                .disableAutoLink()
                .makeLinksInDialogTextClickable();

        dialog.show();
    }

    private void initializeKoreanFields() {
        // The Korean checkboxes only exist in some layouts; they stay null otherwise.
        koreaTermsCheckbox = (CheckBox) findViewById(R.id.korea_terms_of_service_checkbox);
        koreaResearchCheckbox = (CheckBox) findViewById(R.id.korea_research_policy_checkbox);
        // The link views are optional too; each one is made tappable only if the layout contains
        // it.
        TextView koreaTermsLink = (TextView) findViewById(R.id.korea_terms_of_service);
        TextView koreaResearchLink = (TextView) findViewById(R.id.korea_research_policy);

        if (koreaTermsLink != null) {
            koreaTermsLink.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if (koreaResearchLink != null) {
            koreaResearchLink.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    protected void onDestroy() {
        // The login controller is notified before the activity's own teardown in super.onDestroy.
        loginController.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.next_button, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The next item returns validateAndLogin's result instead of falling through, so a blocked
        // or invalid submit reports the item as not handled.
        if (itemId == R.id.action_next) {
            return validateAndLogin();
        }
        return super.onOptionsItemSelected(item);
    }
}
