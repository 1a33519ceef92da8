/*
 * Builds the parent's program-groups sign-up pages with a upid activation page (created with true)
 * put first. The next menu item is removed while that page shows, and every other page change is
 * left to the parent.
 */
package com.lorbebex.noom.preferences;

import android.support.v4.app.Fragment;

import com.solveren.android.groups.ProgramGroupsSignUpFlowActivity;

import java.util.List;

/*
 * Activity for redeeming a upid, followed by the program groups sign up flow.
 */
public class UpidRedemptionActivity extends ProgramGroupsSignUpFlowActivity {

    @Override
    protected void initializePages(List<Fragment> pages) {
        // Added before super so the activation page is page 0 and every parent page moves up one.
        pages.add(UpidActivationFragment.newInstance(true));
        super.initializePages(pages);
    }

    @Override
    protected void onPageChanging(int newPageNumber, int currentPageNumber) {
        if (getPages().get(newPageNumber) instanceof UpidActivationFragment) {
            disableNextMenu();
        } else {
            super.onPageChanging(newPageNumber, currentPageNumber);
        }
    }
}
