/*
 * Binds behaviour to the account preference screen: the constructor looks up each preference by
 * its string-resource key, attaches this controller as the click listener, and fills in titles and
 * summaries. Most preferences are null-checked, so a missing entry is skipped; the access code
 * preference is not checked. Clicks either toggle auto upload, refresh or show the paid status,
 * open the data restore screen, or open an email subscription dialog. The pro-refresh callback and
 * the dialog button callback also land here, and each refreshes the affected item afterwards. The
 * dialog choice is saved as a setting and followed by a delayed server sync.
 */
package com.lorbebex.noom.preferences;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.TypefaceSpan;
import android.widget.Toast;

import com.solveren.android.accounts.Account;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.common.android.AppConfiguration;
import com.solveren.wlc.signup.AccountDataRestoreActivity;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.calorific.CalorificDatabase;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.calorific.replication.CalorificReplicationService;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.pro.OnProStatusSetListener;
import com.lorbebex.resources.R;

public class AccountPreferenceController implements DialogInterface.OnClickListener, Preference.OnPreferenceClickListener, OnProStatusSetListener {

    private FragmentContext context;
    /**
     * Screen whose preferences this controller looks up, edits and removes.
     */
    private PreferenceScreen preferences;

    private SettingsTable settingsTable;
    private UserSettings userSettings;

    private CheckBoxPreference autoSendTracksPreference;
    private Preference linkedEmailPreference;
    private Preference accessCodePreference;
    private Preference refreshProPreference;
    private Preference syncUserDataPreference;
    private Preference subscribeToEmailPreference;

    public AccountPreferenceController(FragmentContext context, PreferenceScreen preferences) {
        this.context = context;
        this.preferences = preferences;
        initialize();
    }

    private void initialize() {
        settingsTable = new SettingsTable(CalorificDatabase.getInstance(context));
        userSettings = new UserSettings(context);

        // Not null-checked; updateAccessCodeItem sets its title unconditionally.
        accessCodePreference = preferences.findPreference(context.getString(R.string.key_preference_access_code));

        // remove UPID "activation" preference for noom pro users.
        if (NoomIntegrationUtils.isPaidUser(context)) {
            Preference upidActivationPreference = preferences.findPreference(context.getString(R.string.key_preference_upid_activation));
            preferences.removePreference(upidActivationPreference);
        }

        autoSendTracksPreference = (CheckBoxPreference) preferences.findPreference(context.getString(R.string.key_auto_send_tracks));
        if (autoSendTracksPreference != null) {
            autoSendTracksPreference.setOnPreferenceClickListener(this);
            autoSendTracksPreference.setChecked(userSettings.isAutoUploadEnabled());
        }
        linkedEmailPreference = preferences.findPreference(context.getString(R.string.key_preference_linked_email));
        refreshProPreference = preferences.findPreference(context.getString(R.string.key_preference_refresh_noom_pro));
        if (refreshProPreference != null) {
            refreshProPreference.setOnPreferenceClickListener(this);
        }
        syncUserDataPreference = preferences.findPreference(context.getString(R.string.key_preference_sync_user_data));
        if (syncUserDataPreference != null) {
            syncUserDataPreference.setOnPreferenceClickListener(this);
        }
        subscribeToEmailPreference = preferences.findPreference(context.getString(R.string.key_preference_subscribe_to_email));
        if (subscribeToEmailPreference != null) {
            subscribeToEmailPreference.setOnPreferenceClickListener(this);
        }

        updateAccessCodeItem();
        updateLinkedEmailItem();
        updateRefreshProItem();
        updateSyncUserDataItem();
        updateSubscribeToEmailItem();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (PreferenceControllerUtils.isSamePreference(preference, autoSendTracksPreference)) {
            // Preference click handling runs after the checkbox has toggled, so isChecked already
            // holds the new state being saved.
            userSettings.setAutoUploadEnabled(autoSendTracksPreference.isChecked());
        } else if (PreferenceControllerUtils.isSamePreference(preference, refreshProPreference)) {
            if (NoomIntegrationUtils.isPaidUser(context)) {
                AppConfiguration.get().showSubscriptionInformationDialog(context);
            } else {
                // On a refresh request from a non-paid user, this controller is passed as the
                // listener, so onProStatusSet shows the outcome; the toast only announces that the
                // refresh has started.
                NoomIntegrationUtils.asynchronouslyRefreshNoomProStatus(
                        context,
                        true,
                        false,
                        this);
                Toast.makeText(context, R.string.toast_text_refresh_pro_start, Toast.LENGTH_SHORT).show();
            }
        } else if (PreferenceControllerUtils.isSamePreference(preference, syncUserDataPreference)) {
            AccountDataRestoreActivity.launch(context);
        } else if (PreferenceControllerUtils.isSamePreference(preference, subscribeToEmailPreference)) {
            showEmailDialog();
        }
        // Every click is reported as handled, including clicks on preferences matched by none of
        // the branches.
        return true;
    }

    private void updateAccessCodeItem() {
        // substring(0, 4) requires the code to have at least four characters.
        String accessCode = new AccessCodeSettings(context).getAccessCode();

        // split for visual cues
        String title = context.getString(
                R.string.access_code_label,
                accessCode.substring(0, 4),
                accessCode.substring(4));

        // highlight both parts with a background color and monospace font
        int titleLength = title.length();
        // The span offsets count back from the end of the formatted title. They line up only when
        // it ends with a four-character first part, one separator character, and a four-character
        // second part. Example: the code ABCD1234 gives a title ending in "ABCD 1234"; for a title
        // of length 15, the spans cover 6–10 and 11–15.
        int itemFirstStart = titleLength - 9;
        int itemFirstEnd = titleLength - 5;
        int itemSecondStart = titleLength - 4;
        int itemSecondEnd = titleLength;
        int accessCodeColor = context.getResources().getColor(R.color.grey_light);
        Spannable coloredTitleText = new SpannableString(title);
        coloredTitleText.setSpan(new BackgroundColorSpan(accessCodeColor), itemFirstStart, itemFirstEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        coloredTitleText.setSpan(new BackgroundColorSpan(accessCodeColor), itemSecondStart, itemSecondEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        coloredTitleText.setSpan(new TypefaceSpan("monospace"), itemFirstStart, itemFirstEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        coloredTitleText.setSpan(new TypefaceSpan("monospace"), itemSecondStart, itemSecondEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        accessCodePreference.setTitle(coloredTitleText);
    }

    private void updateLinkedEmailItem() {
        if (linkedEmailPreference != null) {
            // When account linking is off, the item is removed from the screen entirely.
            if (AppConfiguration.get().allowAccountLinking() == false) {
                preferences.removePreference(linkedEmailPreference);
            } else {
                Account user = new AccountSettings(context).getAccount();
                final int titleResourceId;
                // FACEBOOK and GOOGLE_PLUS get their own wording; every other account type falls
                // back to the email wording.
                switch (user.type) {
                    case FACEBOOK:
                        titleResourceId = R.string.preferences_account_facebook;
                        break;
                    case GOOGLE_PLUS:
                        titleResourceId = R.string.preferences_account_google_plus;
                        break;
                    default:
                        titleResourceId = R.string.preferences_account_email;
                        break;
                }
                String title = context.getString(titleResourceId, user.accountEmail);
                linkedEmailPreference.setSummary(title);
                linkedEmailPreference.setTitle(R.string.account_linked_title);
                // The item is shown as information only: its listener is cleared and it is
                // disabled.
                linkedEmailPreference.setOnPreferenceClickListener(null);
                linkedEmailPreference.setEnabled(false);
            }
        }
    }

    private void updateRefreshProItem() {
        if (refreshProPreference != null) {
            AppConfiguration.get().setRefreshProPreferenceLabels(refreshProPreference, context);
        }
    }

    private void updateSyncUserDataItem() {
        if (syncUserDataPreference != null) {
            AccountSettings accountSettings = new AccountSettings(context);
            if (!accountSettings.hasAccount()) {
                // Only ever disables the item; nothing here enables it again.
                syncUserDataPreference.setEnabled(false);
            }
        }
    }

    private void updateSubscribeToEmailItem() {
        if (subscribeToEmailPreference != null) {
            Setting setting = settingsTable.getSetting(Setting.SettingName.EMAIL_PERMISSION);
            // The stored value is the string form of a boolean. Only the exact text "true" counts
            // as subscribed; a missing setting or any other text shows the subscribe summary.
            if (setting != null && setting.value.equals(Boolean.toString(true))) {
                subscribeToEmailPreference.setSummary(R.string.subscribe_to_email_preference_summary_unsubscribe);
            } else {
                subscribeToEmailPreference.setSummary(R.string.subscribe_to_email_preference_summary_subscribe);
            }
        }
    }

    private void showEmailDialog() {
        SimpleDialog.createSimpleDialog(context)
                .withTitle(R.string.subscribe_to_email_dialog_title)
                .withText(R.string.subscribe_to_email_dialog_text)
                .withPositiveButton(R.string.simple_dialog_ok)
                .withNegativeButton(R.string.subscribe_to_email_dialog_negative)
                .withOnClickListener(this)
                .show();
    }

    private void updateEmailSubscriptionSetting(boolean subscribed) {
        Setting setting = new Setting(Setting.SettingName.EMAIL_PERMISSION, Boolean.toString(subscribed));
        settingsTable.saveSetting(setting);
    }

    @Override
    public void onProStatusSet(final boolean isNoomProUser) {
        // Posted to the UI thread because this callback comes from an asynchronous status refresh,
        // and it updates preferences and shows a dialog.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateRefreshProItem();
                final String title;
                final String summary;
                if (isNoomProUser) {
                    title = context.getString(R.string.refresh_pro_success_dialog_title);
                    summary = context.getString(R.string.refresh_pro_success_dialog_summary);
                } else {
                    title = context.getString(R.string.refresh_pro_failure_dialog_title);
                    String proEmail = context.getString(R.string.support_email_pro);
                    // The failure text is formatted with the pro support address as its argument.
                    summary = context.getString(R.string.refresh_pro_failure_dialog_summary, proEmail);
                }
                SimpleDialog.createSimpleDialog(context)
                        .withTitle(title)
                        .withText(summary)
                        .withPositiveButton(R.string.simple_dialog_ok)
                        .show();
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button subscribes. The negative button, or any other button value,
        // stores false.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            updateEmailSubscriptionSetting(true);
        } else {
            updateEmailSubscriptionSetting(false);
        }

        // The summary is reread from the table after the save, so it reflects the value just
        // stored.
        updateSubscribeToEmailItem();
        dialog.dismiss();
        CalorificReplicationService.scheduleDelayedSyncToServer(context);
    }
}
