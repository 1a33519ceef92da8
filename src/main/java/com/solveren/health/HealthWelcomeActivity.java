/*
 * Activation code screen. A deep link with host "activate" and a non-empty upid parameter is
 * claimed automatically behind a spinner. Otherwise, or if auto-claim fails, the manual entry form
 * is shown, with a go button, Enter key handling, a help view and a login link. The activity is
 * itself the click listener for the help dialog's contact and download buttons, telling them apart
 * by view id. Claiming a code hands off to the sign-up flow.
 */
package com.solveren.health;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.solveren.common.android.branding.BrandingConfiguration;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.program.ProgramConfigurationSettings;
import com.solveren.wlc.program.data.ProgramConfigurationDataRefresher;
import com.solveren.wlc.signuphealth.ActivationController;
import com.solveren.wlc.signuphealth.LoginActivity;
import com.solveren.wlc.signuphealth.SignUpFlowActivity;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.utils.EmailUtils;
import com.lorbebex.resources.R;

public class HealthWelcomeActivity extends BaseFragmentActivity
	implements View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Created in onCreate before either flow starts, and used both for auto-claiming and for
	 * manual submits.
	 */
	private ActivationController activationController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activation_code_screen);
		getSupportActionBar().hide();
		activationController = new ActivationController(new FragmentContext(this));

		Uri uri = getIntent().getData();
		// For example, a link with host "activate" and upid=ABC auto-claims ABC. A missing link, a
		// different host or an empty upid shows the entry form.
		if (uri == null || !StringUtils.equals(uri.getHost(), "activate")
				|| StringUtils.isEmpty(uri.getQueryParameter("upid"))) {
			setupEnterActivationCodeFlow();
		} else {
			String activationCode = uri.getQueryParameter("upid");
			showSpinner();
			// The refreshed callback ignores its success flag, so the sign-up button appears
			// either way. The Runnable is the only path back to manual entry.
			activationController.autoClaimActivationCode(activationCode,
					new ProgramConfigurationDataRefresher.RefreshProgramConfigurationCallback(){
						@Override
						public void refreshed(boolean success) {
							hideSpinner();
							setupStartupButtonForAutoActivationFlow();
						}
					},
					new Runnable(){
						@Override
						public void run() {
							hideSpinner();
							setupEnterActivationCodeFlow();
						}
					});
		}

	}

	private void showSpinner(){
		findViewById(R.id.auto_activation_spinner).setVisibility(View.VISIBLE);
	}

	private void hideSpinner(){
		findViewById(R.id.auto_activation_spinner).setVisibility(View.GONE);
	}

	private void setupStartupButtonForAutoActivationFlow() {
		findViewById(R.id.auto_activation_flow).setVisibility(View.VISIBLE);
		// Inside the listener, this refers to the listener, so the activity is captured here for
		// the Intent.
		final Context activity = this;
		findViewById(R.id.sign_up_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(activity, SignUpFlowActivity.class));
			}
		});
	}

	private void setupEnterActivationCodeFlow() {
		final TextView codeInput = (TextView) findViewById(R.id.activation_code);
		findViewById(R.id.enter_code_flow).setVisibility(View.VISIBLE);
		// Enter and IME actions on the input go to onEditorAction below.
		codeInput.setOnEditorActionListener(this);
		findViewById(R.id.activation_code_go).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed so surrounding spaces are not sent; submit drops an empty result.
				String activationCode = codeInput.getText().toString().trim();
				submit(activationCode);
			}
		});
		TextView howToFindCode = (TextView) findViewById(R.id.activation_code_whats_this);
		// Passing this routes the help dialog's buttons to onClick below.
		BrandingConfiguration.get(this).maybeCustomizeActivationCodeScreenHelpView(howToFindCode, this);

		TextView loginButton = (TextView) findViewById(R.id.activation_code_login_button);
		// The label text is a string resource parsed as HTML.
		loginButton.setText(Html.fromHtml(getString(R.string.activation_code_login)));
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HealthWelcomeActivity.this, LoginActivity.class));
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.activation_code_info_contact_button) {
			EmailUtils.composeEmail(this, new ProgramConfigurationSettings(this).getSupportEmail(),
					null, null, getString(R.string.groups_feedback_email_picker_text));
		}else if(v.getId() == R.id.activation_code_info_download_button) {
			try {
				// Tries the store app's market URI first. If no app handles it, the same details
				// page opens as a web URL.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lorbebex.noom")));
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.lorbebex.noom")));
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean imeClicked = actionId == EditorInfo.IME_ACTION_GO;
		// Key events can be null for IME actions, hence the check. Matching either the GO action
		// or Enter covers both soft and hardware keyboards.
		boolean enterClicked = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
		if (imeClicked || enterClicked) {
			String activationCode = v.getText().toString().trim();
			submit(activationCode);
			// Returning true consumes the action so the default editor handling does not also run.
			return true;
		}
		return false;
	}

	private void submit(String activationCode) {
		if (!StringUtils.isEmpty(activationCode)) {
			// An empty code is ignored; otherwise the claim proceeds with the sign-up flow as the
			// next screen.
			activationController.claimActivationCode(activationCode, SignUpFlowActivity.class, new FragmentContext(this));
		}
	}
}
