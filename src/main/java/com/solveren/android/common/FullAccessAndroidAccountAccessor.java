/*
 * Process-wide singleton that picks one Google account from AccountManager, preferring a name
 * containing "@gmail." or "@googlemail.", otherwise the first listed, and caches it for later
 * calls.
 */
package com.solveren.android.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.solveren.common.utils.StringUtils;

@SuppressWarnings("deprecation")
public class FullAccessAndroidAccountAccessor implements AndroidAccountAccessor
{
	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	
	private final Context appContext;
	
	private Account cachedGoogleAccount = null;

	private static FullAccessAndroidAccountAccessor singletonInstance = null;
	
	private FullAccessAndroidAccountAccessor(Context appContext) {
		this.appContext = appContext;
	}
	
	/**
	 * Only the context from the first call is kept; later arguments are ignored.
	 */
	public static synchronized FullAccessAndroidAccountAccessor getInstance(Context applicationContext) {
		if (singletonInstance == null) {
			singletonInstance = new FullAccessAndroidAccountAccessor(applicationContext);
		}
		return singletonInstance;
	}
	
	@Override
	public String getGoogleAccountName() {
		Account account = getFirstGoogleAccountWithGmailPreferred();
		return account != null ? account.name : null;
	}

	// Requires android.permission.GET_ACCOUNTS
	
	private synchronized Account getFirstGoogleAccountWithGmailPreferred() {
		// Only a found account is cached; with no Google accounts the lookup repeats on every
		// call.
		if (cachedGoogleAccount == null) {
			Account[] googleAccounts = AccountManager.get(appContext).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
			for (Account account : googleAccounts) {
				// Prefer Gmail accounts
				if (account.name.toLowerCase(StringUtils.SERVER_LOCALE).contains("@gmail.") || account.name.toLowerCase(StringUtils.SERVER_LOCALE).contains("@googlemail.")) {
					cachedGoogleAccount = account;
					break;
				}
			}
			if (cachedGoogleAccount == null && googleAccounts.length > 0)
				cachedGoogleAccount = googleAccounts[0];
			
			return cachedGoogleAccount;
		} else
			return cachedGoogleAccount;
	}
}
