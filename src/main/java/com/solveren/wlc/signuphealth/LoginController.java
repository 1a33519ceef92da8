/*
 * Runs a username and password login and reports it through dialogs. login hashes the password,
 * builds a request with client information, shows a waiting dialog and hands the request to
 * AuthenticationHelper. Success fires the waiting dialog's success listener, after a program
 * configuration refresh when allowed. Failure dismisses it and shows an error dialog. Both dialogs
 * sit in fields read by isLoginInProgress and onDestroy, so the host should call onDestroy when it
 * goes away.
 */
package com.solveren.wlc.signuphealth;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;

import com.solveren.android.accounts.AccessToken;
import com.solveren.android.accounts.Account;
import com.solveren.coachbase.AuthenticationClientInformationHelper;
import com.solveren.coachbase.signup.AuthenticationHelper;
import com.solveren.coachbase.signup.AuthenticationResponseError;
import com.solveren.coachbase.signup.AuthenticationResponseErrorDialog;
import com.solveren.common.android.AppConfiguration;
import com.solveren.shared.security.AuthenticationRequest;
import com.solveren.shared.security.AuthenticationRequestHelper;
import com.solveren.wlc.program.data.ProgramConfigurationDataRefresher;
import com.solveren.wlc.signup.AccountTasksDialog;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.EmailUtils;
import com.lorbebex.resources.R;

public class LoginController {
    private FragmentContext context;
    private AccountTasksDialog waitingDialog;
    private SimpleDialog errorDialog;

    public LoginController(FragmentContext context) {
        this.context = context;
    }

    public void login(String username, String password) {
        // A null or empty password yields a null hash, which goes into the request unchanged.
        String hashedPassword = LoginSignUpUtils.getHashedPassword(password);
        AuthenticationRequestHelper.ClientInformation clientInformation = AuthenticationClientInformationHelper.getClientInformation(context);
        AuthenticationRequest request = AuthenticationRequestHelper.createUsernameAndPasswordLoginRequest(username, hashedPassword, clientInformation);

        // Kept in a field so the callback, isLoginInProgress and onDestroy reach the same
        // instance; each login call replaces it.
        waitingDialog = AuthenticationHelper.createLoginWaitingDialog(context.getActivity());
        waitingDialog.show();

        AuthenticationHelper.processAuthenticationRequest(false, context, request, new AuthenticationHelper.AuthenticationCallback() {
            @Override
            public void success(Context context, Account account, AccessToken accessToken) {
                // Completion waits for the refresh callback, and the refreshed flag is not read,
                // so the success listener fires whether or not the refresh worked.
                if (AppConfiguration.get().allowProgramConfigurationRefresh()) {
                    new ProgramConfigurationDataRefresher(context).refreshProgramConfiguration(new ProgramConfigurationDataRefresher.RefreshProgramConfigurationCallback() {
                        @Override
                        public void refreshed(boolean success) {
                            if (waitingDialog != null) {
                                waitingDialog.triggerSuccessListener();
                            }
                        }
                    });
                } else {
                    if (waitingDialog != null) {
                        waitingDialog.triggerSuccessListener();
                    }
                }
            }

            @Override
            public void failure(Context context, AuthenticationRequest request, AuthenticationResponseError error) {
                if (waitingDialog != null) {
                    waitingDialog.dismiss();
                }

                // These three codes get a login-specific dialog with a support button, and every
                // other code goes to the shared dialog; this case list must match
                // getErrorDialogText, which throws for any code not listed there.
                switch (error.errorCode) {
                    case NO_ACCOUNT_FOR_INFO:
                    case INCORRECT_PASSWORD:
                    case UNKNOWN_ERROR:
                        // This context is the callback's own parameter, which shadows the field,
                        // while getErrorDialogText reads the field.
                        errorDialog = baseErrorDialog(context).withText(getErrorDialogText(error));
                        break;

                    default:
                        errorDialog = AuthenticationResponseErrorDialog.createDialogForErrorCode(context, request, error);
                }

                errorDialog.show();
            }
        });
    }

    /**
     * True only while the latest waiting dialog is showing; false if login has never been called.
     */
    public boolean isLoginInProgress() {
        return waitingDialog != null && waitingDialog.isShowing();
    }

    public void onDestroy() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }

        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    /**
     * Maps each handled code to a string resource, for example INCORRECT_PASSWORD to the wrong
     * password text, and wraps the resolved text as a Spannable.
     */
    private Spannable getErrorDialogText(AuthenticationResponseError error) {
        int textResId;

        switch (error.errorCode) {
            case NO_ACCOUNT_FOR_INFO:
                textResId = R.string.login_error_no_username;
                break;
            case INCORRECT_PASSWORD:
                textResId = R.string.login_error_wrong_password;
                break;
            case UNKNOWN_ERROR:
                textResId = R.string.activation_error_unknown;
                break;
            default:
                throw new IllegalStateException("Unexpected error code, should have been handled by coach base: " + error.errorCode);
        }

        return new SpannableString(context.getString(textResId));
    }

    /**
     * Adds a login headline and a neutral support button to the shared base dialog; any click
     * dismisses it, and only the neutral button also opens an email to the support address with
     * the other fields empty.
     */
    private static SimpleDialog baseErrorDialog(Context context) {
        return AuthenticationResponseErrorDialog.baseErrorDialog(context)
                .withTitle(R.string.login_error_headline)
                .withNeutralButton(R.string.login_error_contact_support)
                .withOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (which == DialogInterface.BUTTON_NEUTRAL) {
                            EmailUtils.composeEmail(context, context.getString(R.string.support_email_program), "", "", "");
                        }
                    }
                });
    }
}
