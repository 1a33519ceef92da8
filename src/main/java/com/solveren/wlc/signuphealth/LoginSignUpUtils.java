/*
 * Static helpers for the login and sign-up screens: password hashing, a progress dialog, error
 * dialogs that end with a support email footer, and switching to the main screen.
 */
package com.solveren.wlc.signuphealth;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.program.ProgramConfigurationSettings;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.ui.simpledialog.ProgressDialog;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.resources.R;

public class LoginSignUpUtils {
    /**
     * Returns null for a null or empty password instead of hashing it; any other input goes
     * through computeSHA512.
     */
    public static String getHashedPassword(String password) {
        String hashedPassword = null;
        if (!StringUtils.isEmpty(password)) {
            hashedPassword = StringUtils.computeSHA512(password);
        }
        return hashedPassword;
    }

    /**
     * The dialog is already showing on return; the caller keeps it to close later through
     * hideLoadingDialog.
     */
    public static ProgressDialog showLoadingDialog(FragmentContext context, int headlineResId, int textResId) {
        ProgressDialog loadingDialog = ProgressDialog
                .createProgressDialog(context)
                .withTitle(headlineResId)
                .withText(textResId);

        loadingDialog.show();
        return loadingDialog;
    }

    public static void hideLoadingDialog(ProgressDialog loadingDialog) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Null or hidden dialogs are skipped and dismiss errors are swallowed, so any path can
            // call this without checking first.
            try {
                loadingDialog.dismiss();
            }
            catch (Throwable t) {
                //ignore
            }
        }
    }

    /**
     * The result is the error string, a blank line made by two newlines, then the footer formatted
     * with the program's support email.
     */
    public static Spannable getErrorDialogText(Context context, @StringRes int errorResId) {
        ProgramConfigurationSettings programConfigurationSettings = new ProgramConfigurationSettings(context);
        String email = programConfigurationSettings.getSupportEmail();

        String errorMessage = context.getString(errorResId);
        String errorFormatText = context.getString(R.string.account_error_footer, email);

        SpannableStringBuilder dialogMessageBuilder = new SpannableStringBuilder();
        dialogMessageBuilder.append(errorMessage);
        dialogMessageBuilder.append("\n\n");
        dialogMessageBuilder.append(errorFormatText);

        return dialogMessageBuilder;
    }

    /**
     * Builds the footer-bearing text first, then shows a dialog with one OK button and returns it
     * so the caller can dismiss it.
     */
    public static SimpleDialog showErrorDialog(FragmentContext context, int headlineResId, int errorResId) {
        Spannable text = LoginSignUpUtils.getErrorDialogText(context, errorResId);
        SimpleDialog errorDialog = SimpleDialog.createSimpleDialog(context)
                .withTitle(headlineResId)
                .withText(text)
                .withPositiveButton(R.string.ok)
                .disableAutoLink()
                .makeLinksInDialogTextClickable();
        errorDialog.show();
        return errorDialog;
    }

    public static SimpleDialog showRetryDialog(FragmentContext context) {
        // Uses the generic sign-up headline and unknown-error text; the dialog has only the OK
        // button.
        return LoginSignUpUtils.showErrorDialog(context, R.string.sign_up_error_headline, R.string.sign_up_error_unknown);
    }

    public static void launchHealthMainActivity(FragmentContext context) {
        // The current screen is finished before the launch intent is built and started from the
        // same context.
        context.finish();
        Intent intent = NoomLauncher.getIntentToLaunchNoom(context);
        context.startActivity(intent);
    }
}
