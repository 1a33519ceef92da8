/*
 * Lets an existing user sign in with an email and password. EmailPasswordController owns the
 * fields and their validation. Pressing Done or Enter in the password field, or the action bar's
 * next item, both go through validateAndContinue. That method shows the waiting dialog, builds an
 * email-and-password login request with client information, and hands the request and the dialog
 * to AuthenticationHelper.login. A forgot-password link opens ResetPasswordActivity.
 */
package com.solveren.wlc.signup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.solveren.coachbase.AuthenticationClientInformationHelper;
import com.solveren.coachbase.signup.AuthenticationHelper;
import com.solveren.shared.security.AuthenticationRequest;
import com.solveren.shared.security.AuthenticationRequestHelper;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

/**
 * Shows email and password fields for existing users to log in.
 */
public class EmailLogInActivity extends BaseFragmentActivity {

	private TextView forgotPassword;
	EmailPasswordController emailPasswordController;
	private AccountTasksDialog waitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new ActivityDecorator(this).showBackButtonWithoutTitle();

		setContentView(R.layout.email_password_screen);

		TextView headline = (TextView)findViewById(R.id.email_password_headline);
		headline.setText(R.string.email_sign_in_sign_in);

		FragmentContext contextWithSupportFragmentManager = new FragmentContext(this);
		emailPasswordController = new EmailPasswordController(contextWithSupportFragmentManager);

		emailPasswordController.getPasswordField().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The null check lets an IME Done action through even when it comes without a key
				// event, while a hardware Enter key is caught by its key code. Returning the
				// result of validateAndContinue consumes the action only when a login actually
				// starts.
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					return validateAndContinue();
				}
				return false;
			}
		});

		forgotPassword = (TextView) findViewById(R.id.forgot_password);
		// Html.fromHtml renders any markup inside the string resource as styled text.
		forgotPassword.setText(Html.fromHtml(getString(R.string.forgot_password)));
		forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(EmailLogInActivity.this, ResetPasswordActivity.class));
			}
		});

		// The dialog is created once and reused; whether it is showing is what marks a login as in
		// progress.
		waitingDialog = AuthenticationHelper.createLoginWaitingDialog(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.next_button, menu);
		// The next_button menu supplies the action_next item that onOptionsItemSelected handles.
		return super.onCreateOptionsMenu(menu);
	}

	private boolean validateAndContinue() {
		// A showing dialog means a request is already out, so a second press does nothing. Failed
		// validation also returns false and leaves the event unconsumed.
		if (!waitingDialog.isShowing() && emailPasswordController.validate()) {
			waitingDialog.show();

			AuthenticationRequestHelper.ClientInformation clientInformation = AuthenticationClientInformationHelper.getClientInformation(this);
			AuthenticationRequest request = AuthenticationRequestHelper.createEmailAndPasswordLoginRequest(
					emailPasswordController.getEmail(),
					emailPasswordController.getPassword(),
					clientInformation
			);
			// The waiting dialog is handed over together with the request; nothing in this
			// activity dismisses it.
			AuthenticationHelper.login(this, request, waitingDialog);
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_next) {
			return validateAndContinue();
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
