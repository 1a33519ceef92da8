/*
 * Welcome screen with the action bar hidden and two buttons, sign-up and log-in. Both buttons
 * share one click handler, which picks the next screen by view id.
 */
package com.solveren.wlc.signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solveren.common.android.AppConfiguration;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.resources.R;

/**
 * First screen of a user without an account: starts the sign-up, or the log-in of the app's
 * configuration.
 */
public class WelcomeActivity extends BaseFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_screen);
		getSupportActionBar().hide();

		findViewById(R.id.welcome_sign_up_button).setOnClickListener(this);
		findViewById(R.id.welcome_log_in_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();

		if (viewId == R.id.welcome_sign_up_button) {
			// Sign-up always goes to SignUpForkActivity, while the log-in screen class is read
			// from the app configuration at click time. Clicks from any other view do nothing.
			startActivity(new Intent(this, SignUpForkActivity.class));

		} else if (viewId == R.id.welcome_log_in_button) {
			startActivity(new Intent(this, AppConfiguration.get().loginActivity()));
		}
	}
}
