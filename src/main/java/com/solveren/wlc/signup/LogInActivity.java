/*
 * Log-in screen that offers Facebook, Google+ and email sign-in. onCreate may show a relogin
 * dialog when an account is already stored, wires the three buttons, and creates the waiting
 * dialog. The email button opens EmailLogInActivity, while the two social flows arrive through
 * callbacks. Each callback fetches the identity it needs, shows the waiting dialog and sends a
 * login request to AuthenticationHelper.login. The showing dialog and the destroyed-context check
 * keep repeated or late callbacks from sending more. Optional Korean consent checkboxes, when the
 * layout has them, gate all three buttons.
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
import com.solveren.android.accounts.Account;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.android.googleplus.PlusClientFragment;
import com.solveren.coachbase.AuthenticationClientInformationHelper;
import com.solveren.coachbase.signup.AuthenticationHelper;
import com.solveren.coachbase.signup.AuthenticationResponseErrorDialog;
import com.solveren.common.crashlogging.CrashLogger;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.security.AuthenticationRequest;
import com.solveren.shared.security.AuthenticationRequestHelper;
import com.solveren.shared.security.AuthenticationRequestHelper.ClientInformation;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

import java.util.Arrays;
import java.util.List;

/**
 * Implementing OnSignedInListener is how PlusClientFragment reaches onSignedInGooglePlus.
 */
public class LogInActivity extends BaseFragmentActivity implements PlusClientFragment.OnSignedInListener {

	private LoginButton facebookButton;
	private View emailButton;
	private AccountTasksDialog waitingDialog;
	/**
	 * Wraps this activity. It is used to build dialogs and requests, and to tell from async
	 * callbacks whether the screen is already destroyed.
	 */
	private FragmentContext context;

	/**
	 * if the user push the Google + -button - this flag should be activated in
	 * order to handle the
	 * <code>onSignedIn</code> -callback
	 */
	private boolean loggingInWithGoogle;
	
	private View googlePlusButton;
	private CheckBox koreaTermsCheckBox;
	private CheckBox koreaResearchCheckbox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before anything else, because the relogin dialog and the waiting dialog both use
		// it.
		context = new FragmentContext(this);
		new ActivityDecorator(this).showBackButtonWithoutTitle();
		setContentView(R.layout.log_in_screen);

		final AccountSettings accountSettings = new AccountSettings(LogInActivity.this);
		final Account account = accountSettings.getAccount();
		// if log-in screen is lunched with valid account - show relogin
		// dialog
		if (account != null) {
			// Recorded through CrashLogger without being thrown, so the screen keeps loading.
			CrashLogger.logException(new RuntimeException("relogin page launched"));
			new ReloginDialogController(context, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicking the matching button restarts the flow the stored account used. The
					// default branch covers email accounts and any other type.
					switch (account.type) {
						case FACEBOOK:
							findViewById(R.id.log_in_facebook_button).performClick();
							break;
						case GOOGLE_PLUS:
							findViewById(R.id.google_plus_log_in_button).performClick();
							break;
						default: findViewById(R.id.log_in_email_button).performClick();
					}
				}
			}).show();
		}

		// The listener only sets the flag. GooglePlusSigninUtils runs it before starting sign-in,
		// so the flag is already true when onSignedInGooglePlus fires.
		googlePlusButton = GooglePlusSigninUtils.setupPlusButtonForSignIn(this, R.string.log_in_google_plus_button, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loggingInWithGoogle = true;
			}
		});

		// Closes any active Facebook session and clears its token before the button is set up, so
		// this screen does not start from a stored token.
		clearFacebookSession();
		facebookButton = (LoginButton) findViewById(R.id.log_in_facebook_button);

		List<String> readPermissions = Arrays.asList("email", "user_friends");
		facebookButton.setReadPermissions(readPermissions);

		emailButton = findViewById(R.id.log_in_email_button);
		emailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(v.getContext(), EmailLogInActivity.class));
			}
		});

		TextView sctv = (TextView) findViewById(R.id.terms_and_conditions);
		if (sctv != null) {
			sctv.setMovementMethod(LinkMovementMethod.getInstance());
		}

		// Must come after the three buttons are assigned, since it may call setSignupEnabled,
		// which touches all of them.
		initializeKoreanFields();

		waitingDialog = AuthenticationHelper.createLoginWaitingDialog(this);

	}

	private void clearFacebookSession() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();;
		}
	}

	@Override
	public void onSignedInGooglePlus(final GoogleApiClient plusClient) {
		// Sign-in events that arrive before the Google+ button was clicked are ignored.
		if (!loggingInWithGoogle) {
			return;
		}
		if (context.isDestroyed()) {
			// in case the connection is not still established and the callback gets fired later, 
			// don't continue the execution.
			return;
		}
		Person currentPerson = GooglePlusSigninUtils.getPersonFromClient(plusClient);
		// Stops when a login is already running or no profile came back. In the null case
		// getPersonFromClient has already cleared the default account.
		if (waitingDialog.isShowing() || currentPerson == null) {
			return;
		}
		final String googlePlusId = currentPerson.getId();
		final String primaryEmail = Plus.AccountApi.getAccountName(plusClient);
		// Shown before the token task starts, so a repeated sign-in callback is dropped by the
		// isShowing check above.
		waitingDialog.show();
		// The token is fetched in a background task. onFailure covers a null token, which the task
		// returns after I/O or authentication errors.
		new GooglePlusGetTokenAsyncTask(context, primaryEmail, new GooglePlusGetTokenAsyncTask.GooglePlusGetTokenCallback() {
			
			@Override
			public void onSuccess(String token) {
				final ClientInformation clientInformation = AuthenticationClientInformationHelper.getClientInformation(context);
				AuthenticationRequest request = AuthenticationRequestHelper.createGooglePlusLoginRequest(googlePlusId, token, clientInformation);
				AuthenticationHelper.login(context, request, waitingDialog);
			}
			
			@Override
			public void onFailure() {
				// Dismissed before the error shows, so the user can retry once it is closed.
				waitingDialog.dismiss();
				AuthenticationResponseErrorDialog.baseErrorDialog(context).withText(R.string.account_no_account_for_info_google_plus).show();
			}
		}).executeInParallel(new Void[0]);
	}

	@Override
	public void onSessionStateChange(final Session session, Exception e) {
		// The waitingDialog.isShowing() check avoids duplicate login requests.
		if (!waitingDialog.isShowing() && session != null && session.isOpened()) {
			waitingDialog.show();
			// make request to the /me API
			Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {

				// callback after Graph API response with user object
				@Override
				public void onCompleted(GraphUser user, Response response) {
					// The activity may be gone by the time the Graph response arrives, so nothing
					// is shown or sent then.
					if (context.isDestroyed()) {
						return;
					}
					String token = session.getAccessToken();
					// Both the access token and the user's id are needed for the request; if
					// either is missing, the dialog is dismissed and a generic error is shown.
					if (StringUtils.isEmpty(token) || user == null) {
						waitingDialog.dismiss();
						AuthenticationResponseErrorDialog.baseErrorDialog(context).withText(R.string.account_unknown_error).show();
					} else {
						String facebookId = user.getId();
						final ClientInformation clientInformation = AuthenticationClientInformationHelper.getClientInformation(context);
						AuthenticationRequest request = AuthenticationRequestHelper.createFacebookLoginRequest(facebookId, session.getAccessToken(),
								clientInformation);
						AuthenticationHelper.login(context, request, waitingDialog);
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// Every result is forwarded, so the fragment can handle the result of the sign-in it
		// started from the Google+ button.
		PlusClientFragment.getPlusClientFragment(this).handleOnActivityResult(requestCode, responseCode, intent);
	}

	private void bindToKoreanCheckboxesIfAvailable() {
		// When either checkbox is missing from the layout, the buttons are left in their default
		// state.
		if ((koreaResearchCheckbox == null) ||
				(koreaTermsCheckBox == null))
				{
			return;
		}
		// The buttons are enabled only while both boxes are ticked.
		setSignupEnabled(koreaResearchCheckbox.isChecked() && koreaTermsCheckBox.isChecked());
	}

	/**
	 * Sets both enabled and clickable on each button, so a disabled button also ignores clicks.
	 */
	private void setSignupEnabled(boolean state) {
		googlePlusButton.setEnabled(state);
		googlePlusButton.setClickable(state);
		facebookButton.setEnabled(state);
		facebookButton.setClickable(state);
		emailButton.setEnabled(state);
		emailButton.setClickable(state);
	}

	private void initializeKoreanFields() {
		CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				bindToKoreanCheckboxesIfAvailable();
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

		TextView koreaTermsTextView = (TextView) findViewById(R.id.korea_terms_of_service);
		TextView koreaResearchTextView = (TextView) findViewById(R.id.korea_research_policy);
		if (koreaTermsTextView != null) {
			koreaTermsTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		if (koreaResearchTextView != null) {
			koreaResearchTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// Called once at setup, so when both boxes exist the buttons start disabled until both are
		// ticked.
		bindToKoreanCheckboxesIfAvailable();
	}
	
}
