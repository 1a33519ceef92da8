/*
 * Adds two entries to the accounts preference screen when a product permission expiration date is
 * stored. One entry opens ActivationCodeUpdateActivity in its cancellable update mode, and the
 * other shows the formatted expiration date. onCreated runs for any created preference fragment
 * but acts only when the screen key matches the accounts key. Each entry is looked up by its key
 * before it is added, so running this again adds no duplicates.
 */
package com.solveren.wlc.programpermission;

import android.graphics.Typeface;
import android.preference.PreferenceScreen;
import android.view.View;

import com.solveren.common.android.utils.DateFormatUtils;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.ui.fonts.CustomFont;
import com.lorbebex.common.android.ui.fonts.CustomFontPreference;
import com.lorbebex.noom.preferences.OnPreferenceFragmentCreatedListener;
import com.lorbebex.resources.R;

import java.util.Calendar;

public class AddProgramExpirationToPreferenceScreenCustomizer implements OnPreferenceFragmentCreatedListener {

	private static final String PROGRAM_ID_PREFERENCE_KEY = "PROGRAM_ID_PREFERENCE_KEY";
	private static final String PROGRAM_ID_EXPIRATION_DATE_PREFERENCE_KEY = "PROGRAM_ID_EXPIRATION_DATE_PREFERENCE_KEY";

	@Override
	public void onCreated(FragmentContext fragmentContext, View fragmentRootView, PreferenceScreen preferenceScreen) {
		// hasKey is checked first so that equals is never called on a missing key.
		if (preferenceScreen.hasKey()
				&& preferenceScreen.getKey().equals(fragmentContext.getString(R.string.key_preference_screen_accounts))) {
			customizeAccountPreferences(fragmentContext, fragmentRootView, preferenceScreen);
		}
	}

	public void customizeAccountPreferences(FragmentContext context, View fragmentRootView, PreferenceScreen preferenceScreen) {
		ProgramPermissionSettings permissionSettings = new ProgramPermissionSettings(context);
		Calendar programExpirationDate = permissionSettings.getProductPermissionExpirationDate();

		// With no date in either the new or the old preference file, nothing is added.
		if (programExpirationDate != null) {
			// The font is loaded once from assets and shared by both entries.
			Typeface typeface = Typeface.createFromAsset(context.getAssets(), CustomFont.REGULAR.getPath());

			if (preferenceScreen.findPreference(PROGRAM_ID_PREFERENCE_KEY) == null) {
				CustomFontPreference pref = new CustomFontPreference(context, null);
				pref.setKey(PROGRAM_ID_PREFERENCE_KEY);
				pref.setTypeface(typeface);
				pref.setTitle(R.string.program_id_preference_title);
				pref.setSummary(R.string.program_id_preference_summary);
				pref.setIntent(ActivationCodeUpdateActivity.getIntentToUpdateActivationCode(context));
				preferenceScreen.addPreference(pref);
			}

			if (preferenceScreen.findPreference(PROGRAM_ID_EXPIRATION_DATE_PREFERENCE_KEY) == null) {
				final CustomFontPreference pref = new CustomFontPreference(context, null);
				pref.setKey(PROGRAM_ID_EXPIRATION_DATE_PREFERENCE_KEY);
				pref.setTypeface(typeface);
				pref.setTitle(R.string.program_id_expiration_date_preference_title);
				// The summary is set only when the entry is created, so an entry that already
				// exists keeps the date it was given before.
				String formattedDate = DateFormatUtils.formatDate(context, programExpirationDate, true);
				String summary = context.getString(R.string.program_id_expiration_date_preference_summary, formattedDate);
				pref.setSummary(summary);
				preferenceScreen.addPreference(pref);
			}
		}
	}
}
