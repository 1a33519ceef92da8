/*
 * Supplies Platinum-tier choices for the coach app configuration: preference labels and a dialog
 * saying a Platinum subscription exists, the OP default curriculum with server assignment allowed,
 * Platinum branding, and group-profile editing rules. It also records the first day Platinum was
 * seen and later reports the days since then as a user attribute. setFirstSeenDayIfNotSet must
 * therefore have run before extractDaysSinceFirstSeenIfSet can add anything.
 */
package com.lorbebex.noom;

import android.content.Context;
import android.preference.Preference;

import com.solveren.android.groups.NoomGroupsUtilities;
import com.solveren.common.android.branding.BrandingConfiguration;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.TimeUtils;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.wlc.coaching.data.CoachingDataAccess;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;
import com.lorbebex.resources.R;

import java.util.Calendar;

public class PlatinumAppConfiguration extends CoachAppConfiguration {

	@Override
	public void setRefreshProPreferenceLabels(Preference refreshPreference, Context context) {
		refreshPreference.setSummary(R.string.preferences_summary_refresh_platinum_exists);
		refreshPreference.setTitle(R.string.preferences_title_refresh_platinum_exists);
	}

	@Override
	public void showSubscriptionInformationDialog(Context context) {
		SimpleDialog.createSimpleDialog(context)
			.withTitle(R.string.refresh_platinum_exists_dialog_title)
			.withText(R.string.refresh_platinum_exists_dialog_text)
			.disableAutoLink()
			.makeLinksInDialogTextClickable()
			.withPositiveButton(R.string.ok)
			.show();
	}

	@Override
	public void setFirstSeenDayIfNotSet(Context context) {
		SettingsTable settingsTable = SettingsTable.getInstance(context);
		Calendar firstSeen = settingsTable.getCalendarSetting(Setting.SettingName.FIRST_DAY_SEEN_PLATINUM, null);
		// Only the first call stores a value, with the time truncated to the start of the day;
		// later calls leave it unchanged.
		if (firstSeen == null) {
			settingsTable.saveSettingsValue(Setting.SettingName.FIRST_DAY_SEEN_PLATINUM, DateUtils.getBeginningOfDay(Calendar.getInstance()));
		}
	}

	@Override
	public void extractDaysSinceFirstSeenIfSet(Context context, NoomUser noomUser) {
		SettingsTable settingsTable = SettingsTable.getInstance(context);
		Calendar firstSeen = settingsTable.getCalendarSetting(Setting.SettingName.FIRST_DAY_SEEN_PLATINUM, null);
		// Nothing is set on the user when no first-seen date was stored.
		if (firstSeen != null) {
			// Today is also truncated to the start of the day, so both values are day starts and
			// the time of day cannot affect the result.
			Calendar today = DateUtils.getBeginningOfDay(Calendar.getInstance());
			int difference =
					TimeUtils.getDateDifferenceInDays(today.getTimeInMillis(), firstSeen.getTimeInMillis());
			noomUser.setAttribute(NoomUserAttribute.DAYS_SINCE_PLATINUM_UPGRADE, difference);
		}
	}

	@Override
	public Curriculum getDefaultCurriculum(Context context) {
		return Curriculum.OP;
	}

	@Override
	public boolean allowServerCurriculumAssignment() {
		return true;
	}

	@Override
	public BrandingConfiguration getDefaultBrandingConfiguration(Context context) {
		return new PlatinumDefaultBrandingConfiguration(context);
	}

	@Override
	public boolean canEditGroupProfile(Context context) {
		// Requires a group member profile and also either group membership or an assigned coach; a
		// profile alone is not enough.
		return NoomGroupsUtilities.hasGroupMemberProfile(context) &&
			       (NoomGroupsUtilities.inNoomGroup(context) || CoachingDataAccess.hasCoach(context));
	}

}
