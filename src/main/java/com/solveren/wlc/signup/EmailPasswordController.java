/*
 * Binds the email and password fields of the current screen, prefills them, and checks them before
 * callers read their text. The constructor looks up both EditText views in the given context,
 * fills the email from the stored account or the device's Google account name, and then lets test
 * credentials from the manager settings overwrite both fields when the local debug flag is on.
 * validate() marks the first failing field with setError. The getters read the live text, so
 * callers validate first and read afterwards.
 */
package com.solveren.wlc.signup;

import android.text.TextUtils;
import android.widget.EditText;

import com.solveren.android.accounts.Account;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.android.manager.shared.NoomManagerSettings;
import com.solveren.common.android.AppConfiguration;
import com.solveren.shared.security.AuthenticationCredentialsType;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.utils.EmailUtils;
import com.lorbebex.resources.R;

public class EmailPasswordController {

	/**
	 * Inclusive lower bound on the password length: with 4, "abc" fails and "abcd" passes. The
	 * same value is passed into the error string so the message can show it.
	 */
	private static final int MIN_PASSWORD_LENGTH = 4;

	private FragmentContext context;
	private EditText emailField;
	private EditText passwordField;

	public EmailPasswordController(FragmentContext context) {
		this.context = context;

		// Both fields are looked up once, here, so the context's layout must already hold these
		// ids when the controller is built.
		emailField = (EditText) context.findViewById(R.id.email_sign_in_email);
		passwordField = (EditText) context.findViewById(R.id.email_sign_in_password);

		// if the client created an account then we will prefill it into the email field.
		// if they used the other sign-in options, we will see if one of those accounts has an email which we can use
		Account account = new AccountSettings(context).getAccount();
		// With no stored account the Google account name is used. A stored account of a type other
		// than email and password, such as Facebook, leaves the email field empty.
		if (account == null) {
			// No available account. select pre-known email if possible
			String accountName = AppConfiguration.get().getAndroidAccountAccessor(context).getGoogleAccountName();
			emailField.setText(accountName);
		} else if (account.type == AuthenticationCredentialsType.EMAIL_AND_PASSWORD) {
			emailField.setText(account.accountEmail);
		}

		// test credentials are only applied for debug users
		NoomManagerSettings managerSettings = NoomManagerSettings.createFromOtherPackage(context);
		// Runs after the account prefill, so test credentials replace it when set. An empty test
		// value leaves the earlier text in place.
		if (LocalConfigurationFlags.DEBUG_USER && managerSettings != null) {
			String userName = managerSettings.getTestUserName();
			if (!TextUtils.isEmpty(userName)) {
				emailField.setText(userName);
			}

			String password = managerSettings.getTestUserPass();
			if (!TextUtils.isEmpty(password)) {
				passwordField.setText(password);
			}
		}
	}

	public boolean hasValidEmail() {
		return EmailUtils.isValidEmailAddress(emailField.getText().toString());
	}

	/**
	 * The email is checked first and the password only when the email is valid, so at most one
	 * field gets an error per call. Returns true only when both pass.
	 */
	public boolean validate() {
		if (!hasValidEmail()) {
			emailField.setError(context.getString(R.string.email_sign_in_required_real_email));
		} else if (!hasValidPassword()) {
			passwordField.setError(context.getString(R.string.email_sign_in_required_real_password, MIN_PASSWORD_LENGTH));
		} else {
			return true;
		}
		return false;
	}

	public boolean hasValidPassword() {
		// Counts raw characters without trimming, so four spaces pass.
		return passwordField.getText().length() >= MIN_PASSWORD_LENGTH;
	}

	public String getEmail() {
		return emailField.getText().toString();
	}

	public String getPassword() {
		return passwordField.getText().toString();
	}

	public EditText getEmailField() {
		return emailField;
	}

	public EditText getPasswordField() {
		return passwordField;
	}

	public void setEmail(String email) {
		emailField.setText(email);
	}

}
