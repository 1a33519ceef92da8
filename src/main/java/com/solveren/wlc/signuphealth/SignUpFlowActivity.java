/*
 * Runs the health sign-up flow as five pages shown in order: profile, photo capture, photo
 * confirmation, current weight, and username/password. It can first show an introductory popup
 * supplied by the branding configuration. It manages a "next" action-bar button that advances
 * through the base class, hiding it on the photo-capture page and restoring it afterwards. Two
 * static helpers build the stored group profile and update it: they load it or create defaults,
 * then copy in the nickname setting and the temporary profile values before saving it back.
 */
package com.solveren.wlc.signuphealth;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.solveren.android.groups.NoomGroupsLocalSettings;
import com.solveren.android.groups.signup.GroupsPhotoConfirmFragment;
import com.solveren.android.groups.signup.GroupsPhotoTakeFragment;
import com.solveren.common.android.branding.BrandingConfiguration;
import com.solveren.shared.groups.model.GroupProfileData;
import com.solveren.wlc.ui.base.MenuUtils;
import com.solveren.wlc.ui.base.MultiPageActivity;
import com.solveren.wlc.ui.common.FullscreenDialog;
import com.solveren.wlc.ui.tasklist.taskviews.fourdayramp.CurrentWeightFragment;
import com.lorbebex.calorific.CalorificDatabase;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.common.android.utils.LocaleUtils;
import com.lorbebex.noom.setup.TemporaryProfile;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * This flow asks the user to complete his profile
 */
public class SignUpFlowActivity extends MultiPageActivity {
    /**
     * Captured in onCreateOptionsMenu and null until then, which is why onPageChanging checks it
     * before touching the menu.
     */
    private Menu menu;
    /**
     * onPageChanging looks pages up by the indices it receives, so this list must stay in the same
     * order as the one passed to showPages.
     */
    private ArrayList<Fragment> pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The popup is optional, and a null result means this branding has none to show.
        FullscreenDialog introductoryPopup = BrandingConfiguration.get(this).getIntroductoryPopup();
        if (introductoryPopup != null) {
            introductoryPopup.show();
        }

        setActionbarTitle("");

        hasBackEnabled = false;
        pages = new ArrayList<Fragment>();

        pages.add(new ProfileFragment());
        pages.add(new GroupsPhotoTakeFragment());
        pages.add(new GroupsPhotoConfirmFragment());
        pages.add(new CurrentWeightFragment());
        pages.add(new UsernamePasswordFragment());

        showPages(pages);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.next_button, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isClickHandled = true;
        // "Next" goes through the base class's showNextPageIfAllowed; any other item falls through
        // to the default handling.
        if (item.getItemId() == R.id.action_next) {
            showNextPageIfAllowed();
        } else {
            isClickHandled = super.onOptionsItemSelected(item);
        }
        return isClickHandled;
    }

    @Override
    protected void onPageChanging(int pageIndexTo, int pageIndexFrom) {
        // The photo-capture page drops the next button. When a later page is reached, the menu
        // then has no visible items, so the next button is inflated and styled again. The
        // hasVisibleItems check stops a second copy from being inflated on pages where it is still
        // present.
        if (menu != null && pages.get(pageIndexTo) instanceof GroupsPhotoTakeFragment) {
            menu.removeItem(R.id.action_next);
        } else if (menu != null && !menu.hasVisibleItems()) {
            getMenuInflater().inflate(R.menu.next_button, menu);
            MenuUtils.styleActionBarMenuItems(getWindow(), menu);
        }
        super.onPageChanging(pageIndexTo, pageIndexFrom);
    }

    /**
     * Returns the stored group profile or, if none is stored, a new one with the current language,
     * the device's GMT offset and this app's package name. The offset is in seconds and is taken
     * from the raw offset, which ignores daylight saving. For example, UTC+2 gives 7,200,000 ms,
     * which becomes 7200.
     */
    public static GroupProfileData initProfileData(Context context) {
        NoomGroupsLocalSettings groupsLocalSettings = new NoomGroupsLocalSettings(context);
        GroupProfileData initialUserData = groupsLocalSettings.getGroupProfileData();
        if (initialUserData == null) {
            initialUserData = new GroupProfileData();
            initialUserData.language = LocaleUtils.getCurrentLanguage();
            initialUserData.gmtOffsetInSeconds = TimeZone.getDefault().getRawOffset() / 1000;
            initialUserData.setSourcePackageName(context.getPackageName());
        }
        return initialUserData;
    }

    /**
     * Read, merge and write: going through initProfileData means a first-time user gets the
     * defaults before the verified values are applied. The name comes from the stored NICKNAME
     * setting. Age, gender, height (cm) and current and target weight (kg) are copied from the
     * TemporaryProfile singleton. The result overwrites the stored profile.
     */
    public static void updateGroupProfileData(Context context) {
        GroupProfileData groupProfileData = SignUpFlowActivity.initProfileData(context);

        TemporaryProfile temporaryProfile = TemporaryProfile.getInstance();
        CalorificDatabase db = CalorificDatabase.getInstance(context);
        SettingsTable settingsTable = new SettingsTable(db);

        Setting name = settingsTable.getSetting(Setting.SettingName.NICKNAME);

        groupProfileData.name = name.value;

        groupProfileData.verifiedAge = temporaryProfile.age;
        groupProfileData.verifiedGender = temporaryProfile.gender;
        groupProfileData.verifiedHeight = temporaryProfile.heightCm;
        groupProfileData.verifiedCurrentWeight = temporaryProfile.weightKg;
        groupProfileData.verifiedTargetWeight = temporaryProfile.targetWeightKg;

        NoomGroupsLocalSettings groupsLocalSettings = new NoomGroupsLocalSettings(context);
        groupsLocalSettings.setGroupProfileData(groupProfileData);
    }
}
