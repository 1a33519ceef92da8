/*
 * Stores the signed-in Account and the current AccessToken as JSON entries in the "Account"
 * preferences file, through PreferenceFileHelper. Two older preference files are only read, for
 * data kept by earlier sign-in schemes. When a stored account can't be read back, or a null
 * account is written, an event goes to the unauthenticated tracker. Those events carry the package
 * name, an error tag and, where relevant, a stack trace, the key names in the file, or the account
 * type, but never field values. Refresh-token changes rebuild the whole Account and write it back
 * through setAccount.
 */
package com.solveren.android.accounts;

import android.content.Context;
import android.support.annotation.Nullable;

import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.oauth2.IAccountSettings;
import com.solveren.common.utils.JsonUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.security.AuthenticationCredentialsType;
import com.solveren.shared.security.UnauthenticatedEventActionWhitelist;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

public class AccountSettings implements IAccountSettings {
	/**
	 * Keys of the two JSON entries in the "Account" file.
	 */
	private static String SETTINGS_FILE_NAME = "Account";

	private static String ACCOUNT_KEY = "USER_ACCOUNT";
	private static String ACCESS_TOKEN_KEY = "ACCESS_TOKEN";

	@Deprecated
	private static String LEGACY_COACH_SETTINGS_FILE_NAME = "AccountSettings";
	@Deprecated
	private static final String LEGACY_COACH_KEY_IS_SIGNED_IN_TO_ACCOUNT = "KEY_IS_SIGNED_IN_TO_ACCOUNT";
	@Deprecated
	private static final String LEGACY_COACH_KEY_ACCOUNT_EMAIL = "accountEmail";
	@Deprecated
	private static final String LEGACY_COACH_KEY_FB_ID = "fbId";
	@Deprecated
	private static final String LEGACY_COACH_KEY_GPLUS_ID = "gPlusId";

	@Deprecated
	private static final String LEGACY_HEALTH_SETTINGS_FILE_NAME = "HealthSettings";
	@Deprecated
	private static final String LEGACY_HEALTH_KEY_ACTIVATION_CODE = "activation_code";


	/**
	 * The current file is read and written; the two legacy helpers below are only read.
	 */
	private final PreferenceFileHelper helper;

	@Deprecated
	private final PreferenceFileHelper legacyHealthSettingsHelper;
	@Deprecated
	private final PreferenceFileHelper legacyCoachSettingsHelper;

	private Context context;

	public AccountSettings(Context context) {
		this.context = context;
		this.helper = new PreferenceFileHelper(context, SETTINGS_FILE_NAME);
		this.legacyHealthSettingsHelper = new PreferenceFileHelper(context, LEGACY_HEALTH_SETTINGS_FILE_NAME);
		this.legacyCoachSettingsHelper = new PreferenceFileHelper(context, LEGACY_COACH_SETTINGS_FILE_NAME);
	}

	@Override
	@Nullable
	public Account getAccount() {
		// A null here can mean the key is missing or its JSON could not be parsed; the hasKey
		// check below tells them apart and reports only the second case.
		Account account = helper.getJson(ACCOUNT_KEY, Account.class);

		if (helper.hasKey(ACCOUNT_KEY) && account == null) {
			//
			// If we're here, it means:
			// 1) our settings file exists, and 2) we have an account value already stored in our settings file
			// AND
			// 3) yet somehow we couldn't parse it into an Account object (and thus had some kind of error)
			//
			CoachBaseApi.unauthenticatedEventTracker(UnauthenticatedEventActionWhitelist.ACCOUNT_SETTINGS_ERROR)
					.withInfoComponent("packageName", context.getPackageName())
					.withInfoComponent("error", "getAccount")
					.withInfoComponent("accountSettingsRaw", dumpContentsToJson())
					.send();
		}

		// Both cases return null, so callers see a corrupt entry the same way as no account.
		return account;
	}

	/**
	 * Reads and parses the stored JSON on every call, so it can also send the parse-error event.
	 */
	public boolean hasAccount() {
		return getAccount() != null;
	}

	@Override
	public void setAccount(Account newAccount) {
		// A null account is reported with a stack trace and then removes the entry instead of
		// storing anything.
		if (newAccount == null) {
			CoachBaseApi.unauthenticatedEventTracker(UnauthenticatedEventActionWhitelist.ACCOUNT_SETTINGS_ERROR)
					.withInfoComponent("packageName", context.getPackageName())
					.withInfoComponent("error", "setAccountNull")
					.withInfoComponent("stackTrace", DebugUtils.getStackInfo().toString())
					.send();

			helper.removeKey(ACCOUNT_KEY);
		} else {
			helper.setJson(ACCOUNT_KEY, newAccount);
			//
			// We are checking getAccount which should not be null, because in the previous line
			// we just set it
			//
			if (getAccount() == null) {
				CoachBaseApi.unauthenticatedEventTracker(UnauthenticatedEventActionWhitelist.ACCOUNT_SETTINGS_ERROR)
						.withInfoComponent("packageName", context.getPackageName())
						.withInfoComponent("error", "setAccountNotNull_getAccountNull")
						.withInfoComponent("stackTrace", DebugUtils.getStackInfo().toString())
						.withInfoComponent("newAccountRaw", String.valueOf(newAccount.type))
						.send();
			}
		}
	}

	@Override
	public void revokeRefreshToken() {
		// Clears only the refresh token and keeps the other account fields; does nothing when no
		// account is stored.
		setRefreshToken(null);
	}

	public void setRefreshToken(String refreshToken) {
		Account account = getAccount();

		if (account != null) {
			// Account fields are final, so a copy is built with every field but refreshToken
			// unchanged, then stored through setAccount and its checks.
			Account accountWithNewRefreshToken = new Account(account.type, account.principal, account.accountEmail, account.accessCode, refreshToken);
			setAccount(accountWithNewRefreshToken);
		}
	}

	@Override
	@Nullable
	public AccessToken getAccessToken() {
		return helper.getJson(ACCESS_TOKEN_KEY, AccessToken.class);
	}

	@Override
	public void setAccessToken(AccessToken accessToken) {
		// Null removes the entry instead of writing a null JSON value.
		if (accessToken == null) {
			helper.removeKey(ACCESS_TOKEN_KEY);
		} else {
			helper.setJson(ACCESS_TOKEN_KEY, accessToken);
		}
	}

	@Deprecated
	public boolean hasLegacyHealthActivationCode() {
		// True whenever the key holds any string, including an empty one.
		return (legacyHealthSettingsHelper.getString(LEGACY_HEALTH_KEY_ACTIVATION_CODE, null) != null);
	}

	@Deprecated
	public boolean isSignedInToLegacyAccount() {
		// Defaults to false when the legacy file or key is missing.
		return legacyCoachSettingsHelper.getBoolean(LEGACY_COACH_KEY_IS_SIGNED_IN_TO_ACCOUNT, false);
	}

	@Deprecated
	public String getLegacyAccountEmail() {
		return legacyCoachSettingsHelper.getString(LEGACY_COACH_KEY_ACCOUNT_EMAIL, null);
	}

	@Deprecated
	public String getLegacyFbId() {
		return legacyCoachSettingsHelper.getString(LEGACY_COACH_KEY_FB_ID, null);
	}

	@Deprecated
	public String getLegacyGooglePlus() {
		return legacyCoachSettingsHelper.getString(LEGACY_COACH_KEY_GPLUS_ID, null);
	}

	/**
	 * Names every entry in the Account file, without its value, so no access code or token is
	 * sent with an error event.
	 */
	public String dumpContentsToJson() {
		return JsonUtils.toJsonNoRethrow(helper.getSharedPreferences().getAll().keySet());
	}

	@Deprecated
	public AuthenticationCredentialsType getLegacyAccountTypeForUser() {
		// Checked in order Facebook id, then Google+ id, then email, with empty strings counting
		// as absent; for example an empty fbId and a gPlusId of "x" gives GOOGLE_PLUS, and none of
		// the three gives null.
		return !StringUtils.isEmpty(getLegacyFbId()) ? AuthenticationCredentialsType.FACEBOOK :
				(!StringUtils.isEmpty(getLegacyGooglePlus()) ? AuthenticationCredentialsType.GOOGLE_PLUS :
						(!StringUtils.isEmpty(getLegacyAccountEmail()) ? AuthenticationCredentialsType.EMAIL_AND_PASSWORD : null));
	}
}
