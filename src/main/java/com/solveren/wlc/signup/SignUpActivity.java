/*
 * Shows the email, Google+ and Facebook sign-up choices and turns a finished Google+ or Facebook
 * sign-in into an AuthenticationRequest for AuthenticationHelper.signup. When the layout has both
 * Korean consent checkboxes, all three buttons are enabled only while both are checked. The
 * Google+ path runs only after the user has clicked its button; it fetches a token in a background
 * task before building the request. The Facebook path starts from onSessionStateChange and loads
 * the Graph user before building the request. Both paths share waitingDialog, and a dialog that is
 * already showing blocks a second sign-up attempt.
 */
package com.solveren.wlc.signup;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.solveren.android.googleplus.PlusClientFragment;
import com.solveren.coachbase.AuthenticationClientInformationHelper;
import com.solveren.coachbase.signup.AuthenticationHelper;
import com.solveren.coachbase.signup.AuthenticationResponseErrorDialog;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.security.AuthenticationRequest;
import com.solveren.shared.security.AuthenticationRequestHelper;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

import java.util.Collections;

public class SignUpActivity extends BaseFragmentActivity implements PlusClientFragment.OnSignedInListener {

	/**
	 * Wraps this activity; async callbacks check isDestroyed on it before touching any UI.
	 */
	private FragmentContext context;
	/**
	 * Null when the layout has no such view; the gating in bindToKoreanCheckboxesIfAviailable then
	 * does nothing.
	 */
	private CheckBox koreaResearchCheckbox;
	private CheckBox koreaTermsCheckBox;
	private AccountTasksDialog waitingDialog;

	/**
	 * Set to true by the Google+ button click; until then onSignedInGooglePlus ignores sign-in
	 * callbacks.
	 */
	private boolean loggingInWithGoogle;
	private LoginButton facebookButton;

	private View emailButton;
	private View googlePlusButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = new FragmentContext(this);

		new ActivityDecorator(this).showBackButtonWithoutTitle();

		setContentView(R.layout.sign_up_screen);


		emailButton = findViewById(R.id.sign_up_email_button);
		emailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent emailSignUpIntent = new Intent(SignUpActivity.this, EmailSignUpActivity.class);
				startActivity(emailSignUpIntent);
			}

		});

        googlePlusButton = GooglePlusSigninUtils.setupPlusButtonForSignIn(this, R.string.sign_in_google_plus_button, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loggingInWithGoogle = true;
			}

		});

		// Closes any active Facebook session and wipes its token, so a login left over from
		// earlier is not reused and the user must log in again here.
		clearFacebookSession();
		facebookButton = (LoginButton) findViewById(R.id.sign_up_facebook_button);
		// Requests email because onSessionStateChange rejects a session in which that permission
		// was not granted.
		facebookButton.setReadPermissions(Collections.singletonList("email"));

        TextView termsAndConditions = (TextView) findViewById(R.id.terms_and_conditions);
        // The layout may lack this view, so it is only made link-clickable when present.
        if(null != termsAndConditions) {
            termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
        }

	    initializeKoreanFields();

        // Created once and shared by both sign-in flows; whether it is showing serves as the busy
        // flag.
        waitingDialog = AuthenticationHelper.createSignUpWaitingDialog(context);
    }

	private void clearFacebookSession() {
		Session session = Session.getActiveSession();
		if(session != null){
			session.closeAndClearTokenInformation();
		}
	}

	/**
	 * Both checkboxes share one listener, so toggling either one re-evaluates the gate over both.
	 */
	private void initializeKoreanFields() {
		CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				bindToKoreanCheckboxesIfAviailable();
			}
		};

		koreaTermsCheckBox = (CheckBox) findViewById(R.id.korea_terms_of_service_checkbox);
		if (koreaTermsCheckBox != null) {
			koreaTermsCheckBox.setOnCheckedChangeListener(checkboxListener);
		}

		koreaResearchCheckbox = (CheckBox) findViewById(R.id.korea_research_policy_checkbox);
		if (koreaResearchCheckbox != null) {
			koreaResearchCheckbox.setOnCheckedChangeListener(checkboxListener);
		}

		TextView koreaTerms = (TextView) findViewById(R.id.korea_terms_of_service);
		TextView koreaPrivacy = (TextView) findViewById(R.id.korea_research_policy);
		if (koreaTerms != null) {
			koreaTerms.setMovementMethod(LinkMovementMethod.getInstance());
		}
		if (koreaPrivacy != null) {
			koreaPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// Applies the initial state, so the buttons start disabled unless both boxes are already
		// checked.
		bindToKoreanCheckboxesIfAviailable();
	}

	private void bindToKoreanCheckboxesIfAviailable() {
		// Research checked but terms unchecked gives setSignupEnabled(false); if either box is
		// absent, button state is left untouched.
		if (koreaResearchCheckbox != null && koreaTermsCheckBox != null) {
			setSignupEnabled(koreaResearchCheckbox.isChecked() && koreaTermsCheckBox.isChecked());
		}
	}

	private void setSignupEnabled(boolean state) {
		// Clickable is set along with enabled so the view also stops taking clicks.
		googlePlusButton.setEnabled(state);
		googlePlusButton.setClickable(state);

		facebookButton.setEnabled(state);
		facebookButton.setClickable(state);

		emailButton.setEnabled(state);
		emailButton.setClickable(state);
	}

	@Override
	public void onSignedInGooglePlus(GoogleApiClient plusClient) {
		// Drops sign-ins the user did not start with the button, and any that arrive after the
		// activity is destroyed.
		if (!loggingInWithGoogle || context.isDestroyed()) { 
			return;
		}
		
		final Person person = GooglePlusSigninUtils.getPersonFromClient(plusClient);
		// A showing dialog means a sign-up is already running; a null person returns before the
		// dialog is shown.
		if (waitingDialog.isShowing() || person == null) {
			return;
		}

		waitingDialog.show();

		final String googlePlusId = person.getId();
		final String primaryEmail = Plus.AccountApi.getAccountName(plusClient);
		// The sign-up request needs the account email, so an empty one ends the flow with an error
		// dialog.
		if (StringUtils.isEmpty(primaryEmail)) {
			AuthenticationResponseErrorDialog.noAccountEmailProvided(context).show();
			return;
		}

		// onSuccess combines the Google+ id, the token, the email and the client information into
		// a sign-up request; onFailure dismisses the dialog and reports that no account was found.
		new GooglePlusGetTokenAsyncTask(context, primaryEmail, new GooglePlusGetTokenAsyncTask.GooglePlusGetTokenCallback() {
			@Override
			public void onSuccess(String token) {
				AuthenticationRequestHelper.ClientInformation clientInformation = AuthenticationClientInformationHelper.getClientInformation(context);
				AuthenticationRequest signUpRequest = AuthenticationRequestHelper.createGooglePlusSignUpRequest(googlePlusId, token, primaryEmail, clientInformation);
				AuthenticationHelper.signup(context, signUpRequest, waitingDialog);
			}

			@Override
			public void onFailure() {
				waitingDialog.dismiss();
				AuthenticationResponseErrorDialog.baseErrorDialog(context).withText(R.string.account_no_account_for_info_google_plus).show();
			}
		}).executeInParallel();

	}
	
	@Override
	public void onSessionStateChange(final Session session, Exception exception) {

		// Skips the call while a sign-up is already in progress.
		if (waitingDialog.isShowing()) {
			return;
		}

		// Only an opened session carries a usable token; null and other states are ignored.
		if (session == null || !session.isOpened()) {
			return;
		}

		waitingDialog.show();

		Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				// This callback runs after the Graph request completes, when the activity may
				// already be gone.
				if (context.isDestroyed()) {
					return;
				}

				// If the user declined the email permission, the session is cleared so the next
				// login starts over.
				if (!session.isPermissionGranted("email")) {
					clearFacebookSession();
					AuthenticationResponseErrorDialog.noAccountEmailProvided(context).show();
					return;
				}

				String facebookToken = session.getAccessToken();
				// A missing token or user cannot form a request, so the dialog is dismissed and a
				// generic error is shown.
				if (StringUtils.isEmpty(facebookToken) || user == null) {
					waitingDialog.dismiss();
					AuthenticationResponseErrorDialog.baseErrorDialog(context).withText(R.string.account_unknown_error).show();
				} else {
					String facebookUserId = user.getId();
					// The email comes from the Graph user's "email" property and is cast to
					// String.
					String email = (String) user.getProperty("email");
					AuthenticationRequestHelper.ClientInformation clientInformation = AuthenticationClientInformationHelper.getClientInformation(context);
					AuthenticationRequest signUpRequest = AuthenticationRequestHelper.createFacebookSignUpRequest(facebookUserId, facebookToken, email, clientInformation);
					AuthenticationHelper.signup(context, signUpRequest, waitingDialog);
				}
			}
		});


	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// Forwards every result to the PlusClientFragment of this activity, which handles results
		// from the Google+ sign-in.
		PlusClientFragment.getPlusClientFragment(this).handleOnActivityResult(requestCode, responseCode, intent);
	}

}
