/*
 * Runs a five-page sign-up flow of upid activation, profile, photo take, photo confirm and current
 * weight, then starts SignUpActivity after the last page. onCreate builds and shows the pages
 * before the options menu exists, so the next button is switched through the stored menu
 * reference. onCreateOptionsMenu then repeats the page-0 check. The next item is removed while the
 * photo-take or activation page is showing and inflated again on any other page.
 */
package com.lorbebex.noom.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.solveren.android.groups.signup.GroupsPhotoConfirmFragment;
import com.solveren.android.groups.signup.GroupsPhotoTakeFragment;
import com.solveren.wlc.signup.SignUpActivity;
import com.solveren.wlc.signuphealth.ProfileFragment;
import com.solveren.wlc.ui.base.MultiPageActivity;
import com.solveren.wlc.ui.tasklist.taskviews.fourdayramp.CurrentWeightFragment;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;

/*
 * Sign up flow that starts with upid activation and ends in SignUpActivity.
 */
public class UpidSignUpActivity extends MultiPageActivity {
	/**
	 * Null until onCreateOptionsMenu runs, so enableNextMenu and disableNextMenu do nothing before
	 * then.
	 */
	private Menu menu;
	/**
	 * The same list is handed to initializePages and showPages, so onPageChanging's indices match
	 * the shown page order.
	 */
	private List<Fragment> pages;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionbarTitle(getResources().getString(R.string.home_tab_group_title));
		pages = new ArrayList<Fragment>();
		initializePages(pages);
		showPages(pages);
	}
	
	/**
	 * Page order here is the order of the flow. Subclasses override this to add pages around these
	 * five.
	 */
	protected void initializePages(List<Fragment> pages) {
		pages.add(UpidActivationFragment.newInstance(false));
		pages.add(new ProfileFragment());
		pages.add(new GroupsPhotoTakeFragment());
		pages.add(new GroupsPhotoConfirmFragment());
		pages.add(new CurrentWeightFragment());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getMenuInflater().inflate(R.menu.next_button, menu);
		// Applies the page-0 rule now that the menu exists. Page 0 is the activation page here, so
		// the next item just inflated is removed again at once.
		onPageChanging(0, 0);
   		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		final int itemId = item.getItemId();
		if(itemId == R.id.action_next) {
			showNextPageIfAllowed();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	protected void onPageChanging(int newPageNumber, int currentPageNumber) {
		// Both pages hide next, so the user must finish the page itself to move on. All other
		// pages get the button back.
		if (pages.get(newPageNumber) instanceof GroupsPhotoTakeFragment || pages.get(newPageNumber) instanceof UpidActivationFragment) {
			disableNextMenu();
		} else {
			enableNextMenu();
		}
		super.onPageChanging(newPageNumber, currentPageNumber);
	}
	
	@Override
    protected void onLastClick() {
        startActivity(new Intent(this, SignUpActivity.class));
    }
	
	public void disableNextMenu() {
		if (menu != null) {
			menu.removeItem(R.id.action_next);
		}
	}
	
	public void enableNextMenu() {
		// The hasVisibleItems check keeps a second next item from being inflated. It assumes next
		// is the only item, so any other visible menu item would stop next from being added back.
		if (menu != null && !menu.hasVisibleItems()) {
			getMenuInflater().inflate(R.menu.next_button, menu);
		}
	}
}
