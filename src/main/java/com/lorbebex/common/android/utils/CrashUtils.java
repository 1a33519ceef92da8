/*
 * Adds user and build details to Crashlytics crash reports: the preferred email, the access code
 * as user identifier, whether and how the user is signed in, Noom subscription flags and local
 * configuration flags. A second method records which file a preloaded database currently uses.
 */
package com.lorbebex.common.android.utils;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.databases.PreloadedDatabaseDefinition;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.calorific.SettingsTableHelper;
import com.lorbebex.noom.NoomIntegrationUtils;

public class CrashUtils
{
	public static void populateCrashlyticsUserInformation(Context context)
	{
		// First, email
		String usersEmail = SettingsTableHelper.getPreferredEmail(context);
		// The email is set only when StringUtils.isEmpty reports it as non-empty, so blank values
		// are not sent.
		if (!StringUtils.isEmpty(usersEmail))
		{
			Crashlytics.setUserEmail(usersEmail);
		}

		// Second, access code
		String accessCode = new AccessCodeSettings(context).getAccessCode();
		if (accessCode != null)
		{
			Crashlytics.setUserIdentifier(accessCode);
		}
		
		// Third, the kind of account
		AccountSettings accountSettings = new AccountSettings(context);
		Crashlytics.setBool("signedIn", accountSettings.hasAccount());
		// credentialsType and principal are read from getAccount() only after hasAccount() returns
		// true, so signed-out users get just signedIn=false.
		if (accountSettings.hasAccount())
		{
			Crashlytics.setString("credentialsType", accountSettings.getAccount().type.name());
			Crashlytics.setString("principal", accountSettings.getAccount().principal);
		}
		
		Crashlytics.setBool("isProUser", NoomIntegrationUtils.isNoomProUser(context));
		Crashlytics.setBool("isPlatinumUser", NoomIntegrationUtils.isNoomPlatinumUser(context));
		Crashlytics.setBool("isProgramUser", NoomIntegrationUtils.isStructuredProgramUser(context));

		// Others
		Crashlytics.setBool("debug", LocalConfigurationFlags.DEBUG_USER);
		Crashlytics.setBool("employee", LocalConfigurationFlags.IS_NOOM_EMPLOYEE);
	}

	public static <E extends PreloadedDatabaseDefinition<E>> void populateCrashlyticsWithDatabaseVersion(PreloadedDatabase<E> database)
	{
		// The database name is the key and its current filename the value, so each database gets
		// its own entry and a later call for the same database replaces it.
		Crashlytics.setString(database.getName(), database.getCurrentFilename());
	}
}
