/*
 * Builds the top-level settings list. On view creation it walks a fixed array of title resource
 * ids, drops entries whose feature is switched off by app configuration or user status, adds a
 * version summary to the version entry, and feeds the rest to MainPreferenceAdapter. Each row
 * carries its title id as a view tag, and onItemClick maps that id back to the screen to open.
 * That screen is either a dedicated activity or a generic preference screen built from a filename
 * and a title resource. The FragmentContext set in onViewCreated is reused by clicks.
 */
package com.lorbebex.noom.preferences;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.solveren.common.android.AppConfiguration;
import com.solveren.wlc.ui.base.BasePreferenceFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.pro.ProSettingsActivity;
import com.lorbebex.resources.R;

import java.util.ArrayList;

public class MainPreferenceFragment extends ListFragment
        implements AdapterView.OnItemClickListener {

    private FragmentContext context;

    /**
     * Order here is the display order. The array belongs to each instance, and onViewCreated may
     * overwrite the pro settings id in it with the platinum id.
     */
    private int[] TITLE_RES_IDS = {
            R.string.preference_screen_title_account,
            R.string.preferences_title_apps_and_devices,
            R.string.preference_screen_title_curriculum,
            R.string.preference_screen_title_group_profile,
            R.string.preferences_screen_weight_loss,
            R.string.preference_screen_title_exercise_tracking,
            R.string.preference_screen_title_food_logging,
            R.string.preference_screen_title_notifications,
            R.string.preference_screen_title_units,
            R.string.preference_screen_title_pro_settings,
            R.string.preference_screen_title_export,
            R.string.noom_version_title,
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_preference_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = new FragmentContext(this);

        context.elevateActionBar();

        ArrayList<PreferenceItem> items = new ArrayList<>();
        for (int i = 0; i < TITLE_RES_IDS.length; i++) {
            // Each clause reads "not this entry, or its condition holds". Pro settings need a pro
            // user whose app does not bundle pro, export needs data export allowed, curriculum
            // needs server curriculum assignment, and group profile needs profile editing allowed.
            // Every other entry passes all four clauses.
            if ((TITLE_RES_IDS[i] != R.string.preference_screen_title_pro_settings ||
                    (NoomIntegrationUtils.isNoomProUser(context) && !AppConfiguration.get().isProBundled())) &&
                    (TITLE_RES_IDS[i] != R.string.preference_screen_title_export || AppConfiguration.get().allowDataExport()) &&
                    (TITLE_RES_IDS[i] != R.string.preference_screen_title_curriculum || AppConfiguration.get().allowServerCurriculumAssignment()) &&
                    (TITLE_RES_IDS[i] != R.string.preference_screen_title_group_profile || AppConfiguration.get().canEditGroupProfile(context))) {
                // Only the version entry gets a summary; the others keep null, which the adapter
                // hides.
                String summary = null;
                if (TITLE_RES_IDS[i] == R.string.noom_version_title) {
                    // Get version
                    summary = getVersionString(context);
                }
                // Platinum users see the platinum title instead. onItemClick treats both ids
                // alike, so the destination is the same.
                if (TITLE_RES_IDS[i] == R.string.preference_screen_title_pro_settings &&
                        NoomIntegrationUtils.isNoomPlatinumUser(context)) {
                    TITLE_RES_IDS[i] = R.string.preference_screen_title_platinum_settings;
                }
                items.add(new PreferenceItem(TITLE_RES_IDS[i], summary));
            }
        }
        MainPreferenceAdapter adapter = new MainPreferenceAdapter(context, items);
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(this);

        context.setTitle(R.string.home_menu_settings);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on the title id tag set by MainPreferenceAdapter.getView rather than on
        // position, because filtering shifts positions between users. The version entry matches no
        // branch, so tapping it does nothing.
        int titleResId = (int) view.getTag();
        if (titleResId == R.string.preference_screen_title_account) {
            context.startActivity(new Intent(context, AccountPreferenceActivity.class));
        } else if (titleResId == R.string.preferences_title_apps_and_devices) {
            // Generic screens go through BasePreferenceFragment.getIntent with a preference
            // filename resource and a title resource. Some entries use one title id in the list
            // and another for the opened screen, as the weight loss and food logging entries do.
            context.startActivity(BasePreferenceFragment.getIntent(context,
                    R.string.preference_filename_apps_and_devices,
                    R.string.preferences_title_apps_and_devices));
        } else if (titleResId == R.string.preferences_screen_weight_loss) {
            context.startActivity(BasePreferenceFragment.getIntent(context,
                    R.string.preference_filename_weight_loss,
                    R.string.preferences_title_weight_loss));
        } else if (titleResId == R.string.preference_screen_title_exercise_tracking) {
            context.startActivity(new Intent(context, ExercisePreferenceActivity.class));
        } else if (titleResId == R.string.preference_screen_title_food_logging) {
            context.startActivity(BasePreferenceFragment.getIntent(context,
                    R.string.preference_filename_food,
                    R.string.preferences_title_food_logging));
        } else if (titleResId == R.string.preference_screen_title_notifications) {
            context.startActivity(BasePreferenceFragment.getIntent(context,
                    R.string.preference_filename_notifications,
                    R.string.preferences_title_notifications));
        } else if (titleResId == R.string.preference_screen_title_units) {
            context.startActivity(BasePreferenceFragment.getIntent(context,
                    R.string.preference_filename_units,
                    R.string.preferences_title_units));
        } else if (titleResId == R.string.preference_screen_title_pro_settings ||
                titleResId == R.string.preference_screen_title_platinum_settings) {
            context.startActivity(ProSettingsActivity.getIntentToLaunchProSettings(context));
        } else if (titleResId == R.string.preference_screen_title_export) {
            context.startActivity(new Intent(context, ExportPreferenceActivity.class));
        } else if (titleResId == R.string.preference_screen_title_curriculum) {
            context.startActivity(new Intent(context, CurriculumPreferenceActivity.class));
        } else if (titleResId == R.string.preference_screen_title_group_profile) {
            context.startActivity(new Intent(context, GroupProfileEditActivity.class));
        }
    }

    /**
     * Returns the formatted version line built from the installed package's versionName. If the
     * package lookup fails it returns null, and the row then shows no subtitle.
     */
    private String getVersionString(FragmentContext context) {
        String versionString = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionString = getString(R.string.noom_version_running, info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionString;
    }

    /**
     * Pairs a title string resource id with an optional subtitle; the id also serves as the row's
     * identity for click handling.
     */
    protected class PreferenceItem {

        private int titleResId;
        private String subtitle;

        protected PreferenceItem(int titleResId, String subtitle) {
            this.titleResId = titleResId;
            this.subtitle = subtitle;
        }

        protected int getTitle() {
            return titleResId;
        }

        protected String getSubtitle() {
            return subtitle;
        }
    }
}
