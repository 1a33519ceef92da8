/*
 * Sends a sign-up or login request to the OAuth2 token endpoint, turns a successful reply into
 * stored credentials, and then reports to a callback supplied by the caller.
 * processAuthenticationRequest builds the Retrofit callback. On success,
 * onSuccessfulAuthentication saves the access token, the account and the access code, and sends
 * the app-open notice before the callback runs. A sign-up with a pending activation code also
 * pushes a profile to the server and claims the code, and it reports only after the claim ends
 * either way. signup and login wrap this with callbacks that record an event and drive an
 * AccountTasksDialog. The create*WaitingDialog factories build that dialog so that dismissing it
 * opens the next screen.
 */
package com.solveren.coachbase.signup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.facebook.Session;
import com.solveren.android.accounts.AccessToken;
import com.solveren.android.accounts.Account;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.android.groups.NoomGroupsLocalSettings;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.utils.TimeUtils;
import com.solveren.shared.groups.model.GroupProfileData;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.shared.security.AuthenticationClient;
import com.solveren.shared.security.AuthenticationRequest;
import com.solveren.wlc.curriculum.CurriculumSettings;
import com.solveren.wlc.profiles.data.ProfileDataAccess;
import com.solveren.wlc.signup.AccountDataRestoreActivity;
import com.solveren.wlc.signup.AccountTasksDialog;
import com.solveren.wlc.signuphealth.ActivationController;
import com.lorbebex.calorific.CalorificDatabase;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.AppsFlyerIntegrationHelper;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.noom.communication.NoomServerNotifier;
import com.lorbebex.noom.setup.TemporaryProfile;
import com.lorbebex.resources.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuthenticationHelper {

	/**
	 * Results of processAuthenticationRequest: success comes after the token and account are
	 * stored, and failure carries the parsed server error together with the original request.
	 */
	public interface AuthenticationCallback {
		void success(Context context, Account account, AccessToken accessToken);
		void failure(Context context, AuthenticationRequest request, AuthenticationResponseError responseError);
	}

	/**
	 * Default failure handling for signup and login. It closes any active Facebook session and
	 * clears its token information, then shows the dialog that createDialogForErrorCode picks for
	 * the error code and credential type. Subclasses call super.failure first and then add their
	 * own cleanup.
	 */
	private abstract static class AuthenticationCallbackAdapter implements AuthenticationCallback {
		@Override
		public void failure(Context context, AuthenticationRequest request, AuthenticationResponseError responseError) {
			Session session = Session.getActiveSession();
			if (session != null) {
				session.closeAndClearTokenInformation();
			}
			AuthenticationResponseErrorDialog.createDialogForErrorCode(context, request, responseError).show();
		}
	}

	/**
	 * isSignup changes only the success path. With false, or when no activation code was entered,
	 * the reply is stored and reported at once. A null callback means a successful result is
	 * stored but nobody is told.
	 */
	public static void processAuthenticationRequest(final boolean isSignup, final Context context, final AuthenticationRequest request, final AuthenticationCallback callback) {
		// Only handle claiming an activation code when we need to process .signup().
		Callback<AuthenticationResponse> retrofitCallback = new Callback<AuthenticationResponse>() {
			@Override
			public void success(final AuthenticationResponse authenticationResponse, Response response) {
				// The activation code the user entered, kept in CurriculumSettings, decides
				// whether a claim step follows. Login requests and sign-ups with no code take the
				// short path.
				String inputActivationCode = new CurriculumSettings(context).getInputActivationCode();
				if (!isSignup || inputActivationCode == null) {
					onSuccessfulAuthentication(context, authenticationResponse, callback);
					return;
				}
				// can only finish signup once claiming the code either succeeds or fails
				onSuccessfulAuthentication(context, authenticationResponse, null);
				// The credentials are already stored at this point but not yet reported. The
				// profile sent next combines the stored group profile's name, description and
				// picture URL with the age and gender from TemporaryProfile and the stored access
				// code.
				GroupProfileData groupProfile = new NoomGroupsLocalSettings(context).getGroupProfileData();
				TemporaryProfile temporaryProfile = TemporaryProfile.getInstance();
				String accessCode = new AccessCodeSettings(context).getAccessCode();
				NoomProfile noomProfile = new NoomProfile(
						accessCode, groupProfile.name, temporaryProfile.age, 
						temporaryProfile.gender, groupProfile.description, groupProfile.profilePictureURL);
				// Save to server without any callback.
				new ProfileDataAccess(context).saveNoomProfileToServer(noomProfile, null);
				// Both outcomes of the claim end the same way: onSuccessfulAuthentication runs a
				// second time, stores the same token and account again, and this time reports
				// success. A failed claim therefore never reaches the callback as a failure.
				ActivationController activationController = new ActivationController(context);
				activationController.enrollWithActivationCode(inputActivationCode, new ActivationController.ClaimActivationCodeCallback() {
					@Override
					public void onSuccess() {
						if (callback != null) {
							onSuccessfulAuthentication(context, authenticationResponse, callback);
						}
					}
					@Override
					public void onError(RetrofitError error) {
						if (callback != null) {
							onSuccessfulAuthentication(context, authenticationResponse, callback);
						}
					}
					});
			}

			@Override
			public void failure(RetrofitError error) {
				// When the error body can't be read as an AuthenticationResponseError, the result
				// is null, and UNKNOWN_ERROR takes its place so the callback still gets an error
				// object.
				AuthenticationResponseError responseError = (AuthenticationResponseError)error.getBodyAs(AuthenticationResponseError.class);
				if (responseError == null) {
					responseError = AuthenticationResponseError.UNKNOWN_ERROR;
				}
				callback.failure(context, request, responseError);
			}
		};
		// One endpoint serves both sign-up and login. Only the client id from the app
		// configuration and the request are sent; isSignup never reaches the server.
		AuthenticationClient authenticationClient = AppConfiguration.get().getOAuth2AuthenticationClient();
		CoachBaseApi.oauth2().signUpOrLogin(authenticationClient.clientId, request, retrofitCallback);
	}

	/**
	 * The order is token, account, access code, then the app-open notice, all before the callback.
	 * A callback can therefore read the stored credentials right away.
	 */
	private static void onSuccessfulAuthentication(Context context, AuthenticationResponse authenticationResponse, AuthenticationCallback callback) {
		AccessToken accessToken = saveAccessTokenFromAuth(context, authenticationResponse);
		Account account = saveAccountFromAuth(context, authenticationResponse);
		AccessCodeSettings accessCodeSettings = new AccessCodeSettings(context);
		accessCodeSettings.setAccessCode(authenticationResponse.accessCode);
		new NoomServerNotifier(context).maybeNotifyServerOfApplicationOpen();
		if (callback != null) {
			callback.success(context, account, accessToken);
		}
	}

	/**
	 * Builds the stored AccessToken from the reply's token string and an expiry Calendar that
	 * TimeUtils derives from expiresIn. It returns the same object it stores.
	 */
	public static AccessToken saveAccessTokenFromAuth(Context context, AuthenticationResponse authenticationResponse) {
		AccountSettings accountSettings = new AccountSettings(context);
		AccessToken accessToken = new AccessToken(
				authenticationResponse.accessToken, 
				TimeUtils.getCalendarWithSecondsOffet(authenticationResponse.expiresIn));
		accountSettings.setAccessToken(accessToken);
		return accessToken;
	}

	/**
	 * The refresh token and access code are kept in the Account, not in the AccessToken.
	 */
	public static Account saveAccountFromAuth(Context context, AuthenticationResponse authenticationResponse) {
		AccountSettings accountSettings = new AccountSettings(context);
		Account account = new Account(
				authenticationResponse.type,
				authenticationResponse.principal,
				authenticationResponse.accountEmail,
				authenticationResponse.accessCode,
				authenticationResponse.refreshToken);
		accountSettings.setAccount(account);
		return account;
	}

	/**
	 * On success it records a sign-up event using the request's credential type, saves
	 * EMAIL_PERMISSION as the string "true" in the settings table, and switches the waiting dialog
	 * to its success view. On failure the error dialog appears and the waiting dialog is
	 * dismissed. waitingDialog may be null.
	 */
	public static void signup(final Context context, final AuthenticationRequest request, AccountTasksDialog waitingDialog) {
		processAuthenticationRequest(true, context, request, new AuthenticationCallbackAdapter() {
			@Override
			public void success(Context context, Account account, AccessToken accessToken) {
				AppsFlyerIntegrationHelper.recordSignupEvent(context.getApplicationContext(), request.type);
				SettingsTable settingsTable = new SettingsTable(CalorificDatabase.getInstance(context));
				settingsTable.saveSettingsValue(Setting.SettingName.EMAIL_PERMISSION, Boolean.toString(true));
				if (waitingDialog != null) {
					waitingDialog.showSuccessView(true);
				}
			}
			@Override
			public void failure(Context context, AuthenticationRequest request, AuthenticationResponseError responseError) {
				super.failure(context, request, responseError);
				if (waitingDialog != null) {
					waitingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Same shape as signup, but with isSignup false. The event uses the type of the stored account
	 * rather than the request's, and success calls triggerSuccessListener instead of showing a
	 * success view.
	 */
	public static void login(final Context context, final AuthenticationRequest request, AccountTasksDialog waitingDialog) {
		processAuthenticationRequest(false, context, request, new AuthenticationCallbackAdapter() {
			@Override
			public void success(Context context, Account account, AccessToken accessToken) {
				AppsFlyerIntegrationHelper.recordLoginEvent(context.getApplicationContext(), account.type);
				if (waitingDialog != null) {
					waitingDialog.triggerSuccessListener();
				}
			}
			@Override
			public void failure(Context context, AuthenticationRequest request, AuthenticationResponseError responseError) {
				super.failure(context, request, responseError);
				if (waitingDialog != null) {
					waitingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Dismissing this dialog starts the launch intent for the main app, using the context given
	 * here. It shows the same two strings as the login dialog.
	 */
	public static AccountTasksDialog createSignUpWaitingDialog(final Context context) {
		DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Intent intent = NoomLauncher.getIntentToLaunchNoom(context);
				context.startActivity(intent);
			}
		};

		AccountTasksDialog dialog = new AccountTasksDialog(
				context,
				R.string.data_restore_signing_in, 
				R.string.lets_get_started_no_name, 
				onDismissListener);
		return dialog;
	}

	/**
	 * Needs an Activity because dismissal opens the account data restore screen and then calls
	 * overridePendingTransition(0, 0), which turns off the transition animation.
	 */
	public static AccountTasksDialog createLoginWaitingDialog(final Activity activity) {
		DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				AccountDataRestoreActivity.launch(activity);
				activity.overridePendingTransition(0, 0);
			}
		};

		AccountTasksDialog dialog = new AccountTasksDialog(
				activity,
				R.string.data_restore_signing_in, 
				R.string.lets_get_started_no_name, 
				onDismissListener);
		return dialog;
	}
}
