/*
 * Validates the username and password fields for either login or sign-up and shows the matching
 * hints and error messages. The mode is fixed at construction. In sign-up mode, the username rule
 * also depends on a UsernameType that can be supplied later through setUsernameType, and every
 * change re-runs updateUsernameUI to pick the regex and hint. Until a type arrives, sign-up
 * accepts any non-empty username. validate clears old errors, checks both fields and reports
 * whether both passed. The constructor needs the layout's username and password views to be
 * findable through the FragmentContext.
 */
package com.solveren.wlc.signuphealth;

import android.view.View;
import android.widget.EditText;

import com.solveren.common.utils.StringUtils;
import com.solveren.shared.health.UsernameType;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.utils.EmailUtils;
import com.lorbebex.resources.R;

import java.util.regex.Pattern;

public class UsernamePasswordController {

    public enum Mode {
        LOGIN, SIGNUP
    }

    private static final int MIN_EMAIL_LENGTH = 6;
    private static final int MIN_PASSWORD_LENGTH = 4;

    /**
     * Allows 3 to 150 letters, digits, underscores or hyphens. For example, "jo" fails for being
     * too short, "jo_doe-1" passes, and "jo doe" fails because of the space.
     */
    private static final String USERNAME_PATTERN = "^[a-zA-Z0-9_-]{3,150}$";
    /**
     * When null, hasValidUsername only requires the field to be non-empty; otherwise the whole
     * text must match.
     */
    private Pattern usernamePattern;

    private EditText usernameField;
    private EditText passwordField;

    private UsernameType usernameType;
    private FragmentContext context;
    private Mode mode;

    public UsernamePasswordController(FragmentContext context, Mode mode) {

        this.context = context;
        this.mode = mode;

        usernameField = (EditText) context.findViewById(R.id.sign_up_username);
        passwordField = (EditText) context.findViewById(R.id.sign_up_password);

        updateUsernameUI();
    }

    public void setUsernameType(UsernameType usernameType) {
        this.usernameType = usernameType;
        updateUsernameUI();
    }

    /**
     * Login always uses the free-form rule with the login hint. Sign-up uses no rule and no hint
     * while the type is unknown, the email pattern for EMAIL, and the username regex for any other
     * type.
     */
    private void updateUsernameUI() {
        if (mode.equals(UsernamePasswordController.Mode.LOGIN)) {
            usernamePattern = null;
            usernameField.setHint(context.getString(R.string.login_username_hint));
        } else {
            if (usernameType == null) {
                usernamePattern = null;
                usernameField.setHint("");
            } else {
                if (usernameType.equals(UsernameType.EMAIL)) {
                    usernamePattern = EmailUtils.EMAIL_ADDRESS_PATTERN;
                    usernameField.setHint(context.getString(R.string.sign_up_email_hint));
                } else {
                    usernamePattern = Pattern.compile(USERNAME_PATTERN);
                    usernameField.setHint(context.getString(R.string.sign_up_username_hint));
                }
            }

            // Sign-up mode hides the reset-password button. INVISIBLE keeps its layout space, so
            // the form does not shift.
            context.findViewById(R.id.reset_password_login_button).setVisibility(View.INVISIBLE);
        }
    }

    public boolean hasValidUsername() {
        boolean validUsername;
        if (usernamePattern != null) {
            // matches() needs the entire text to fit the pattern, not just a substring.
            validUsername = usernamePattern.matcher(usernameField.getText().toString()).matches();
        } else {
            validUsername = !StringUtils.isEmpty(usernameField.getText());
        }
        return validUsername;
    }

    public boolean hasValidPassword() {
        // Counts characters only: "abcd" passes and "abc" fails.
        return passwordField.getText().length() >= MIN_PASSWORD_LENGTH;
    }

    /**
     * Errors are cleared first so a field that is now valid loses its old error. Both checks
     * always run, so both fields can show an error at once.
     */
    public boolean validate() {
        boolean isValid = true;
        usernameField.setError(null);
        passwordField.setError(null);

        if (!hasValidUsername()) {
            if (mode.equals(Mode.LOGIN)) {
                usernameField.setError(context.getString(R.string.sign_up_password_not_valid, MIN_EMAIL_LENGTH));
            } else {
                // Only an explicit USERNAME type gets the username message; a null type or EMAIL
                // gets the real-email message.
                if (usernameType == UsernameType.USERNAME) {
                    usernameField.setError(context.getString(R.string.sign_up_username_not_valid));
                } else {
                    usernameField.setError(context.getString(R.string.email_sign_in_required_real_email));
                }
            }
            isValid = false;
        }

        if (!hasValidPassword()) {
            passwordField.setError(context.getString(R.string.sign_up_password_not_valid, MIN_PASSWORD_LENGTH));
            isValid = false;
        }

        return isValid;
    }

    public String getUsername() {
        return usernameField.getText().toString();
    }

    public String getPassword() {
        return passwordField.getText().toString();
    }

    public EditText getUsernameField() {
        return usernameField;
    }

    public EditText getPasswordField() {
        return passwordField;
    }
}
