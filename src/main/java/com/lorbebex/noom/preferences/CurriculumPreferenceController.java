/*
 * Fills a preference screen with read-only curriculum details and handles one actionable entry, a
 * sync row. The constructor looks up four preferences by keys taken from string resources. It then
 * builds one CurriculumSettings snapshot and writes the curriculum name, start date and last fetch
 * date into the titles of the matching preferences. Clicking the sync row starts an asynchronous
 * curriculum refresh and shows an informational dialog at once; this same object handles that
 * dialog's button. Titles are set only during construction, and nothing in this class rewrites
 * them after a sync.
 */
package com.lorbebex.noom.preferences;

import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.solveren.common.android.utils.DateFormatUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.solveren.wlc.curriculum.CurriculumDataRefresher;
import com.solveren.wlc.curriculum.CurriculumSettings;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.resources.R;

import java.util.Calendar;

import org.threeten.bp.LocalDate;

public class CurriculumPreferenceController implements DialogInterface.OnClickListener, Preference.OnPreferenceClickListener
{
    private FragmentContext context;
    private PreferenceScreen preferences;

    /**
     * Each is found in initialize and is null if the screen has no preference with that key. The
     * three display preferences are null-checked before a title is set.
     */
    private Preference syncCurriculumDataPreference;
    private Preference curriculumNamePreference;
    private Preference curriculumStartDatePreference;
    private Preference curriculumLastUpdatedPreference;

    public CurriculumPreferenceController(FragmentContext context, PreferenceScreen preferences)
    {
        this.context = context;
        this.preferences = preferences;

        // Must run before the update calls below, because they write into the preferences that
        // initialize finds.
        initialize();
        CurriculumSettings curriculumSettings = new CurriculumSettings(context);
        if(curriculumSettings != null)
        {
            updateCurriculumName(curriculumSettings);
            updateCurriculumStartDate(curriculumSettings);
            updateCurriculumLastUpdated(curriculumSettings);
        }
    }

    /**
     * Only the sync row gets a click listener. The other three preferences just receive titles.
     */
    public void initialize()
    {
        syncCurriculumDataPreference = preferences.findPreference(context.getString(R.string.key_preference_sync_curriculum_data));
        if (syncCurriculumDataPreference != null)
        {
            syncCurriculumDataPreference.setOnPreferenceClickListener(this);
        }

        curriculumNamePreference = preferences.findPreference(context.getString(R.string.key_preference_sync_curriculum_name));
        curriculumStartDatePreference = preferences.findPreference(context.getString(R.string.key_preference_sync_curriculum_start_date));
        curriculumLastUpdatedPreference = preferences.findPreference(context.getString(R.string.key_preference_sync_curriculum_last_updated));

    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // Matches against the stored sync preference, not a key, so any other preference routed
        // here does nothing but is still reported as handled.
        if (PreferenceControllerUtils.isSamePreference(preference, syncCurriculumDataPreference)) {
            // The refresh runs asynchronously with argument true. The dialog below opens without
            // waiting for it to finish.
            new CurriculumDataRefresher(context).refreshCurriculumAssignmentDataAsync(true);
            showResetDialog();
        }

        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The dialog's only button just closes it; the refresh that was already started is not
        // touched.
        dialog.dismiss();
    }

    private void showResetDialog()
    {
        SimpleDialog dialog = SimpleDialog.createSimpleDialog(context).withTitle(R.string.sync_curriculum_refresh_title)
                .withText(R.string.sync_curriculum_refresh_body)
                .withPositiveButton(R.string.simple_dialog_ok)
                .withOnClickListener(this);

        dialog.show();
    }


    /**
     * Chooses the name in steps: the default placeholder when there is no curriculum; otherwise
     * the configured name; if that is empty, the value of curriculum.name().
     */
    private void updateCurriculumName(CurriculumSettings curriculumSettings)
    {
        String curriculumName = context.getString(R.string.curriculum_default_value);
        Curriculum curriculum = curriculumSettings.getCurriculum();
        if (curriculum != null)
        {
            curriculumName = CurriculumConfigurationManager.getCurriculumName(curriculum, context);
            if(StringUtils.isEmpty(curriculumName))
            {
                curriculumName = curriculum.name();
            }
        }
        // The chosen text fills the curriculum_name_label format string, which becomes the
        // preference title.
        String titleText = context.getString(R.string.curriculum_name_label, curriculumName);
        if(curriculumNamePreference != null)
        {
            curriculumNamePreference.setTitle(titleText);
        }
    }

    /**
     * The stored start date is a LocalDate and is converted to a Calendar for the shared
     * formatter. If the stored date or the converted value is null, the placeholder stays.
     */
    private void updateCurriculumStartDate(CurriculumSettings curriculumSettings)
    {
        String curriculumStartDate = context.getString(R.string.curriculum_default_value);
        LocalDate localDate =  curriculumSettings.getCurriculumStartDate();
        Calendar date = null;
        if(localDate != null)
        {
            date = DateUtils.getCalendarFromLocalDate(localDate);
        }
        if(date != null)
        {
            curriculumStartDate = DateFormatUtils.formatDate(context, date, false);
        }
        String titleText = context.getString(R.string.curriculum_start_date_label, curriculumStartDate);
        if(curriculumStartDatePreference != null)
        {
            curriculumStartDatePreference.setTitle(titleText);
        }
    }

    /**
     * Same pattern as the start date, but the last fetch date is already a Calendar, so no
     * conversion is needed.
     */
    private void updateCurriculumLastUpdated(CurriculumSettings curriculumSettings)
    {
        String curriculumLastUpdated = context.getString(R.string.curriculum_default_value);
        Calendar date = curriculumSettings.getLastCurriculumFetchDate();
        if(date != null)
        {
            curriculumLastUpdated = DateFormatUtils.formatDate(context, date, false);
        }
        String titleText = context.getString(R.string.curriculum_last_updated_label, curriculumLastUpdated);
        if(curriculumLastUpdatedPreference != null)
        {
            curriculumLastUpdatedPreference.setTitle(titleText);
        }
    }
}
