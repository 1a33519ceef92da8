/*
 * Runs group sign-up as three pages in order (bio, photo capture, photo confirm) on top of
 * MultiPageActivity's paging. The action bar Next item advances the pages. It is removed while the
 * photo-capture page shows and re-inflated on the other pages. After the last page, the locally
 * stored group profile is combined with age and gender from TemporaryProfile and the access code,
 * then uploaded. On success the app refreshes shared state and launches the main screen; on
 * failure it only shows a toast.
 */
package com.solveren.android.groups;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.solveren.android.groups.signup.GroupsBioFragment;
import com.solveren.android.groups.signup.GroupsPhotoConfirmFragment;
import com.solveren.android.groups.signup.GroupsPhotoTakeFragment;
import com.solveren.common.android.branding.BrandingConfiguration;
import com.solveren.shared.groups.model.GroupProfileData;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.profiles.data.ProfileDataAccess;
import com.solveren.wlc.profiles.data.storage.ProfileSettings;
import com.solveren.wlc.ui.base.MultiPageActivity;
import com.lorbebex.common.android.uiutils.ToastUtils;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.noom.BaseApplication;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.noom.communication.NoomGroupsDataRefresher;
import com.lorbebex.noom.setup.TemporaryProfile;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;

public class ProgramGroupsSignUpFlowActivity extends MultiPageActivity {

	private List<Fragment> pages;
	private Menu optionsMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionbarTitle(getResources().getString(R.string.home_tab_group_title));

		pages = new ArrayList<Fragment>();
		// Subclasses may override initializePages to change the page set; the list must be filled
		// before showPages.
		initializePages(pages);

		showPages(pages);
	}

	protected void initializePages(List<Fragment> pages) {
		pages.add(new GroupsBioFragment());
		pages.add(new GroupsPhotoTakeFragment());
		pages.add(new GroupsPhotoConfirmFragment());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.next_button, menu);
		// Applies the Next-item rule for the first page now that the menu exists; earlier page
		// changes found optionsMenu null and did nothing to the menu.
		onPageChanging(0, 0);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventHandled;
		if (item.getItemId() == R.id.action_next) {
			showNextPageIfAllowed();
			eventHandled = true;
		} else {
			eventHandled = super.onOptionsItemSelected(item);
		}
		return eventHandled;

	}

	@Override
	protected void onPageChanging(final int toPageIndex, final int fromPageIndex) {
		// Indexes into the same list passed to showPages, so the indexes must match that page
		// order.
		if (pages.get(toPageIndex) instanceof GroupsPhotoTakeFragment) {
			disableNextMenu();
		} else {
			enableNextMenu();
		}
		super.onPageChanging(toPageIndex, fromPageIndex);
	}

	@Override
	protected void onLastClick() {		
		GroupProfileData groupProfileData = new NoomGroupsLocalSettings(this).getGroupProfileData();				
		TemporaryProfile tempProfile = TemporaryProfile.getInstance();
		String accessCode = new AccessCodeSettings(this).getAccessCode();
		// Group profile data must already be stored locally at this point; the name, description
		// and picture URL come from it.
		NoomProfile noomProfile = new NoomProfile(accessCode, groupProfileData.name, tempProfile.age, 
				tempProfile.gender, groupProfileData.description, groupProfileData.profilePictureURL);
		ProfileDataAccess profileDataAccess = new ProfileDataAccess(this);
		profileDataAccess.saveNoomProfileToServer(noomProfile, new ProfileDataAccess.RefreshProfileCallback() {
			
			@Override
			public void onSuccess(NoomProfile noomProfile) {
				onUploadProfileSuccess(noomProfile);				
			}
			
			@Override
			public void onFailure() {
				onUploadProfileFailure();
			}
		});
	}

	private void onUploadProfileSuccess(NoomProfile noomProfile){
		((BaseApplication)getApplicationContext()).refreshAppConfiguration();
		BrandingConfiguration.update(this);
		
		new ProfileSettings(this).setUserNoomProfile(noomProfile);
		new NoomGroupsDataRefresher(this).refreshMemberList();
	
		startActivity(NoomLauncher.getIntentToLaunchNoom(this));
	}
	
	private void onUploadProfileFailure(){
		ToastUtils.showCenteredToast(this, R.string.groups_signup_error_uploading_profile, Toast.LENGTH_SHORT);
	}
	
	public void disableNextMenu() {
		if (optionsMenu != null) {
			optionsMenu.removeItem(R.id.action_next);
		}
	}

	public void enableNextMenu() {
		// Inflates again only when the menu shows no items, so a Next item that is already present
		// is not added a second time.
		if (optionsMenu != null && !optionsMenu.hasVisibleItems()) {
			getMenuInflater().inflate(R.menu.next_button, optionsMenu);
		}
	}

}
