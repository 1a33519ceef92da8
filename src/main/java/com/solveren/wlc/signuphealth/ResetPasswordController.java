/*
 * Requests a password reset link for the address typed into the reset screen's email field.
 * generateResetLink posts a form with the email and the stored access code to a URL built for the
 * app's user type, and returns true only when the HTTP call succeeds and the JSON reply has a
 * result of 1. An invalid email, a failed request or unreadable JSON returns false, and each
 * failure is logged to Crashlytics.
 */
package com.solveren.wlc.signuphealth;

import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.api.FormEncodingBuilderWrapper;
import com.solveren.shared.UserType;
import com.solveren.wlc.ui.common.FragmentContext;
import com.squareup.okhttp.Response;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.EmailUtils;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.resources.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordController {
	/**
	 * The %s is filled with the user type by String.format in generateResetLink.
	 */
	private static String RESET_PASSWORD_GENERATION_URL_TEMPLATE = ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL.value() + "/NoomServer/passwordReset/%s/sendLink";

	private FragmentContext context;
	private EditText emailField;

	public ResetPasswordController(FragmentContext context) {
		this.context = context;
		this.emailField = (EditText)context.findViewById(R.id.reset_password_email);
	}

	public EditText getEmailField()
	{
		return emailField;
	}

	public boolean generateResetLink() {
		boolean result = false;
		// Clears any error shown by an earlier attempt.
		emailField.setError(null);

		String emailString = emailField.getText().toString();
		// An invalid address returns false without sending any request.
		if (EmailUtils.isValidEmailAddress(emailString)) {
			AccessCodeSettings accessCodeSettings = new AccessCodeSettings(this.context);
			FormEncodingBuilderWrapper resetPasswordLinkRequestForm = new FormEncodingBuilderWrapper().add("email", emailString).add("accessCode", accessCodeSettings.getAccessCode());

			try {
				UserType userType = AppConfiguration.get().getUserType();
				String resetPasswordLinkUrl = String.format(RESET_PASSWORD_GENERATION_URL_TEMPLATE, userType);
				Response resetPasswordResponse = CoachBaseApi.unsecure().post(resetPasswordLinkUrl, resetPasswordLinkRequestForm);

				if (!resetPasswordResponse.isSuccessful()) {
					Crashlytics.log("failed to generate password link " + emailString);
					Crashlytics.logException(new RuntimeException(resetPasswordResponse.toString()));
					// The unread body is closed so the response's connection is released.
					resetPasswordResponse.body().close();
				}
				else {
					// A "result" of 1 in the response JSON means success
					String resetPasswordResponseString = resetPasswordResponse.body().string();
					try {
						JSONObject resultJsonObject = new JSONObject(resetPasswordResponseString);
						int resultInt = resultJsonObject.getInt("result");
						result = (resultInt == 1) ? true : false;
					} catch (JSONException e) {
						Crashlytics.log("failed to convert reset password link response " + emailString);
						Crashlytics.logException(e);
					}
				}
			}
			catch (IOException e) {
				Crashlytics.log("failed to generate password link " + emailString);
				Crashlytics.logException(e);
			}
		}

		return result;
	}
}
