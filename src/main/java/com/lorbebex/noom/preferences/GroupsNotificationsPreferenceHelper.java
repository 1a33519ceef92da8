/*
 * Binds six checkbox preferences for group notifications to a GroupsNotificationSettings object.
 * Each checkbox is found by a key from string resources, set from the settings, and given this
 * object as its change listener. onPreferenceChange copies each new value into the settings by
 * key. The master show-notifications box also adds or removes the other five boxes from the
 * screen, and those five start removed when notifications are off. savePreferences calls
 * saveSettings, and the owning fragment calls it when it stops.
 */
package com.lorbebex.noom.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.solveren.android.groups.GroupsNotificationSettings;
import com.lorbebex.resources.R;

public class GroupsNotificationsPreferenceHelper implements Preference.OnPreferenceChangeListener
{
	private final PreferenceScreen preferences;
	private final GroupsNotificationSettings groupsNotificationSettings;
	private final Resources resources;

	/**
	 * Kept after lookup so that removed checkboxes can be added back later; once removed, they can
	 * no longer be found through the screen.
	 */
	CheckBoxPreference showNotificationPreference;
	CheckBoxPreference playSoundPreference;
	CheckBoxPreference vibratePreference;
	CheckBoxPreference phoneLightPreference;
	CheckBoxPreference alertOnPostsPreference;
	CheckBoxPreference alertOnCommentsPreference;

	/**
	 * Preference keys read from string resources; they must match the keys in the XML screen.
	 */
	private final String showNotificationsKey;
	private final String playSoundKey;
	private final String vibrateKey;
	private final String phoneLightKey;
	private final String alertOnPostsKey;
	private final String alertOnCommentsKey;

	public GroupsNotificationsPreferenceHelper(Context context, PreferenceScreen preferences)
	{
		this.preferences = preferences;
		resources = context.getResources();

		showNotificationsKey = resources.getString(R.string.groups_notifications_checkbox_show_notifications);
		playSoundKey = resources.getString(R.string.groups_notifications_checkbox_play_sound);
		vibrateKey = resources.getString(R.string.groups_notifications_checkbox_vibrate);
		phoneLightKey = resources.getString(R.string.groups_notifications_checkbox_phone_light);
		alertOnPostsKey = resources.getString(R.string.groups_notifications_checkbox_alert_on_posts);
		alertOnCommentsKey = resources.getString(R.string.groups_notifications_checkbox_alert_on_comments);

		groupsNotificationSettings = new GroupsNotificationSettings(context);

		initializePreferences();
	}

	public void initializePreferences()
	{
		showNotificationPreference = (CheckBoxPreference) preferences.findPreference(showNotificationsKey);
		showNotificationPreference.setChecked(groupsNotificationSettings.showNotifications());
		showNotificationPreference.setOnPreferenceChangeListener(this);

		playSoundPreference = (CheckBoxPreference) preferences.findPreference(playSoundKey);
		playSoundPreference.setChecked(groupsNotificationSettings.playSound());
		playSoundPreference.setOnPreferenceChangeListener(this);

		vibratePreference = (CheckBoxPreference) preferences.findPreference(vibrateKey);
		vibratePreference.setChecked(groupsNotificationSettings.vibrate());
		vibratePreference.setOnPreferenceChangeListener(this);

		phoneLightPreference = (CheckBoxPreference) preferences.findPreference(phoneLightKey);
		phoneLightPreference.setChecked(groupsNotificationSettings.phoneLight());
		phoneLightPreference.setOnPreferenceChangeListener(this);

		alertOnPostsPreference = (CheckBoxPreference) preferences.findPreference(alertOnPostsKey);
		alertOnPostsPreference.setChecked(groupsNotificationSettings.alertOnPosts());
		alertOnPostsPreference.setOnPreferenceChangeListener(this);

		alertOnCommentsPreference = (CheckBoxPreference) preferences.findPreference(alertOnCommentsKey);
		alertOnCommentsPreference.setChecked(groupsNotificationSettings.alertOnComments());
		alertOnCommentsPreference.setOnPreferenceChangeListener(this);

		// Removal comes after every listener and checked state is set, so the kept instances are
		// fully configured when they are re-added.
		if (!groupsNotificationSettings.showNotifications())
		{
			removePreferences();
		}

	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		String key = preference.getKey();
		// CheckBoxPreference reports its new value as a Boolean, which this cast relies on.
		final boolean newBooleanValue = (Boolean) newValue;
		if (key.equals(showNotificationsKey))
		{
			groupsNotificationSettings.setShowNotifications(newBooleanValue);
			// Turning the master box off hides the five dependent boxes, and turning it on shows
			// them again; their stored values are not changed.
			if (newBooleanValue)
			{
				addPreferences();
			}
			else
			{
				removePreferences();
			}
		}
		else if (key.equals(playSoundKey))
		{
			groupsNotificationSettings.setPlaySound(newBooleanValue);
		}
		else if (key.equals(vibrateKey))
		{
			groupsNotificationSettings.setVibrate(newBooleanValue);
		}
		else if (key.equals(phoneLightKey))
		{
			groupsNotificationSettings.setPhoneLight(newBooleanValue);
		}
		else if (key.equals(alertOnPostsKey))
		{
			groupsNotificationSettings.setAlertOnPosts(newBooleanValue);
		}
		else if (key.equals(alertOnCommentsKey))
		{
			groupsNotificationSettings.setAlertOnComments(newBooleanValue);
		}
		else
		{
			// Returning false for an unknown key rejects the change, so that preference keeps its
			// old value.
			return false;
		}
		return true;
	}

	private void addPreferences()
	{
		// Re-adds the instances kept in the fields, with the checked states they had when they
		// were removed.
		preferences.addPreference(playSoundPreference);
		preferences.addPreference(vibratePreference);
		preferences.addPreference(phoneLightPreference);
		preferences.addPreference(alertOnPostsPreference);
		preferences.addPreference(alertOnCommentsPreference);
	}

	private void removePreferences()
	{
		// Each preference is looked up by key in the screen; the fields keep the instances so
		// addPreferences can restore them.
		preferences.removePreference(preferences.findPreference(playSoundKey));
		preferences.removePreference(preferences.findPreference(vibrateKey));
		preferences.removePreference(preferences.findPreference(phoneLightKey));
		preferences.removePreference(preferences.findPreference(alertOnPostsKey));
		preferences.removePreference(preferences.findPreference(alertOnCommentsKey));
	}

	public void savePreferences()
	{
		groupsNotificationSettings.saveSettings();
	}
}
