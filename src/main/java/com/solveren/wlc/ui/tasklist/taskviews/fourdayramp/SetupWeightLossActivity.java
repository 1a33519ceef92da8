/*
 * Runs the weight-loss setup as three pages, current weight, target weight and intensity, each
 * writing into the shared temporary profile. Leaving a weight page copies its input into that
 * profile. On the last click the profile is completed with stored personal data, saved together
 * with the program, and synced to the server. The task from the starting intent is then marked
 * complete.
 */
package com.solveren.wlc.ui.tasklist.taskviews.fourdayramp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.solveren.android.foodlogging.userprofiles.UserProfileTable;
import com.solveren.wlc.ui.base.FragmentUtils;
import com.solveren.wlc.ui.base.MultiPageActivity;
import com.lorbebex.calorific.caloriebudget.UserProfile;
import com.lorbebex.calorific.replication.CalorificReplicationService;
import com.lorbebex.noom.setup.SetupUtils;
import com.lorbebex.noom.setup.TemporaryProfile;
import com.lorbebex.noom.trainer.goals.decorator.BaseTaskDecorator;
import com.lorbebex.resources.R;

import java.util.ArrayList;

public class SetupWeightLossActivity extends MultiPageActivity implements FragmentUtils.OnForwardedClickListener {

    private ArrayList<Fragment> pages;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        decorator.showBackButtonWithoutTitle();

        pages = new ArrayList<>();
        pages.add(new CurrentWeightFragment());
        pages.add(new TargetWeightFragment());
        pages.add(new ProgramIntensityFragment());

        showPages(pages);
    }

    @Override
    public void onPageChanging(int newPage, int oldPage) {
        // The page being left is saved, not the one being shown. The intensity page needs no step
        // here because its controller writes on every picker change.
        Fragment fragment = getPage(oldPage);
        if (fragment != null) {
            if (fragment instanceof CurrentWeightFragment) {
                CurrentWeightFragment currentWeightFragment = (CurrentWeightFragment) fragment;
                currentWeightFragment.updateProfile();
            } else if (fragment instanceof TargetWeightFragment) {
                TargetWeightFragment targetWeightFragment = (TargetWeightFragment) fragment;
                targetWeightFragment.updateProfile();
            }
        }

        // The base class switches pages only after the old page's input is in the profile.
        super.onPageChanging(newPage, oldPage);
    }


    @Override
    protected void onLastClick() {
        final TemporaryProfile tempProfile = TemporaryProfile.getInstance();
        final UserProfileTable profileTable = new UserProfileTable(this);
        final UserProfile oldProfile = profileTable.getLatestProfile();
        // Age, height and gender come from the latest stored profile when one exists; without one,
        // the temporary profile keeps the values it already holds.
        if (oldProfile != null) {
            tempProfile.age = oldProfile.getAgeInYears();
            tempProfile.heightCm = oldProfile.getHeightInCm();
            tempProfile.gender = oldProfile.getGender();
        }
        SetupUtils.saveProfileAndWeightlossProgram(this, tempProfile);
        // The sync runs after the new profile and program have been saved.
        CalorificReplicationService.syncToServer(this);
        // The task is completed before the base class handles the last click.
        BaseTaskDecorator.completeTaskFromIntent(getIntent(), this);
        super.onLastClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.next_button, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled;
        if (id == R.id.action_next) {
            showNextPageIfAllowed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

}
