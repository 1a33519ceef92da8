/*
 * Runs account signup: signUp hashes the password, builds a request from the access code, username
 * and group profile, shows a waiting dialog and posts the request asynchronously. On a SUCCESS
 * status the account, terms acceptance time and profile are saved locally and synced to the
 * server, and several data refreshes start; the groups refresh calls back into this class, which
 * then opens the main activity. Any other outcome, including a transport failure or an unparseable
 * reply, dismisses the waiting dialog and shows an error dialog chosen by the status.
 */
package com.solveren.wlc.signuphealth;

import android.content.DialogInterface;

import com.solveren.android.accounts.Account;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.android.common.CallbackAdapter;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.coachbase.signup.AuthenticationHelper;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.utils.Flag;
import com.solveren.common.utils.JsonUtils;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.shared.groups.model.GroupProfileData;
import com.solveren.shared.health.SignUpRequest;
import com.solveren.shared.health.SignUpResponse;
import com.solveren.shared.security.AuthenticationCredentialsType;
import com.solveren.wlc.coaching.data.CoachingDataAccess;
import com.solveren.wlc.curriculum.CurriculumDataRefresher;
import com.solveren.wlc.profiles.data.ProfileDataAccess;
import com.solveren.wlc.program.ProgramConfigurationSettings;
import com.solveren.wlc.signup.AccountTasksDialog;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.calorific.CalorificDatabase;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.calorific.replication.CalorificReplicationService;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.EmailUtils;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.noom.communication.NoomGroupsDataRefresher;
import com.lorbebex.noom.setup.SetupUtils;
import com.lorbebex.noom.setup.TemporaryProfile;
import com.lorbebex.resources.R;

import java.util.Calendar;

import retrofit.RetrofitError;

public class SignUpController implements NoomGroupsDataRefresher.GroupsDataRefreshListener {

	/**
	 * Fraction of the current weight used as the goal weight.
	 */
	private static final float TARGET_WEIGHT_PERCENT = 0.93f;

	private static Flag<String> SIGN_UP_URL = Flag.setValue(ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL.value() + "/NoomServer/health/signup");

	private FragmentContext context;
	/**
	 * Set by signUp, read by isSignupInProgress, and dismissed by the error path before an error
	 * dialog is shown.
	 */
	private AccountTasksDialog waitingDialog;
	private SimpleDialog errorDialog;

	public SignUpController(FragmentContext context) {
		this.context = context;
	}

	public void signUp(String username, String password, GroupProfileData groupProfileData) {
		String accessCode = new AccessCodeSettings(context).getAccessCode();
		String passwordHash = LoginSignUpUtils.getHashedPassword(password);
		final SignUpRequest request = new SignUpRequest(accessCode, username, passwordHash, groupProfileData);

		waitingDialog = AuthenticationHelper.createSignUpWaitingDialog(context);
		waitingDialog.show();

		CoachBaseApi.secure().asyncPostJsonRequest(SIGN_UP_URL.value(), request.toJson(), new CallbackAdapter() {
			@Override 
			protected void onSuccess(String response) {
				// A null parse result is treated as an unknown error by onSignUpRequestCompleted.
				SignUpResponse signUpResponse = JsonUtils.fromJson(response, SignUpResponse.class);
				onSignUpRequestCompleted(request, signUpResponse);
			}

			@Override 
			protected void onFailure(RetrofitError.Kind kind, Throwable exception) {
				// Every failure is reported as an unknown error, whatever its kind.
				showSignUpErrorDialog(SignUpResponse.Status.ERROR_UNKNOWN);
			}
		});
	}

	private void onSignUpRequestCompleted(SignUpRequest request, SignUpResponse signUpResponse) {

		if (signUpResponse == null) {
			showSignUpErrorDialog(SignUpResponse.Status.ERROR_UNKNOWN);
		}
		else if (signUpResponse.status == SignUpResponse.Status.SUCCESS) {
			// Account and profile are saved first; the waiting dialog then switches to its success
			// view.
			saveInfo(request);

			if (waitingDialog != null) {
				waitingDialog.showSuccessView(false);
			}

			// Passes this class as listener, so the main activity opens only after the groups data
			// refresh completes; the other refreshes get no callback.
			new NoomGroupsDataRefresher(context).refreshGroupsData(this);
			new CoachingDataAccess(context).refreshUserCoachData(null);
			new ProfileDataAccess(context).refreshUserNoomProfile(null);
			if(AppConfiguration.get().allowServerCurriculumAssignment()) {
				new CurriculumDataRefresher(context).refreshCurriculumAssignmentDataWithTimeout(true);
			}
		}
		else {
			showSignUpErrorDialog(signUpResponse.status);
		}
	}
	
	@Override
	public void onGroupsDataRefreshComplete() {
		LoginSignUpUtils.launchHealthMainActivity(context);
	}

	public boolean isSignupInProgress() {
		// True while the waiting dialog is showing; an error dismisses it.
		return (waitingDialog != null && waitingDialog.isShowing());
	}

	private void saveInfo(SignUpRequest request) {

		// Replace the current account with a username account that keeps its refresh token.
		AccountSettings accountSettings = new AccountSettings(context);
		Account currentAccount = accountSettings.getAccount();
		// The new account stores no password, only the username, the access code and the previous
		// account's refresh token.
		Account updatedAccount = new Account(AuthenticationCredentialsType.USERNAME_AND_PASSWORD, request.getUsername(), null, request.getAccessCode(), currentAccount.refreshToken);
		accountSettings.setAccount(updatedAccount);

		SettingsTable settings = new SettingsTable(CalorificDatabase.getInstance(context));

		// Record when the terms of service were accepted.
		settings.saveSettingsValue(Setting.SettingName.TIMESTAMP_ACCEPTED_TERMS_OF_SERVICE, SqlDateUtils.getFullIsoDateTimeString(Calendar.getInstance()));

		TemporaryProfile tempProfile = TemporaryProfile.getInstance();
		// The goal weight is set before the profile is saved, so it is stored with it.
		autoSetGoalWeight(tempProfile);
		SetupUtils.saveProfileAndWeightlossProgram(context, tempProfile);

		// Push the local changes to the server.
		CalorificReplicationService.syncToServer(context);
	}
	
	private void autoSetGoalWeight(TemporaryProfile tempProfile) {
		tempProfile.targetWeightKg = structuredProgramWeightGoal(tempProfile.weightKg);
	}
	
	/**
	 * Scales by TARGET_WEIGHT_PERCENT: 100 kg gives 93 kg, and 80 kg gives 74.4 kg.
	 */
	public static float structuredProgramWeightGoal(float kg) {
		return kg*SignUpController.TARGET_WEIGHT_PERCENT;
	}
	
	private void showSignUpErrorDialog(SignUpResponse.Status status) {
		final int errorId;
		// Only the claimed-username and used-UPID statuses have their own messages; every other
		// status, including ERROR_UNKNOWN, gets the generic text.
		switch (status) {
			case ERROR_USERNAME_EXISTS:
				errorId = R.string.sign_up_username_claimed;
				break;

			case ERROR_UPID_USED:
				errorId = R.string.sign_up_upid_used;
				break;

			default:
				errorId = R.string.sign_up_error_unknown;
				break;
		}

		if (waitingDialog != null) {
			waitingDialog.dismiss();
		}

		// The UPID case gets a dialog whose contact-support button opens an email to the program's
		// support address; all other errors use the plain error dialog.
		if (status == SignUpResponse.Status.ERROR_UPID_USED) {
			errorDialog = SimpleDialog.createSimpleDialog(context).withTitle(R.string.sign_up_error_headline).disableAutoLink()
					.withPositiveButton(R.string.sign_up_error_contact_support).withNegativeButton(R.string.ok)
					.withText(errorId).withOnClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Only the positive button does more than dismiss.
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						String supportEmail = new ProgramConfigurationSettings(context).getSupportEmail();
						EmailUtils.composeEmail(context, supportEmail, null, null, context.getString(R.string.groups_feedback_email_picker_text));
						break;
					}
				}
			});
			
			errorDialog.show();
		}
		else {
			errorDialog = LoginSignUpUtils.showErrorDialog(context, R.string.sign_up_error_headline, errorId);
		}
	}
}
