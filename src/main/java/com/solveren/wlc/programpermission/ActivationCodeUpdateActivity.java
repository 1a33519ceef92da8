/*
 * Shows a screen where the user types a new activation code, with the headline, the HTML
 * explanation and the button layout chosen by extras set by the two static intent factories. The
 * expired-code intent offers a single button, and the update intent offers a two-button control
 * whose negative choice closes the screen. onCreate starts a background permission refresh and
 * builds the ActivationController. A trimmed, non-empty code is passed to that controller. Between
 * onResume and onPause a layout listener scrolls the form to the bottom whenever the configuration
 * reports the keyboard as hidden.
 */
package com.solveren.wlc.programpermission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.signuphealth.ActivationController;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.noom.ui.DuoButton;
import com.lorbebex.resources.R;

public class ActivationCodeUpdateActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {

	/**
	 * Intent extra keys; the headline and text extras carry string resource ids, not the text
	 * itself.
	 */
	private static final String ACTIVATION_CODE_EXPIRED_HEADLINE_ID = "ACTIVATION_CODE_EXPIRED_HEADLINE_ID";
	private static final String ACTIVATION_CODE_EXPIRED_TEXT_ID = "ACTIVATION_CODE_EXPIRED_TEXT_ID";
	private static final String ACTIVATION_CODE_ALLOW_CANCEL = "ACTIVATION_CODE_ALLOW_CANCEL";
	private ActivationController activationController;
	private ScrollView scrollView;
	private EditText codeInput;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activation_code_update_screen);

		final Intent intent = getIntent();

		TextView headline = (TextView) findViewById(R.id.activation_code_headline);
		// The defaults apply when an extra is missing, so an intent built without either factory
		// shows the expired-code headline and text.
		headline.setText(intent.getIntExtra(ACTIVATION_CODE_EXPIRED_HEADLINE_ID, R.string.program_id_expired_headline));

		String explanationText = getString(intent.getIntExtra(ACTIVATION_CODE_EXPIRED_TEXT_ID, R.string.program_id_expired_text));
		TextView text = (TextView) findViewById(R.id.activation_code_text);
		// The explanation string is parsed as HTML, and the link movement method makes any links
		// in it tappable.
		text.setText(Html.fromHtml(explanationText));
		text.setMovementMethod(LinkMovementMethod.getInstance());

		scrollView = (ScrollView) findViewById(R.id.activation_code_scroll_view);
		codeInput = (EditText) findViewById(R.id.activation_code_input);

		// Only the button matching the cancel flag is made visible and wired here; the
		// expired-code screen defaults to no cancel.
		if (intent.getBooleanExtra(ACTIVATION_CODE_ALLOW_CANCEL, false)) {
			DuoButton duoButton = (DuoButton) findViewById(R.id.activation_code_duo_button);
			// The cast selects the DialogInterface listener form, so presses arrive in
			// onClick(DialogInterface, int) with a positive or negative button code.
			duoButton.setOnClickListener((DialogInterface.OnClickListener) this);
			duoButton.setVisibility(View.VISIBLE);
		} else {
			TextView oneButton = (TextView) findViewById(R.id.activation_code_button);
			oneButton.setOnClickListener(this);
			oneButton.setVisibility(View.VISIBLE);
		}


		// Refresh the current permissions in the background.
		HealthProductPermissionsDataRefresher accessCodeDataRefresher = new HealthProductPermissionsDataRefresher(this);
		// The refresh runs asynchronously; its result lands in ProgramPermissionSettings, not in
		// this screen.
		accessCodeDataRefresher.refreshProductPermissionData();

		activationController = new ActivationController(new FragmentContext(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new listener is attached on every resume and detached in onPause, so at most one is
		// registered while the screen is in the foreground.
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
					scrollView.fullScroll(View.FOCUS_DOWN);
				}
			}
		};
		codeInput.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Guards against removing a listener that was never added or was already cleared.
		if (layoutListener != null) {
			codeInput.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
			layoutListener = null;
		}
	}

	public static Intent getIntentForExpiredActivationCode(Context context) {
		final Intent intent = new Intent(context, ActivationCodeUpdateActivity.class);
		intent.putExtra(ACTIVATION_CODE_EXPIRED_HEADLINE_ID, R.string.program_id_expired_headline);
		intent.putExtra(ACTIVATION_CODE_EXPIRED_TEXT_ID, R.string.program_id_expired_text);
		intent.putExtra(ACTIVATION_CODE_ALLOW_CANCEL, false);
		return intent;
	}

	public static Intent getIntentToUpdateActivationCode(Context context) {
		final Intent intent = new Intent(context, ActivationCodeUpdateActivity.class);
		intent.putExtra(ACTIVATION_CODE_EXPIRED_HEADLINE_ID, R.string.program_id_update_headline);
		intent.putExtra(ACTIVATION_CODE_EXPIRED_TEXT_ID, R.string.program_id_update_text);
		intent.putExtra(ACTIVATION_CODE_ALLOW_CANCEL, true);
		return intent;
	}

	@Override
	public void onClick(View view) {
		maybeClaimActivationCode();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any other button code is ignored.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			maybeClaimActivationCode();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			finish();
		}
	}

	private void maybeClaimActivationCode() {
		String activationCode = codeInput.getText().toString().trim();

		// Whitespace-only input trims to an empty string and is ignored with no message.
		if (!StringUtils.isEmpty(activationCode)) {
			activationController.updateActivationCode(activationCode);
		}
	}

}
