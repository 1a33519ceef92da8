/*
 * Screen for creating an account with email and password. onCreate reuses the shared
 * email/password layout, retitles it, hides the forgot-password link, builds an
 * EmailPasswordController on it and creates the waiting dialog. Both the keyboard's done or enter
 * action on the password field and the next menu item lead to validateAndContinue. That method
 * validates the fields, shows the waiting dialog and hands a sign-up request to
 * AuthenticationHelper.signup. The dialog's showing state is what blocks a second request while
 * one is running.
 */
package com.solveren.wlc.signup;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.solveren.coachbase.AuthenticationClientInformationHelper;
import com.solveren.coachbase.signup.AuthenticationHelper;
import com.solveren.shared.security.AuthenticationRequest;
import com.solveren.shared.security.AuthenticationRequestHelper;
import com.solveren.shared.security.AuthenticationRequestHelper.ClientInformation;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

public class EmailSignUpActivity extends BaseFragmentActivity {
	EmailPasswordController emailPasswordController;
	private AccountTasksDialog waitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new ActivityDecorator(this).showBackButtonWithoutTitle();
		setContentView(R.layout.email_password_screen);
		TextView headline = (TextView) findViewById(R.id.email_password_headline);
		headline.setText(R.string.email_sign_in_create_account);

		View forgotPassword = findViewById(R.id.forgot_password);
		// Hidden because this screen creates a new account rather than signing in to an existing
		// one.
		forgotPassword.setVisibility(View.GONE);

		FragmentContext context = new FragmentContext(this);
		// Must come after setContentView, because the controller looks up its fields in the layout
		// right away.
		emailPasswordController = new EmailPasswordController(context);
		emailPasswordController.getPasswordField().setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts either the soft keyboard's done action or a hardware enter key. The
				// event is null for plain IME actions, hence the null check before reading its key
				// code.
				if( (actionId == EditorInfo.IME_ACTION_DONE) ||
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) )
						{
					return validateAndContinue();
				}
				return false;
			}
		});
		// Created last in onCreate; validateAndContinue reads it, and neither the editor listener
		// nor the menu item can fire before onCreate returns.
		waitingDialog = AuthenticationHelper.createSignUpWaitingDialog(context);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.next_button, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns false on every path, so neither the editor action nor the menu item is reported as
	 * consumed, even when sign-up starts.
	 */
	private boolean validateAndContinue() {
		// avoid double tap
		if (waitingDialog.isShowing()) {
			return false;
		}
		if (emailPasswordController.validate()) {
			// Shown before the request is built, so a second tap while the request runs hits the
			// isShowing guard above. The same dialog is passed to signup.
			waitingDialog.show();
			final ClientInformation clientInformation = AuthenticationClientInformationHelper.getClientInformation(this);
			AuthenticationRequest request = AuthenticationRequestHelper.createEmailAndPasswordSignUpRequest(emailPasswordController.getEmail(),
					emailPasswordController.getPassword(), clientInformation);
			AuthenticationHelper.signup(this, request, waitingDialog);
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_next) {
			return validateAndContinue();
		}
		return super.onOptionsItemSelected(item);
	}

}
